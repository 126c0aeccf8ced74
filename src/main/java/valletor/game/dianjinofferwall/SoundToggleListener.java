/*
 * Flips the game's sound flag between 1 and 0, plays the click sound, closes the settings dialog
 * and saves the new flag as "HuaRDSound" in the "Userid" preferences.
 */
package valletor.game.dianjinofferwall;

import android.content.SharedPreferences;
import android.view.View;

final  class SoundToggleListener implements View.OnClickListener {
	final ValleTor game;
	SoundToggleListener(ValleTor gamer)
	{
		game =gamer;
	}
	@Override
 	public final void onClick(View v) {
		//打开或关闭音乐
 		game.soundEnabled = (game.soundEnabled == 1) ? 0 : 1;
 		game.playClickSound();
 		game.settingsDialog.cancel();	
 		SharedPreferences sound=game.getApplicationContext().getSharedPreferences("Userid", 0);
	    sound.edit().putInt("HuaRDSound", game.soundEnabled).commit();
	}
}
