/*
 * Dispatches the game activity's UI, timer and replay messages, and reads and writes shared
 * activity fields such as autoMove, solver, replayTimer, solvingTimer and demoCost. A hint (2208)
 * starts a SolverThread and a TimerThread that posts 2602. Each 2602 either updates the waiting
 * text or, once gameView.solution holds a result, shows the demo dialog and prices the demo.
 * Confirming the demo (2603) spends points and starts a timer posting 2601, and each 2601 replays
 * one move by posting a 2500 drop. Undo (3001) builds a reversed move path and replays it the same
 * way.
 */
package valletor.game.dianjinofferwall;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.dianjin.DianJinPlatform;

/**
 * Handles the game activity's UI messages.
 */
final class GameMessageHandler extends Handler
{
	/**
	 * Activity whose views, dialogs, threads and counters every case works on; its handler field
	 * is used to post follow-up messages such as the 2500 drops built in case 2601.
	 */
	final HuaRDGameActivity activity;

    GameMessageHandler(HuaRDGameActivity activity)
    {
        this.activity = activity;
    }

    /**
     * Codes with no case fall out of the switch and are ignored.
     */
    public final void handleMessage(Message msg)
    {
        // Codes 2205 to 2209 are menu actions. They are ignored while autoMove is 1 (an
        // automatic replay is running); otherwise they play the click sound first.
        if(msg.what>=2205 && msg.what<=2209)
        {
        	if(this.activity.autoMove==1)//auto move
        		return;
            activity.playClickSound();
        }
        
        switch(msg.what)
        {
            case 800:
            	activity.initApp();
            	break;
            	
            case 2500: //mouse up
            	{
	                // arg2 is the piece index and the bundle holds pixel coordinates; case 2601
	                // builds this message from a cell position.
	                Bundle dataBundle = msg.getData();
	                int x = dataBundle.getInt("x");
	                int y = dataBundle.getInt("y");
	
	                activity.gameView.releasePiece(msg.arg2, x, y);
            	}
                break;
                
            case 2501: //mouse move
            	// Same message shape as 2500, but the piece is dragged rather than released.
            	Bundle moveData = msg.getData();
            	int moveX = moveData.getInt("x");
            	int moveY = moveData.getInt("y");

            	activity.gameView.dragPiece(msg.arg2, moveX, moveY);
            	break;
            
            // The lines below dereference listDialog, so onCreateDialog must leave it
            // non-null.
            case 2205:
            	if (activity.listDialog == null)
            		activity.onCreateDialog(activity.listDialogId);
            	
            	// The adapter and listeners are reattached each time the list opens, so the dialog
            	// shows whatever listAdapter holds at that moment.
            	ListView lv = (ListView) activity.listDialog.findViewById(R.id.layoutlist);
            	LinearLayout ll= (LinearLayout) activity.listDialog.findViewById(R.id.layoutlistmenu);
            	ll.setBackgroundColor(Color.LTGRAY);
            	lv.setAdapter(activity.listAdapter);
            	lv.setDivider(new ColorDrawable(Color.MAGENTA));
            	lv.setDividerHeight(1);
            	
            	// SelectionListener's methods are empty, so only item clicks have an effect.
            	lv.setOnItemSelectedListener(new SelectionListener(this));
            	lv.setOnItemClickListener(activity.itemClickListener);
            	
            	activity.listDialog.show();
            	break;
            case 2088: //reset
            	// Starts a fresh board, then replaces any running solver so that it works on the
            	// new position.
            	activity.setTitle(activity.titleText);
            	activity.gameView.startGame();
            	
            	if(activity.solver!=null)
            	{
	            	// Calls requestStop repeatedly until the old thread has ended, so two solvers
	            	// are never alive at once when the new one is assigned.
	            	while(activity.solver.isAlive())
	            	{
	            		activity.solver.requestStop();
	            	}
            	}
            	activity.solver=null;
            	activity.solver=new SolverThread(activity,"@abc"+activity.gameView.encode());
            	activity.solver.start();
            	activity.showMenuButtons();
            	activity.layoutMenuButtons();
            	break;
            case 2107:
            	activity.gameView.stopGame();
				// Rebuilds the board from boardCopy; LevelClickListener posts this code 500 ms
				// after a level is chosen.
				activity.gameView.setupBoard(activity.screenWidth,activity.gridHeight,activity.boardCopy,1);
            	break;
            	
            case 2601: //demo
            	{
	        	// A path is "count|piece,row,col|...", so entry 0 is a header and never replayed
	        	// as a move.
	        	String[] solution=activity.gameView.replayPath.split("\\|");
	        	if(solution.length>0)
	        	{
	        		// replayIndex is raised before use, so the first tick plays entry 1. For
	        		// example, "2|a|b" has length 3: ticks play indices 1 and 2, and the third
	        		// tick ends the replay.
	        		if(activity.gameView.replayIndex<(solution.length-1))
	        		{
	        			// Back and touch are disabled on all ten pieces so the user cannot move
	        			// anything while a replay runs.
	        			activity.backEnabled=false;
	        			for(int k=0;k<10;k++)
	        				activity.gameView.pieces[k].setTouchEnabled(false);
	        			activity.gameView.replayIndex++;
	        			int x,y,myPiece;
	        			String[] move=solution[activity.gameView.replayIndex].split("\\,");
	        			// A parse failure or short entry is swallowed, so that step posts no drop
	        			// even though replayIndex has already advanced.
	        			try
	        			{
	        				// Entries hold piece, row, col, so the row becomes y and the column
	        				// becomes x.
	        				myPiece=Integer.parseInt(move[0]);
	        				y=Integer.parseInt(move[1]);
	        				x=Integer.parseInt(move[2]);
			        		Message mouseDownMessage = activity.handler.obtainMessage();
			        		mouseDownMessage.what=2500;
			        		mouseDownMessage.arg1=0;
			        		mouseDownMessage.arg2=myPiece;
			        		
			        		Bundle bundle = new Bundle();
			        		
			        		int blockSize,offx,offy;
			        		// factor scales sizes designed for a 240-pixel-wide screen.
			        		float factor = (float) (activity.screenWidth/240.0);
			        			
			        		// The block is the smaller of the width fit (4 columns after 10 px)
			        		// and the height fit (5 rows after 28*factor). For example, width 480
			        		// and gridHeight 700 give factor 2, 470/4=117.5 and 644/5=128.8, so
			        		// blockSize is 117.
			        		if((activity.screenWidth-10)/4.0<=(activity.gridHeight-28*factor)/5.0)
			        			blockSize=(int) ((activity.screenWidth-10)/4.0);
			        		else
			        			blockSize=(int) ((activity.gridHeight-28*factor)/5.0);
		        		
			        		// Centring offsets: with the numbers above, offx=(480-468-2)/2=5 and
			        		// offy=(int)((700-585-44)/2)=35, so column 1, row 2 maps to pixel
			        		// (122, 269).
			        		offx=(activity.screenWidth-4*blockSize-2)/2;
			        		offy=(int) ((activity.gridHeight-5*blockSize-22*factor)/2);
			        	
			        		x*=blockSize;
			        		x+=offx;
			        		y*=blockSize;
			        		y+=offy;
			        		
			        		bundle.putInt("x",x);
			        		bundle.putInt("y",y);
			        		mouseDownMessage.setData(bundle);
			        		// This is sent as a 2500 drop, so the board lands the piece on
			        		// that cell.
			        		activity.handler.sendMessage(mouseDownMessage);
	        			}
	        			catch(Exception e){}
	        		}
	        		else
	        		{
	        			// The path is used up: stop the timer, give the pieces back to the user
	        			// and clear autoMove so that menu codes 2205 to 2209 work again.
	        			if(activity.replayTimer!=null)
	        			{
				    		while(activity.replayTimer.isAlive())
				    		{
				    			activity.replayTimer.stopTimer();
				    		}		
	        			}
		    			
		    			activity.replayTimer=null;
	    				for(int k=0;k<10;k++)
	    					activity.gameView.pieces[k].setTouchEnabled(true);
	    				activity.gameView.undoing=false;
	    				activity.backEnabled=true;
	    				activity.autoMove=0;
	        		}
	        	}
            	}
            	break;
            	
            case 2602: //solution state
            	{
	            	// "-1" means the solver has not answered yet, and a zero replayIndex sends the
	            	// first tick to the waiting branch, so at least one tick is always counted
	            	// before the result is shown.
	            	if(activity.gameView.solution.equals("-1")==false && activity.gameView.replayIndex!=0)
	            	{
            			// replayIndex served as the tick counter while waiting; it is reset
            			// because case 2603 also starts the replay from 0.
            			activity.gameView.replayIndex=0;
	            		activity.solvingDialog.cancel();
	            		
			    		if(activity.solvingTimer!=null)
			    		{
				    		while(activity.solvingTimer.isAlive())
				    		{
				    			activity.solvingTimer.stopTimer();
				    		}		
			    		}
	            		
			    		activity.solvingTimer=null;
	            		if (activity.demoDialog == null)
	            			activity.onCreateDialog(activity.demoDialogId);
	            			
	            		 String[] solution=activity.gameView.solution.split("\\|");
	            		 if(solution.length>0)
	            		 {
	            			 try
	            			 {
	            				 Integer.parseInt(solution[0]);
	            			 }
	            			 catch(Exception e){};
	            		 }  
	            	
	            		 Button okBtn=(Button) activity.demoDialog.findViewById(R.id.demosaveokbnt);
	            		 okBtn.setVisibility(View.VISIBLE);    		
	            		 String ms = "初始布局: 第"+(activity.layoutId+1)+"关\n";
	            		 ms += ("布局名称: "+activity.currentLayout.title+"\n");
	            		 boolean noSolution=false;
	            	
	            		 // "-2" marks a layout with no solution; the OK button is hidden below so
	            		 // no demo can be bought.
	            		 if(activity.gameView.solution.equals("-2"))
	            		 {
	            			 ms+="该布局无解......";
	            			 noSolution=true;
	            		 }
	            		 else
	            		 {
		            		 // The first field of the solution string is its step count.
		            		 ms += ("初始布局最少步数:"+activity.currentLayout.moveCount+"\n");
		            		 ms += ("当前状态演示步数: "+activity.gameView.solution.split("\\|")[0]+"\n\n");
		            	
		            		 SharedPreferences setting=activity.getApplicationContext().getSharedPreferences("Userid", 0);
		            		 // Points live in the "Userid" preferences under HuaRDBounds; a player
		            		 // with nothing stored starts with 100.
		            		 int bounds=setting.getInt("HuaRDBounds", 100);
            			 
            				 ms+=("您当前剩余积分:"+bounds+"\n");
		            	
            				 // The price is one point per ten steps, using integer division: 57
            				 // steps cost 5, and fewer than 10 steps cost nothing.
            				 activity.demoCost = Integer.valueOf(activity.gameView.solution.split("\\|")[0])/10;
		            	
            				 ms+=("演示需要花费积分:"+activity.demoCost+"\n");
		            	
	            			 // When the price exceeds the balance, the OK button is hidden, just
	            			 // as in the no-solution case.
	            			 if(activity.demoCost>bounds)
	            			 {
	            				 ms+="剩余积分不足以用于演示";
	            				 noSolution=true;
	            			 }
            			 
	            			 ms+="\n";
	            		 }
            			
	            		 TextView tmptext = (TextView)activity.demoDialog.findViewById(R.id.demomessage);  
	            		 tmptext.setText(ms);
	            		 if(noSolution)
	            		 {
	            			 okBtn.setVisibility(View.INVISIBLE);
	            		 }
            			
            			 activity.demoDialog.setTitle("演示最优解");
	            		 activity.demoDialog.show();         	
	            	}      
	            	else
	            	{
	            		// While waiting, replayIndex is raised once per 2602 tick and shown in the
	            		// solving dialog.
	            		activity.solvingDialog.setMessage("正在求最优解，请稍候.... "+(++(activity.gameView.replayIndex))+" 秒");
	            	}
            	}
            	break;
            	
            case 2603:  //demo
            	{
            		SharedPreferences setting=activity.getApplicationContext().getSharedPreferences("Userid", 0);
            	    int bounds=setting.getInt("HuaRDBounds", 100);
            	    // The balance is checked again at purchase time; if it is now too low, this
            	    // message does nothing.
            	    if(bounds>=activity.demoCost)
            	    {
	            	    setting.edit().putInt("HuaRDBounds", bounds-activity.demoCost).commit();
            	    	activity.demoCost=0;
	            	    // autoMove 1 blocks menu codes 2205 to 2209 until case 2601 resets it at
	            	    // the end of the path.
	            	    activity.autoMove = 1;
			        	activity.gameView.replayIndex=0;
			        	activity.gameView.replaying=true;
			        	// The solution already has the "count|move|..." shape that case 2601
			        	// expects, header included.
			        	activity.gameView.replayPath=activity.gameView.solution;
			        	
						activity.replayTimer = new TimerThread(activity.handler,2601);
						activity.replayTimer.resetDelay();
						activity.replayTimer.start();
            	    }
            	}
            	break;
            	
            case 2099: //solved
            	{
	            	String[] solution=activity.gameView.solution.split("\\|");
	            	if(solution.length>0)
	            	{
	            		try
	            		{
	            			Integer.parseInt(solution[0]);
	            		}
	            		catch(Exception e){}
	            	}
	            	
	        		if(activity.winDialog==null)
	        			activity.onCreateDialog(activity.winDialogId);
	        		
	        		String message = ("初始布局: 第"+(activity.layoutId+1)+"关\n");
	        		message += ("名称: "+activity.currentLayout.title+"\n");
	        		message += ("初始布局最少步数:"+activity.currentLayout.moveCount);
	        		// arg1 carries the elapsed seconds shown in the win message.
	        		message += ("\n\n移动次数:"+activity.gameView.moveCount+"   时间:"+msg.arg1+"秒");
	        		// Rewards, rating and the stat updates apply only to a solve made by hand,
	        		// never to one reached by a demo replay.
	        		if(!activity.gameView.replaying)
	        		{
	        			// The bounds and pass totals accumulated here are written to the settings
	        			// row below.
	        			activity.layoutStore.bounds+=activity.gameView.moveCount; 
	        			activity.layoutStore.pass++;
	        			// rating = optimal*5/moves in integer math. For example, optimal 30 and 45
	        			// moves give 150/45=3, an equal count gives 5, and fewer moves than
	        			// optimal go above 5 and reach the default branch. Zero moves maps to 0,
	        			// which avoids dividing by zero.
	        			int rating = activity.gameView.moveCount<=0?0:(activity.currentLayout.moveCount*5/activity.gameView.moveCount);
	        			String pingji="";
	        			switch(rating)
	        			{
	        				case 0: 
	        						pingji="很不熟练,需要勤学苦练...";
	        							break;
	        				case 1: 
	        						pingji="不太熟练,继续努力,有待提高..";
	        							break;
	        				case 2: 
	        						pingji="水平一般,继续努力.";
	        							break;
	        				case 3: 
	        						pingji="比较熟练,水平良好!";
	        							break;
	        				case 4: 
	        						pingji="很熟练,水平高!!";
	        							break;
	        				case 5: 
	        						pingji="太棒了,您的解是最优解,牛!!!";
	        							break;
	        				default:
	        						pingji="不可思议,您的解步数少于最优解,是神解!!!";
	        						   break;
	        			}
	        			SharedPreferences setting=activity.getApplicationContext().getSharedPreferences("Userid", 0);
	        		    int bounds=setting.getInt("HuaRDBounds", 100);
	        		    // Only layouts whose optimum is at least 40 moves pay a reward of
	        		    // optimum/20: 85 pays 4, and 39 pays 0.
	        		    int delta=activity.currentLayout.moveCount>=40?(activity.currentLayout.moveCount/20):0;
	        		    setting.edit().putInt("HuaRDBounds", bounds+delta).commit();
	        		    
	        		    message += ("\n过关奖励积分: "+delta+"\n\n");
	        			message += ("玩家评级:"+pingji+"\n");
	        		}
	            	
	        		activity.winDialog.setMessage(message);
	        		activity.winDialog.show();
        		
	        		// Cleared after every win so that the next solve by hand earns rewards again.
	        		activity.gameView.replaying=false;
	        		
	        		// save the settings row, updating it when it already exists
	        		SettingsStore store=activity.layoutStore;
	        		// If a settings row exists it is updated by its id; otherwise a new row is
	        		// inserted. store.bounds is stored in the "bounds" column.
	        		store.cursor=store.activity.managedQuery(Uri.withAppendedPath(store.providerUri, "HuaRDsetting"), null, null, null, null);
	        		if(store.cursor!=null && store.cursor.getCount()>0)
	        		{
	        			store.cursor.moveToFirst();
	        			int id=store.cursor.getInt(store.cursor.getColumnIndex("id"));
	        			String[] columns={"version", "sound", "bounds", "pass", "exit", "steps"};
	        			ContentResolver resolver=store.activity.getContentResolver();
	        			ContentValues values=new ContentValues();
	        			values.put(columns[0], Integer.valueOf(store.version));
	        			values.put(columns[1], Integer.valueOf(store.sound));
	        			values.put(columns[2], Long.valueOf(store.bounds));
	        			values.put(columns[3], Integer.valueOf(store.pass));
	        			values.put(columns[4], Integer.valueOf(store.exit));
	        			values.put(columns[5], Integer.valueOf(store.steps));
	        			resolver.update(Uri.withAppendedPath(store.providerUri, "HuaRDsetting"), values, " id="+id, null);
	        		}
	        		else
	        		{
	        			String[] columns={"version", "sound", "bounds", "pass", "exit", "steps"};
	        			ContentResolver resolver=store.activity.getContentResolver();
	        			ContentValues values=new ContentValues();
	        			values.put(columns[0], Integer.valueOf(store.version));
	        			values.put(columns[1], Integer.valueOf(store.sound));
	        			values.put(columns[2], Long.valueOf(store.bounds));
	        			values.put(columns[3], Integer.valueOf(store.pass));
	        			values.put(columns[4], Integer.valueOf(store.exit));
	        			values.put(columns[5], Integer.valueOf(store.steps));
	        			resolver.insert(Uri.withAppendedPath(store.providerUri, "HuaRDsetting"), values);
	        		}
            	}
            	break;
            case 2206:
            	// The game is stopped and the menu hidden before setupSaveDialog fills the dialog
            	// that is shown next.
            	activity.gameView.stopGame();
				activity.hideMenuButtons();

            	if (activity.saveDialog == null)
            		activity.onCreateDialog(activity.saveDialogId);
            	
            	activity.setupSaveDialog();    			
    			activity.saveDialog.show();
            	break;
            case 2207:
            	{
	            	activity.gameView.stopGame();
					activity.hideMenuButtons();
	
	            	if (activity.backDialog == null)
	            		activity.onCreateDialog(activity.backDialogId);
	            	
	            	TextView tv = (TextView) activity.backDialog.findViewById(R.id.backtv1);
	            	EditText edit = (EditText) activity.backDialog.findViewById(R.id.backedit);
	            	// The size of moves is the most that can be undone.
	            	int size = activity.gameView.moves.size();
	            	tv.setText("最多可以撤消  "+size+"  步\n");
	            	// The field is prefilled with at most 10: 23 recorded moves give 10, and 4
	            	// give 4.
	            	edit.setText(String.valueOf(size<10?size:10));
	            	activity.backDialog.show();
            	}
            	break;
            case 2209:
            	// 礼券获取
            	{
		        	if (activity.demoDialog == null)
		            	activity.onCreateDialog(activity.demoDialogId);
		        	activity.demoDialog.setTitle("免费获取积分");
		        	Button canBtn=(Button) activity.demoDialog.findViewById(R.id.demosaveokbnt);
		        	canBtn.setVisibility(View.INVISIBLE);
		        	
		        	SharedPreferences setting=activity.getApplicationContext().getSharedPreferences("Userid", 0);
		        	int bounds=setting.getInt("HuaRDBounds", 100);
		        	String user=setting.getString("HuaRDUser", "abc123456");
		        	String ms="";
		        	ms += "温馨提示:\n";
		        	// The user id must be at least 4 characters long; the stored default
		        	// "abc123456" is shown as "23456".
		        	ms += "您的用户编号:\n  "+user.substring(4, user.length())+"\n";
		        	ms += ("您当前剩余积分:"+bounds+"\n");
		        	ms += "免费获取积分:\n";
		        	ms += "   1.点击[免费获取积分]按钮打开积分墙\n";
		        	ms += "   2.根据要求下载或安装应用\n";
		        	ms += "   3.如果不获取积分则点击[取消]按钮返回\n\n";
		        	ms += "注:由于延迟原因积分更新可能会滞后几分钟\n\n";
		        	TextView tmptext = (TextView)activity.demoDialog.findViewById(R.id.demomessage);  
		    		tmptext.setText(ms);
		    		activity.demoDialog.show();    	
            	}
            	break;
            case 2218:
            	activity.gameView.updateTimer();
                break;
            case 2208: //hint
                // The hint solver gets "@", the layout title and the encoded board; its result is
                // picked up by the 2602 ticks started below.
                if(activity.solver!=null)
            	{
	            	while(activity.solver.isAlive())
	            	{
	            		activity.solver.requestStop();
	            	}
            	}
            	activity.solver=null;
            	activity.solver=new SolverThread(activity,"@"+activity.currentLayout.title+activity.gameView.encode());
            	activity.solver.start();
            	if(activity.solvingDialog==null)
            		activity.onCreateDialog(activity.solvingDialogId);        		
            	activity.solvingDialog.show();      
            	
				activity.solvingTimer = new TimerThread(activity.handler,2602);
				activity.solvingTimer.start();
				activity.solvingTimer.resetDelay();            	
            	break;
            case 3001: //undo
						int undoCount=msg.arg1;
						int moveTotal=msg.arg2;
						
						// An undo count of zero or less simply restarts the game.
						if(undoCount<=0)
						{
		    				activity.restartGame();
		    				return;	
						}
						
						// The moves are taken newest first. For example, moveTotal 5 and undoCount 2 read
						// indices 4 and 3, giving "2|p,r,c|p,r,c".
						int start=moveTotal-1;
						int end=moveTotal-undoCount;
						String dpath="";
						dpath+=undoCount;
						// moveTotal must not exceed moves.size(), and undoCount must not exceed
						// moveTotal, or get() throws.
						for(int k=start;k>=end;k--)
						{
							dpath+="|";
							Move amove=activity.gameView.moves.get(k);
							dpath+=(amove.piece+","+amove.row+","+amove.col);
						}
						
						// Removal runs from the highest index down so that the indices still to be
						// removed do not shift.
						for(int k=start;k>=end;k--)
						{
							activity.gameView.moves.remove(k);
						}
						
						// Case 2601 plays these entries newest first, skipping the count header.
						activity.gameView.replayPath=dpath;
						activity.gameView.replayIndex=0;
						activity.replayTimer = new TimerThread(activity.handler,2601);
						activity.replayTimer.start();
						activity.replayTimer.resetDelay();           	
						activity.gameView.undoing=true;
						// This blocks menu codes 2205 to 2209 until the undo replay finishes.
						activity.autoMove=1;
						activity.demoCost=0;
						// falls through to restart
            case 3002: //restart
            	activity.restartGame();
            	break;
            case 3003:
            	// Posted by the offer-wall button 100 ms after its click; it opens the DianJin
            	// offer wall in portrait.
            	DianJinPlatform.showOfferWall(activity,DianJinPlatform.Oriention.PORTRAIT,DianJinPlatform.OfferWallStyle.BROWN);
            	break;
            	
            case 3008:
    			// While loadStage is 0, this message re-posts itself every 300 ms, and the frame is
    			// drawn only once loadStage is nonzero.
    			if(activity.loadStage==0)
    			{
    				Message busysleep = activity.handler.obtainMessage();
    	            busysleep.what = 3008;
    	            activity.handler.sendMessageDelayed(busysleep,300);
    			}	
    			else
    			{
    				activity.drawFrame();
    			}
            
            
            	break;
        }
    }
}
