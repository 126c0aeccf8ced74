package valletor.game.dianjinofferwall;

import android.view.View;

/**
 * Opens the offer wall and closes the demo dialog.
 */
final class OfferWallClickListener implements View.OnClickListener 
{
	final HuaRDGameActivity activity;
	OfferWallClickListener(HuaRDGameActivity activity) 
	{
		this.activity = activity;
	}

	public final void onClick(View v) 
	{
		activity.playClickSound();
		// The offer wall opens 100 ms later through 3003, after the dialog has been cancelled.
		activity.sendDelayedMessage(3003, 100);
		activity.demoDialog.cancel();
	}
}
