/*
 * Dialog button listener that plays the click sound, cancels the dialog and finishes the game
 * activity.
 */
package valletor.game.dianjinofferwall;

import android.content.DialogInterface;

final class QuitDialogListener implements DialogInterface.OnClickListener {
	
	final ValleTor game;
	
	QuitDialogListener(ValleTor gamer) {
		game = gamer;
	}
	@Override
	public final void onClick(DialogInterface dialog, int id) {
		game.playClickSound();
		dialog.cancel();
		game.finish();
	}
}
