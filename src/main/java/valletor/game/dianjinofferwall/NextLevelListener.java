/*
 * On the dialog button, moves to the next stored level, loads its layout, stops the current game
 * and saves the new index as HuaRDLastIndex in the Userid preferences. It then asks for message
 * 2107 after 500 ms, plays the click sound and closes the dialog.
 */
package valletor.game.dianjinofferwall;

import android.content.DialogInterface;

final class NextLevelListener implements android.content.DialogInterface.OnClickListener {

    final HuaRDGameActivity activity;

    
    NextLevelListener(HuaRDGameActivity huarongdaoactivity) {
        activity = huarongdaoactivity;
    }

    public final void onClick(DialogInterface dialoginterface, int i) {
        // The index stops at the last level, e.g. with 108 levels index 107 stays 107 and that
        // level is played again.
        activity.layoutId = activity.layoutId >= (activity.layoutStore.getStepCount() - 1) ?
                         activity.layoutId : (activity.layoutId + 1);
        String s = activity.layoutStore.getStepLayout(activity.layoutId);
        // An empty layout string keeps the previous currentLayout.
        if (!s.equals(""))
            activity.currentLayout = new LayoutParser(s);
        HuaRDGameActivity.copyBoard(
                activity.boardCopy, activity.board);
        activity.titleText = activity.buildTitle();
        activity.appTitle = activity.buildTitle();
        activity.gameView.stopGame();
        activity.hideMenuButtons();
        if (activity.layoutId < activity.layoutStore.getStepCount()) {
            android.content.SharedPreferences sharedpreferences = activity.getApplicationContext().getSharedPreferences("Userid", 0);
            android.content.SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putInt("HuaRDLastIndex", activity.layoutId).commit();
        }
        activity.sendDelayedMessage(2107, 500);
        activity.playClickSound();
        dialoginterface.cancel();
    }
}
