/*
 * When the view it is attached to is clicked, plays the click sound and cancels the activity's
 * demo dialog, which must already be non-null.
 */
package valletor.game.dianjinofferwall;

import android.view.View;

/**
 * Closes the demo dialog.
 */
final class CancelClickListener implements View.OnClickListener 
{
	final HuaRDGameActivity activity;
	CancelClickListener(HuaRDGameActivity activity) 
	{
		this.activity = activity;
	}

	public final void onClick(View v) 
	{
		activity.playClickSound();
		activity.demoDialog.cancel();
	}
}
