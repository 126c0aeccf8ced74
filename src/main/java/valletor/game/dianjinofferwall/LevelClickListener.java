/*
 * Switches to the tapped level. It loads the level's layout text from layoutStore, rebuilds the
 * titles, stops the game and stores the index in SharedPreferences. It then posts 2107 after 500
 * ms so that GameMessageHandler rebuilds the board.
 */
package valletor.game.dianjinofferwall;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

/**
 * Handles clicks in the level-select dialog.
 */
final class LevelClickListener implements AdapterView.OnItemClickListener
{
	final HuaRDGameActivity activity;
	LevelClickListener(HuaRDGameActivity activity) 
	{
		this.activity = activity;
	}

	public final void onItemClick(AdapterView parent, View v, int position, long id) 
	{
		activity.layoutId = position;			
		String ss=activity.layoutStore.getStepLayout(activity.layoutId);
		// An empty layout string leaves the previous currentLayout in place.
		if(!ss.equals(""))
		{
			activity.currentLayout = new LayoutParser(ss);
		}
		
		HuaRDGameActivity.copyBoard(activity.boardCopy, activity.board);
		activity.titleText = activity.buildTitle();
		activity.appTitle = activity.buildTitle();
		activity.gameView.stopGame();
		activity.hideMenuButtons();
		// Only indices below the stored layout count are remembered as the last level.
		if(activity.layoutId<activity.layoutStore.getStepCount())
		{
        	SharedPreferences setting=activity.getApplicationContext().getSharedPreferences("Userid", 0);
            setting.edit().putInt("HuaRDLastIndex", activity.layoutId).commit(); 
		}
		
		activity.sendDelayedMessage(2107,500);
		
		activity.playClickSound();			
		activity.listDialog.cancel();
	}
}
