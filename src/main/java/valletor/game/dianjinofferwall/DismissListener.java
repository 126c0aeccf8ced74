/*
 * Dialog button handler that plays the activity's click sound and cancels the dialog, with no
 * other effect on the game.
 */
package valletor.game.dianjinofferwall;

import android.content.DialogInterface;

final class DismissListener implements android.content.DialogInterface.OnClickListener {
    final HuaRDGameActivity activity;
    DismissListener(HuaRDGameActivity huarongdaoactivity) {
        activity = huarongdaoactivity;
    }

    public final void onClick(DialogInterface dialoginterface, int i) {
        activity.playClickSound();
        dialoginterface.cancel();
    }
}
