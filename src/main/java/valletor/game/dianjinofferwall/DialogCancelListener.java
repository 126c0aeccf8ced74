/*
 * Dialog button listener that plays the game's click sound and then cancels the dialog, so its
 * cancel listeners run.
 */
package valletor.game.dianjinofferwall;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnClickListener {
	
	final ValleTor game;
	
	DialogCancelListener(ValleTor gamer) {
		game = gamer;
	}
	@Override
	public final void onClick(DialogInterface dialog, int id) {
		game.playClickSound();
		dialog.cancel();
	}
}
