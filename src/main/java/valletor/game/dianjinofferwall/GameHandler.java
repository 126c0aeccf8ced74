package valletor.game.dianjinofferwall;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

final class GameHandler extends Handler {
	final ValleTor dao;
	GameHandler(ValleTor dao)
	{
		this.dao = dao;
	}

	@Override
    public final void  handleMessage(Message msg)
    {
		if ( msg.what >= 2105 && msg.what <= 2109 )
		{
			dao.playClickSound();
		}
    	switch(msg.what)
    	{
    	case 800:
    		dao.initMenu();
    		break;
    	case 2105:
    		Intent intent = new Intent(dao.getApplicationContext(), HuaRDSetLayoutActivity.class);
			Bundle bundle = new Bundle(); 
			SharedPreferences settings=dao.getApplicationContext().getSharedPreferences("Userid", 0);
			dao.lastLayoutIndex = settings.getInt("HuaRDLastIndex", 0);
			bundle.putInt("curlayoutid", dao.lastLayoutIndex);
			intent.putExtras(bundle);
		    dao.startActivity(intent);
        	break;
    	case 2106:
    		if (dao.helpDialog == null)
     		   dao.onCreateDialog(4);
     		
     		dao.helpDialog.setTitle("帮助信息");
     		LayoutFileReader help = new LayoutFileReader("help.txt", dao.getApplicationContext());
     		dao.helpDialog.setMessage(help.content.replace("@@Email@@", "contact@mail.example")); 
     		dao.helpDialog.show();
    		break;
    	case 3008:
    		if (dao.initStage == 0) {
    		  Message msg2 = dao.handler.obtainMessage();
    		  msg2.what = 3008;
    		  dao.handler.sendMessageDelayed(msg2, 300);
    		}
    		else
    		{   
    		   dao.drawBackground();
    		   dao.startGame();
    		}
    		break;
    	case 1000:
    		dao.placeButtons(dao.screenWidth, dao.buttonHeight);
    		dao.showMenu();
    	break;
    	case 2107:
    		Intent intent1 = new Intent(dao.getApplicationContext(), HuaRDGameActivity.class);
			Bundle bundle1 = new Bundle(); 
			SharedPreferences gsettings=dao.getApplicationContext().getSharedPreferences("Userid", 0);
			dao.lastLayoutIndex = gsettings.getInt("HuaRDLastIndex", 0);
			bundle1.putInt("curlayoutid", dao.lastLayoutIndex);
			intent1.putExtras(bundle1);
		    dao.startActivity(intent1);	
			break;
    	case 2108:
    		if (dao.settingsDialog == null)
       		   dao.onCreateDialog(2);	
    		dao.settingsDialog.show();
	    	break;
    	case 2109:
    		if (dao.dlg == null)
    		  dao.onCreateDialog(3);
    		dao.dlg.setMessage("确认要退出华容道游戏吗?");
    		dao.dlg.show();
    		break;
    	case 1002:
    		// scroll the text shown in the window title
    		String wnamestr=dao.scrollTitle;
    		String tail ="　　　　　";
    		wnamestr +=tail;
    		String wtitle =" ( ";
    		String wscroll = wnamestr + dao.scrollTitle;
    		wtitle +=wscroll.substring(dao.titleOffset, dao.titleOffset + 30);
    		wtitle +=" )";
    		dao.titleOffset = (dao.titleOffset+1)%(wnamestr.length());
    		wnamestr=dao.getResources().getString(R.string.app_name);
    		wnamestr +=wtitle;
    		dao.setTitle(wnamestr);
	    	break;
		default:
			break;
    	}
    }
}
