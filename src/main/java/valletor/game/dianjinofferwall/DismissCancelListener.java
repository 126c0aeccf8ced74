/*
 * Dialog button handler that plays the click sound and cancels the dialog, with no other effect on
 * the activity or settings.
 */
package valletor.game.dianjinofferwall;

import android.content.DialogInterface;

final class DismissCancelListener implements DialogInterface.OnClickListener {
	final HuaRDSetLayoutActivity activity;

	DismissCancelListener(HuaRDSetLayoutActivity a) {
		super();
		activity = a;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.playClickSound();
		dialog.cancel();
	}
}
