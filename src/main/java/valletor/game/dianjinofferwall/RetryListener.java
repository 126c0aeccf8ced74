/*
 * Dialog button handler that asks the activity for message 2107 after 500 ms without changing
 * layoutId, plays the click sound and closes the dialog.
 */
package valletor.game.dianjinofferwall;

import android.content.DialogInterface;

final class RetryListener implements android.content.DialogInterface.OnClickListener {

    final HuaRDGameActivity activity;

    
    RetryListener(HuaRDGameActivity huarongdaoactivity) {
        activity = huarongdaoactivity;
    }

    public final void onClick(DialogInterface dialoginterface, int i) {
        activity.sendDelayedMessage(2107, 500);
        activity.playClickSound();
        dialoginterface.cancel();
    }
}
