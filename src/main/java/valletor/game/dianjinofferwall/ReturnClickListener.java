/*
 * Closes the save dialog, and 300 ms later, through a 3002 message, has GameMessageHandler call
 * restartGame.
 */
package valletor.game.dianjinofferwall;

import android.os.Message;
import android.view.View;

/**
 * Closes the save dialog and restarts the game.
 */
final class ReturnClickListener implements View.OnClickListener 
{
	final HuaRDGameActivity activity;
	ReturnClickListener(HuaRDGameActivity activity) 
	{
		this.activity = activity;
	}

	public final void onClick(View v) 
	{
		activity.playClickSound();
		Message m = activity.handler.obtainMessage();
        m.what = 3002;
        activity.handler.sendMessageDelayed(m,300);
		activity.saveDialog.cancel();
	}
}
