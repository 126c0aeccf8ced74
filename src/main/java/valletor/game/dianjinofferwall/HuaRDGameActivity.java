/*
 * Runs a sliding-block puzzle screen: a board drawn on a SurfaceView with a row of five menu
 * buttons under it. Startup is driven by messages. onCreate reads the sound setting and the chosen
 * layout index, then posts message 800 after 300 ms, and surfaceCreated posts 3008. initApp
 * measures the screen, builds the Board and buttons, loads the layout from SettingsStore and posts
 * 2107. Board state moves around as a 10x5 int grid, one row per piece holding id, width, height,
 * row and column. Dialogs are built on demand and kept in fields, and a dim wake lock is held
 * between onResume and onPause.
 */
package valletor.game.dianjinofferwall;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;

import java.io.IOException;

public class HuaRDGameActivity extends Activity implements SurfaceHolder.Callback{
	/**
	 * Ids handed to onCreateDialog; each case stores the dialog it builds in the matching field
	 * further down.
	 */
	final int                    winDialogId = 1;
	final private int            exitDialogId = 3;
	final private int            unusedDialogId = 4;
	final int                    saveDialogId = 5;
	final int                    backDialogId = 7;
	final int                    solvingDialogId = 8;
	final int                    demoDialogId = 9;
	final int                    listDialogId = 10;
	Context appContext=null;
	SurfaceHolder surfaceHolder = null;
	private SurfaceView surfaceView = null;
	PowerManager.WakeLock wakeLock = null;
	FrameLayout mainLayout;
	DisplayMetrics displayMetrics;
	int screenWidth = 0,screenHeight = 0;
	int gridHeight = 0;
	float cellScale = 1f;
	int lastMove =0,saveIndex = 0;
	public Board gameView = null;
	Button dispButton = null;
    private int cellSize = 54 * 2;
    /**
     * Ten rows, one per piece, with the five columns in the order readBoard fills them.
     */
    int[][] board = new int[10][5];
    String appTitle = "华容道游戏---横刀立马";
    String titleText="";
    int layoutId = 0;
    /**
     * Refilled from currentLayout.cells each time buildTitle runs.
     */
    int[][] boardCopy = new int[10][5];
    LayoutParser currentLayout = null;
    SolverThread solver = null;
    TimerThread replayTimer = null;
    TimerThread solvingTimer = null;
    private int soundEnabled = 1;
    /**
     * Copies exactly 10x5 entries into dest in place; both arrays must be at least that size or
     * the loop throws ArrayIndexOutOfBoundsException.
     */
    public static void copyBoard(int[][] src, int[][] dest){
    	for(int i = 0;i<10;i++)
    		for(int j=0;j<5;j++)
    			dest[i][j] = src[i][j];
    }
    /**
     * Defaults only; initApp overwrites both from the screen density and width.
     */
    int menuButtonHeight = 38,menuButtonWidth=48;
    int autoMove = 0, demoCost = 0;

    // Builds the screen, the menu buttons and the starting layout once the activity is up.
    final void initApp(){
    	// Stays 0 while the screen is being built and becomes 1 once the layout and title are
    	// ready.
    	loadStage = 0;
    	displayMetrics = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    	screenWidth = displayMetrics.widthPixels;
    	screenHeight = displayMetrics.heightPixels;
    	// Grows with screen width, e.g. a 480 px wide screen gives (72 + 32) / 80 = 1.3.
    	cellScale = (float)((0.15 * screenWidth + 32.0) / 80.0);
    	mainLayout = (FrameLayout)findViewById(R.id.mainlayout_main);
    	gameView = new Board(getApplicationContext(), handler, surfaceHolder, mainLayout);
    	dispButton = (Button)findViewById(R.id.dispbtn_main);
    	dispButton.setBackgroundColor(0);
    	gridHeight = dispButton.getHeight();
    	// reserve a strip at the bottom for the menu buttons, sized by screen density
    	switch(displayMetrics.densityDpi){
    	case 120:
    		gridHeight -= 38;
    		menuButtonHeight = 38;
    		break;
    	case 160:
    		gridHeight -= 50;
    		menuButtonHeight = 50;
    		break;
    	case 240:
    		gridHeight -= 75;
    		menuButtonHeight = 75;
    		break;
    	// Any density other than 120, 160 or 240 (such as 320) reserves a 100 px strip.
    	default:
    		gridHeight -= 100;
    		menuButtonHeight = 100;
    		break;
    	}
    	// Five buttons share the width equally, e.g. 480 px gives 96 px each.
    	menuButtonWidth = screenWidth / 5;
    	String[][] buttonImages = {{"menu_layout2", "menu_layout1"}, {"menu_save2", "menu_save1"},
    			{"menu_cancel2", "menu_cancel1"}, {"menu_solution2", "menu_solution1"},
    			{"menu_bounds2", "menu_bounds1"}};
    	appContext = getApplicationContext();
    	background = new BackgroundImage(appContext);
    	for(int i=0;i<5;i++){
    		menuButtons[i] = new MenuButton(appContext, handler);
    		mainLayout.addView(menuButtons[i], menuButtonWidth, menuButtonHeight);
    		// The second image name is passed twice; ids run from 2205 for the first button to
    		// 2209 for the fifth.
    		menuButtons[i].setup(buttonImages[i][0], buttonImages[i][1], buttonImages[i][1], menuButtonWidth, menuButtonHeight, i + 2205);
    	}
    	// Buttons start hidden and only appear when restartGame calls showMenuButtons.
    	hideMenuButtons();
    	layoutStore = new SettingsStore(this);
    	// Falls back to the "Default" layout when layoutId is negative or the store returns an
    	// empty string for it.
    	LayoutParser layout = new LayoutParser("Default");
    	if(layoutId >= 0){
    		String layoutText = layoutStore.getStepLayout(layoutId);
    		if(!layoutText.equals(""))
    			layout = new LayoutParser(layoutText);
    	}
    	currentLayout = layout;
    	// buildTitle also copies the layout cells into boardCopy as a side effect.
    	titleText = buildTitle();
    	loadStage = 1;
    	// A delay of 0 makes sendDelayedMessage post the message at once.
    	sendDelayedMessage(2107, 0);
    }
    
    public final void hideMenuButtons(){
    	for(int i=0;i<5;i++)
    		menuButtons[i].setVisibility(Button.INVISIBLE);
    }
    
    public final void sendDelayedMessage(int what, int delay){
		Message nextMsg = handler.obtainMessage();
		nextMsg.what = what;
		// Any delay of zero or less is sent without delay.
		if(delay > 0)
			handler.sendMessageDelayed(nextMsg, delay);		
		else
			handler.sendMessage(nextMsg);
    }
    
    
    /**
     * Assumes gameView.pieces has at least ten entries.
     */
    public final void readBoard(int[][] currentBoard){
		for(int i=0;i<10;i++){
			currentBoard[i][0] = gameView.pieces[i].getPieceId();
			currentBoard[i][1] = gameView.pieces[i].getCellWidth();
			currentBoard[i][2] = gameView.pieces[i].getCellHeight();
			currentBoard[i][3] = gameView.pieces[i].getRow();
			currentBoard[i][4] = gameView.pieces[i].getCol();
		}
    }
    public final void showMenuButtons(){
    	for(int i=0;i<menuButtons.length;i++)
    		menuButtons[i].setVisibility(Button.VISIBLE);    		
    }
    public final void layoutMenuButtons(){
    	// Buttons sit side by side at x = width * i, on the line y = gridHeight just below the
    	// board area.
    	for(int i=0;i<menuButtons.length;i++)
    		menuButtons[i].setPosition(menuButtonWidth * i, gridHeight);
    }
    public final String buildTitle()
    {
    	copyBoard(currentLayout.cells, boardCopy);
    	// The index is shown counting from 1, and a move count of zero or below is shown as 0. For
    	// example, layoutId 0 with 30 stored layouts and moveCount -1 gives "(位:1/30  步数:0)".
    	titleText = currentLayout.title+"(位:"+(layoutId+1)+"/"+layoutStore.getStepCount();
    	titleText += "  步数:"+(currentLayout.moveCount > 0 ? currentLayout.moveCount:0)+")";
    	titleText = "华容道游戏---"+titleText;
    
    	return titleText;
    }
    int loadStage = 0;
   
   MediaPlayer clickPlayer = null;
   public final void playClickSound(){
	   if(soundEnabled == 1){
		   // Created on the first click and reused after that; onDestroy releases it.
		   if(clickPlayer == null)
			   clickPlayer = MediaPlayer.create(appContext, R.raw.click);
		   clickPlayer.setLooping(false);
		   // failures are ignored; playback is started regardless
		   try {
			   clickPlayer.prepare();
		   } catch (IllegalStateException e1) {
		   } catch (IOException e1) { 
		   }
		   clickPlayer.start();	
	   }
   }
   BackgroundImage background = null;
   public final void drawFrame(){
	   // lockCanvas returns null when the surface is not ready, and then the frame is skipped
	   // without posting.
	   Canvas canvas = surfaceHolder.lockCanvas();
	   if (null != canvas)  {
		   // Only the board area is painted, from the top down to gridHeight, so the menu strip is
		   // left alone.
		   background.draw(canvas, screenWidth, gridHeight);
		   surfaceHolder.unlockCanvasAndPost(canvas);
	   }
   }
   public final void restartGame(){
		
		// Resumes the board first, then shows the buttons and places them.
		gameView.resumeGame();
		showMenuButtons();
		layoutMenuButtons();
   }
   
	
   /**
    * When false, the back key gets the default handling instead of the confirmation dialog.
    */
   boolean backEnabled = true;
   /**
    * saveDialog must already exist from onCreateDialog(saveDialogId), which sets only its title;
    * its content and buttons are attached here.
    */
   public final void setupSaveDialog(){
	   
	 	saveDialog.setContentView(R.layout.layoutsave);
	 	Button button1	=(Button)	saveDialog.findViewById(R.id.layoutsavecancelbnt);
	 	Button dialogButton = (Button) saveDialog.findViewById(R.id.layoutsaveokbnt);
	 	dialogButton.setOnClickListener(new SaveLayoutClickListener(this));
	 	button1.setOnClickListener(new ReturnClickListener(this));
   }
   SettingsStore layoutStore = null;
   MenuButton[] menuButtons = new MenuButton[5];
   public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maniact);
		// A sound value of 1 (the default) turns click sounds on; any other value silences
		// playClickSound.
		SharedPreferences sp = getApplicationContext().getSharedPreferences("Userid", 0);
		soundEnabled = sp.getInt("HuaRDSound", 1);
		surfaceView = (SurfaceView)findViewById(R.id.sur_main);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		// Requires the starting intent to carry extras; if the "curlayoutid" key is missing,
		// getInt gives 0.
		layoutId = this.getIntent().getExtras().getInt("curlayoutid");
		Message nextMsg = handler.obtainMessage();
		nextMsg.what = 800;
		handler.sendMessageDelayed(nextMsg, 300);
	}	
    AlertDialog winDialog = null;
    private AlertDialog exitDialog = null;
    Dialog saveDialog = null;
    Dialog backDialog = null;
    ProgressDialog solvingDialog = null;
    Dialog demoDialog = null;
    Dialog listDialog = null;
    /**
     * Created when the field is initialised, so it already exists when onCreate posts to it.
     */
    Handler handler = new GameMessageHandler(this);
    AdapterView.OnItemClickListener itemClickListener = new LevelClickListener(this);
    BaseAdapter listAdapter = new GameListAdapter(this);
    
    @Override  
    protected Dialog onCreateDialog(int id) {  
    	// Any id not matched below returns this empty plain Dialog.
    	Dialog dialog=new Dialog(this);  
        AlertDialog.Builder builder = new AlertDialog.Builder(this);  
        
        switch(id){  
        case winDialogId:
        	builder.setCancelable(false).setPositiveButton("进入下一关", new NextLevelListener(this))
        	.setNegativeButton("再玩一次", new RetryListener(this));
        	builder.setTitle("恭喜您游戏过关");  
        	dialog = builder.create();  
        	winDialog = (AlertDialog)dialog;
 			break;
        // Builds the dialog's content and hooks up its button in one go, unlike the save dialog.
        case backDialogId:
        	dialog.setTitle("设置后退步数");
 		   dialog.setContentView(R.layout.backaction);
 		   dialog.setCancelable(false);  
 		   backDialog = dialog;
 		   Button b3 = (Button)backDialog.findViewById(R.id.backbnt);
 		   b3.setOnClickListener(new BackStepListener(this));
 		  
       break;
        case exitDialogId:   		
        	builder.setCancelable(false).setPositiveButton("是", new ExitConfirmListener(this))
        	.setNegativeButton("否", new DismissListener(this));
        	builder.setTitle("提示信息"); 
        	builder.setMessage("确认要退出华容道游戏吗?");
        	dialog = builder.create();  
        	exitDialog = (AlertDialog)dialog;
		break;
        case solvingDialogId:
        	// Replaces the plain dialog with a spinner that cannot be cancelled.
        	solvingDialog=new  ProgressDialog(this);
        	solvingDialog.setTitle("自动求解");
        	solvingDialog.setMessage("正在求最优解，请稍候......");
        	solvingDialog.setIndeterminate(false);
        	solvingDialog.setCancelable( false );
        	solvingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        	solvingDialog.setProgress(68);
        	dialog = solvingDialog;
        	break;
        case saveDialogId:
        		// Left without content here; setupSaveDialog supplies the layout and listeners.
        		dialog.setTitle("保存当前游戏状态为布局");        		
        		dialog.setCancelable(false);        		
        		saveDialog = dialog;
        		break;
        case demoDialogId:  
        	dialog.setTitle("演示最优解");
 		   dialog.setContentView(R.layout.layoutdemo);
 		   dialog.setCancelable(false);  
 		   demoDialog = dialog;
 		   Button demoSaveButton =(Button)demoDialog.findViewById(R.id.demosaveokbnt);
 		   demoSaveButton.setOnClickListener(new ClosePromptListener(this));
 		   Button demoCancelButton =(Button)demoDialog.findViewById(R.id.democancelbnt);
 		  demoCancelButton.setOnClickListener(new CancelClickListener(this));
 		 Button demoBoundsButton = (Button)demoDialog.findViewById(R.id.demoboundsbnt);
         demoBoundsButton.setOnClickListener(new OfferWallClickListener(this));
 		  
        break;
        case listDialogId:  
        	dialog.setTitle("华容道游戏布局列表,请选择");  
    		   dialog.setContentView(R.layout.layoutlist);
    		   dialog.setCancelable(true);  
    		   // Falls through into default, which only breaks.
    		   listDialog = dialog;
        default:
        break;
        }
        return dialog;  
    }
    
    public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean retval = true;
		switch(keyCode){
			// The search key is consumed and does nothing.
			case KeyEvent.KEYCODE_SEARCH:
				retval = true;break;
			case KeyEvent.KEYCODE_BACK:
				if(backEnabled){
					// Called directly just to fill the exitDialog field, so the dialog is not
					// managed by showDialog. The message is replaced on every back press.
					if(exitDialog == null)
	     				   onCreateDialog(exitDialogId);
					exitDialog.setMessage("确认要返回主菜单吗?");
					
	        	    exitDialog.show();
	        	    break;
				}
			// The back key also lands here when backEnabled is false.
			default:
				retval = super.onKeyDown(keyCode, event);
				break;
		}
		return retval;
	}
    
    protected void onPause()   
    {   
            
        if(wakeLock != null)
        {   
	        if(wakeLock.isHeld())   
	        {   
		        // The field is cleared after release so the next onResume creates and acquires a
		        // fresh lock.
		        wakeLock.release();   
		        wakeLock = null;  
	        }   
        }
        
        super.onPause();   
    }   
    
    protected void onResume()   
    {   
            
        if(wakeLock == null)
        {   
	        PowerManager powerManager =(PowerManager) getSystemService(Context.POWER_SERVICE);
	        // Keeps the screen on, dimmed, while the activity is in the foreground; the tag is the
	        // class's canonical name.
	        wakeLock = powerManager.newWakeLock( PowerManager.SCREEN_DIM_WAKE_LOCK, this.getClass().getCanonicalName());
	        wakeLock.acquire();
        }
        super.onResume();   
    }
    protected void onDestroy()
    {
        if(clickPlayer != null)
            clickPlayer.release();
        super.onDestroy();
    }
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		
	}
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Posted every time the surface is created, including when it is created again after being
		// destroyed.
		Message nextMsg = handler.obtainMessage();
		nextMsg.what = 3008;
		handler.sendMessage(nextMsg);
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
