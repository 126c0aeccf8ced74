/*
 * Dialog button handler that plays the click sound, deletes user-saved layouts when any exist,
 * then cancels the dialog.
 */
package valletor.game.dianjinofferwall;

import android.content.DialogInterface;
import android.net.Uri;

final class ClearSavedLayoutsListener implements DialogInterface.OnClickListener {
	final HuaRDSetLayoutActivity activity;

	ClearSavedLayoutsListener(HuaRDSetLayoutActivity a) {
		super();
		activity = a;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.playClickSound();
		if (activity.settings.getStepCount() > 108) {
			// Layouts beyond the first 108 are user-saved ones (class=1)
			SettingsStore settings = activity.settings;
			// Only rows whose class column is 1 are removed, under the HuaRDSteps path of the
			// settings provider URI.
			settings.activity.getContentResolver().delete(Uri.withAppendedPath(settings.providerUri, "HuaRDSteps"), "class=1", null);
		}

		dialog.cancel();
	}
}
