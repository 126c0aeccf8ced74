/*
 * Dialog button handler that plays the activity's click sound and then cancels the dialog, leaving
 * the activity open.
 */
package valletor.game.dianjinofferwall;

import android.content.DialogInterface;

final class CancelListener implements android.content.DialogInterface.OnClickListener {
	final HuaRDSetLayoutActivity activity;

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.playClickSound();
		dialog.cancel();
	}

	CancelListener(HuaRDSetLayoutActivity activity) {
				this.activity = activity;
	}
}
