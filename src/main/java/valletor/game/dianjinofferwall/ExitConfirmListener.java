/*
 * Dialog button handler that plays the click sound, cancels the dialog and then finishes the
 * activity, closing the game screen.
 */
package valletor.game.dianjinofferwall;

import android.content.DialogInterface;

final class ExitConfirmListener implements android.content.DialogInterface.OnClickListener {

    final HuaRDGameActivity activity;

    
    ExitConfirmListener(HuaRDGameActivity huarongdaoactivity) {
        activity = huarongdaoactivity;
    }

    public final void onClick(DialogInterface dialoginterface, int i) {
        activity.playClickSound();
        dialoginterface.cancel();
        activity.finish();
    }
}
