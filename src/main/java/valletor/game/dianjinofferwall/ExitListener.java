/*
 * Dialog button handler that plays the click sound, cancels the dialog, then finishes the activity
 * so the screen closes.
 */
package valletor.game.dianjinofferwall;

import android.content.DialogInterface;

final class ExitListener implements DialogInterface.OnClickListener {
	final HuaRDSetLayoutActivity activity;

	ExitListener(HuaRDSetLayoutActivity a) {
		super();
		activity = a;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.playClickSound();
		dialog.cancel();
		activity.finish();
	}
}
