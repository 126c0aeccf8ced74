/*
 * Plays the click sound, asks the activity for message 2603 after 500 ms and closes demoDialog.
 */
package valletor.game.dianjinofferwall;

import android.view.View;

final class ClosePromptListener implements android.view.View.OnClickListener {

    final HuaRDGameActivity activity;

    ClosePromptListener(HuaRDGameActivity huarongdaoactivity) {
        activity = huarongdaoactivity;
    }

    public final void onClick(View view) {
        activity.playClickSound();
        activity.sendDelayedMessage(2603, 500);
        activity.demoDialog.cancel();
    }
}
