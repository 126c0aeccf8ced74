/*
 * Saves the on-screen board as a new layout when the name field is not blank, then closes the save
 * dialog and, through a 3002 message after 1000 ms, restarts the game. The board is read into a
 * 10x5 grid and written as "@" and the title, ten "|"-separated rows of comma-joined cells, then
 * "|0|None".
 */
package valletor.game.dianjinofferwall;

import android.os.Message;
import android.view.View;
import android.widget.EditText;

/**
 * Reads the current board and stores it as a layout when a name was entered.
 */
final class SaveLayoutClickListener implements View.OnClickListener 
{
	final HuaRDGameActivity activity;
	SaveLayoutClickListener(HuaRDGameActivity activity) 
	{
		this.activity = activity;
	}

	public final void onClick(View v) 
	{
		int[][] boardCheck = new int[10][5];
		activity.readBoard(boardCheck);
					
		LayoutParser parser = new LayoutParser("保存布局");
		
		HuaRDGameActivity.copyBoard(boardCheck, parser.cells);
	
		EditText editValue = (EditText) activity.saveDialog.findViewById(R.id.layoutsaveedit);  
		int len = editValue.getText().toString().trim().length();
		
		if (!editValue.getText().toString().trim().equals(""))
		{
			parser.title = editValue.getText().toString().trim();
			// The name is trimmed and cut to at most 4 characters before the prefix is added, so
			// "abcdef" is stored as "abcd" after the prefix.
			parser.title = parser.title.substring(0,(len>4)?4:len);//namelen<=4
			parser.title = "(存)"+parser.title;
			parser.description = "None";
			parser.moveCount = 0;					
			
			String layout="@"+parser.title;
			for(int n=0;n<10;n++) 
			{
				layout+="|";
				for(int m=0;m<5;m++)
				{
					layout+=(parser.cells[n][m]);
					if(m<4) 
						layout+=",";
				}
			}
			
			layout+=("|"+parser.moveCount+"|"+parser.description);		
			
			activity.layoutStore.addStep(layout);
		}
		
		// The restart is posted even when nothing was saved because the name was blank.
		Message m = activity.handler.obtainMessage();
        m.what = 3002;
        activity.handler.sendMessageDelayed(m,1000);
				
		activity.playClickSound();
		activity.saveDialog.cancel();
	}
}
