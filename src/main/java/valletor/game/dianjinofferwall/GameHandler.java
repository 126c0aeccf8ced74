/*
 * Runs on the looper of the thread that created it and maps message codes to game actions. These
 * cover menu setup, opening the layout and game activities with the last saved layout index, and
 * the help, sound and exit dialogs. They also cover a start step that polls until initialisation
 * ends, and a title that scrolls one character per message. Codes 2105 to 2109 are menu taps and
 * play the click sound first.
 */
package valletor.game.dianjinofferwall;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

final class GameHandler extends Handler {
	final ValleTor game;
	GameHandler(ValleTor game)
	{
		this.game = game;
	}

	@Override
    public final void  handleMessage(Message msg)
    {
		if ( msg.what >= 2105 && msg.what <= 2109 )
		{
			game.playClickSound();
		}
    	switch(msg.what)
    	{
    	case 800:
    		game.initMenu();
    		break;
    	case 2105:
    		Intent intent = new Intent(game.getApplicationContext(), HuaRDSetLayoutActivity.class);
			Bundle bundle = new Bundle(); 
			SharedPreferences settings=game.getApplicationContext().getSharedPreferences("Userid", 0);
			// Both activity launches read the index saved as "HuaRDLastIndex" (default 0), keep it
			// on the game and pass it as "curlayoutid".
			game.lastLayoutIndex = settings.getInt("HuaRDLastIndex", 0);
			bundle.putInt("curlayoutid", game.lastLayoutIndex);
			intent.putExtras(bundle);
		    game.startActivity(intent);
        	break;
    	case 2106:
    		// Each dialog is created on first use; this relies on onCreateDialog filling the
    		// matching game field.
    		if (game.helpDialog == null)
     		   game.onCreateDialog(game.infoDialogId);
     		
     		game.helpDialog.setTitle("帮助信息");
     		LayoutFileReader help = new LayoutFileReader("help.txt", game.getApplicationContext());
     		// The placeholder in the help text is replaced with the contact address before the
     		// dialog is shown.
     		game.helpDialog.setMessage(help.content.replace("@@Email@@", "contact@mail.example")); 
     		game.helpDialog.show();
    		break;
    	case 3008:
    		// While initStage is 0 the message re-posts itself every 300 ms, so drawing and
    		// starting wait for initialisation.
    		if (game.initStage == 0) {
    		  Message msg2 = game.handler.obtainMessage();
    		  msg2.what = 3008;
    		  game.handler.sendMessageDelayed(msg2, 300);
    		}
    		else
    		{   
    		   game.drawBackground();
    		   game.startGame();
    		}
    		break;
    	case 1000:
    		game.placeButtons(game.screenWidth, game.buttonHeight);
    		game.showMenu();
    	break;
    	case 2107:
    		Intent intent1 = new Intent(game.getApplicationContext(), HuaRDGameActivity.class);
			Bundle bundle1 = new Bundle(); 
			SharedPreferences gsettings=game.getApplicationContext().getSharedPreferences("Userid", 0);
			game.lastLayoutIndex = gsettings.getInt("HuaRDLastIndex", 0);
			bundle1.putInt("curlayoutid", game.lastLayoutIndex);
			intent1.putExtras(bundle1);
		    game.startActivity(intent1);	
			break;
    	case 2108:
    		if (game.settingsDialog == null)
       		   game.onCreateDialog(game.soundDialogId);	
    		game.settingsDialog.show();
	    	break;
    	case 2109:
    		if (game.exitDialog == null)
    		  game.onCreateDialog(game.exitDialogId);
    		game.exitDialog.setMessage("确认要退出华容道游戏吗?");
    		game.exitDialog.show();
    		break;
    	case 1002:
    		// scroll the text shown in the window title
    		String wnamestr=game.scrollTitle;
    		// The title plus five full-width spaces is joined to a second copy so the 30-character
    		// window can wrap; e.g. a 40-character title gives a 45-character loop, the offset
    		// runs 0 to 44, and the window ends at most at 74 of 85.
    		String tail ="　　　　　";
    		wnamestr +=tail;
    		String wtitle =" ( ";
    		String wscroll = wnamestr + game.scrollTitle;
    		wtitle +=wscroll.substring(game.titleOffset, game.titleOffset + 30);
    		wtitle +=" )";
    		game.titleOffset = (game.titleOffset+1)%(wnamestr.length());
    		wnamestr=game.getResources().getString(R.string.app_name);
    		wnamestr +=wtitle;
    		game.setTitle(wnamestr);
	    	break;
		default:
			break;
    	}
    }
}
