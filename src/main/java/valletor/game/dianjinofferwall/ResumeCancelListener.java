/*
 * Dialog button handler that plays the activity's click sound and cancels the dialog, changing
 * nothing else in the activity or settings.
 */
package valletor.game.dianjinofferwall;

import android.content.DialogInterface;

final class ResumeCancelListener implements DialogInterface.OnClickListener {
    final HuaRDSetLayoutActivity activity;

    ResumeCancelListener(HuaRDSetLayoutActivity a) {
        super();
        activity = a;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.playClickSound();
        dialog.cancel();
    }
}
