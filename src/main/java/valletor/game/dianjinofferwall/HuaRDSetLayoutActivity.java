/*
 * Runs the screen for building a custom puzzle layout. onCreate reads the sound preference and the
 * layout index from the starting intent, registers this activity as the surface callback and posts
 * message 800 to the MessageHandler after 300 ms; surfaceCreated posts 3008. loadLayout measures
 * the screen, builds the Board and three MenuButtons, and loads the stored layout at layoutIndex,
 * or "Default". It then copies the layout into tempLayout and posts 2107. The save, exit and clear
 * dialogs are built on demand and kept in fields, and a dim wake lock is held from onResume to
 * onPause.
 */
package valletor.game.dianjinofferwall;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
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
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import java.io.IOException;

public class HuaRDSetLayoutActivity extends Activity implements SurfaceHolder.Callback
{
	/**
	 * Copies element by element, so target keeps its own row arrays; both arrays need at least 10
	 * rows of 5 columns, or an ArrayIndexOutOfBoundsException is thrown.
	 */
	public static void copyLayout(int origin[][],int target[][])
	{
		for(int i=0;i<10;i++)
		{
			for(int j=0;j<5;j++)
			{
				target[i][j]=origin[i][j];
			}
		}
	}

	
	/**
	 * These are final with constant initializers, which is what lets them serve as case labels in
	 * onCreateDialog.
	 */
	final int exitDialogId=3;
	final int saveDialogId=4;
	final int clearDialogId=6;
	
	Context context = null;

	
	SurfaceHolder surfaceHolder=null;
	
	private SurfaceView surfaceView=null;
	
	PowerManager.WakeLock wakeLock = null;
	int screenWidth = 0;
	int screenHeight = 0;
	int buttonHeight = 0;

	float scale=1.0f;
	


	DisplayMetrics metrics;
	FrameLayout layout;
	
	Handler handler;
	int pendingAction = 0;
	int pendingArg = 0;
	public Board board = null;
	

	private int bottomOffset=108;
	

	/**
	 * Ten rows of five ints; applyLayout fills each row with a piece's id, width, height, row and
	 * column.
	 */
	private int layoutGrid[][]=new int[10][5];

	private String title="华容道游戏---横刀立马";
	String titleText="";

	int layoutIndex=0;

	int tempLayout[][]=new int[10][5];
		

	LayoutParser currentLayout=null;

	private SolverThread solver=null;
	

	private TimerThread timer = null;
	private TimerThread secondTimer = null;
	

	/**
	 * 1 enables the click sound; onCreate reads it from the "HuaRDSound" preference.
	 */
	private int soundEnabled=1;
		
	int buttonSize=38;
	
	private int spacing=48;
	

	int clickCount=0;
	private int retryCount=0;
	
	private boolean canExit=true;

	SettingsStore settings = null;
	MenuButton buttons[] = new MenuButton[3];

	double buttonScale=1;
	int initStage = 0;
	

	BackgroundImage background=null;
	

	Button dispButton=null;


	private AlertDialog exitDialog = null;
	AlertDialog saveDialog=null;
	AlertDialog clearDialog=null;

	MediaPlayer clickSound = null;
	
	/**
	 * The handler is made in the constructor so it exists before onCreate posts its delayed
	 * message.
	 */
	public HuaRDSetLayoutActivity() {
		handler = new MessageHandler(this);
	}

	// 读取屏幕尺寸，创建按钮并载入当前布局
	void loadLayout()
	{
		initStage = 0;
		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		// For example, a 480-pixel-wide screen gives (72 + 32) / 80 = 1.3.
		scale = (float)((0.15*screenWidth+32.0)/80.0);
		layout = (FrameLayout)findViewById(R.id.mainlayout_layout);
		board = new Board(getApplicationContext(), handler, surfaceHolder, layout);
		dispButton = (Button)findViewById(R.id.dispbtn_layout);
		dispButton.setBackgroundColor(0);
		// getHeight reports 0 until the view has been laid out, so this value depends on
		// loadLayout running after layout.
		buttonHeight = dispButton.getHeight();
		// Subtracts the bottom button height for the screen density, so buttonHeight becomes the y
		// at which positionButtons places the bottom row and the height the background fills. For
		// example, an 800-pixel view at 240 dpi gives 725 with 75-pixel buttons.
		switch (metrics.densityDpi) {
		case 120:
			buttonHeight -= 38;
			buttonSize = 38;
			break;
		case 160:
			buttonHeight -= 50;
			buttonSize = 50;
			break;
		case 240:
			buttonHeight -= 75;
			buttonSize = 75;
			break;
		default:
			buttonHeight -= 100;
			buttonSize = 100;
			break;
		}
		// Shrinks buttons only on narrow screens; at width 240 the scale is about 0.727, so the
		// first button is 174 pixels wide.
		if(screenWidth<330)
		{
			buttonScale = screenWidth/330.0;
		}
		else
		{
			buttonScale = 1;
		}
		String images[][] = {{"layout_menu_delete2", "layout_menu_delete1"}, {"layout_menu_ok2", "layout_menu_ok1"},
				{"layout_menu_mess", "layout_menu_mess"}};
		context = getApplicationContext();
		background = new BackgroundImage(context);
		buttons[0] = new MenuButton(context, handler);
		layout.addView(buttons[0], (int)(240*buttonScale), buttonSize);
		buttons[0].setup(images[0][0], images[0][1], images[0][1], (int)(240*buttonScale), buttonSize, 3201);
		buttons[1] = new MenuButton(context, handler);
		layout.addView(buttons[1], (int)(90*buttonScale), buttonSize);
		buttons[1].setup(images[1][0], images[1][1], images[1][1], (int)(90*buttonScale), buttonSize, 3202);
		buttons[2] = new MenuButton(context, handler);
		// The height is buttonHeight-10, capped at 280. For example, buttonHeight 700 gives 280 and
		// 200 gives 190. The width is fixed at 36.
		layout.addView(buttons[2], 36, buttonHeight-10>=280 ? 280 : buttonHeight-10);
		buttons[2].setup(images[2][0], images[2][1], images[2][1], 36, buttonHeight-10>=280 ? 280 : buttonHeight-10, 3203);
		// The third button starts disabled, and all buttons stay hidden until showButtons runs, as
		// in resumeGame.
		buttons[2].disable();
		hideButtons();
		settings = new SettingsStore(this);
		LayoutParser parsed = new LayoutParser("Default");
		// A negative index, or an empty stored string, leaves the "Default" layout in place.
		if(layoutIndex>=0)
		{
			String data = settings.getStepLayout(layoutIndex);
			if(!data.equals(""))
			{
				parsed = new LayoutParser(data);
			}
		}
		currentLayout = parsed;
		// Works on a separate copy so edits do not touch currentLayout.cells.
		copyLayout(currentLayout.cells, tempLayout);
		// With index 0, five stored layouts and moveCount 12, the text reads "(位:1/5  步数:12)"; a
		// moveCount of zero or less shows as 0.
		titleText = currentLayout.title + "(位:" + (layoutIndex+1) + "/" + settings.getStepCount();
		titleText = titleText + "  步数:" + (currentLayout.moveCount>0 ? currentLayout.moveCount : 0) + ")";
		titleText = "华容道游戏---" + titleText;
		setTitle("华容道游戏---生成自定义布局");
		initStage = 1;
		sendUpdateMessage();
	}

	public final void hideButtons()
	{

		for(int i=0;i<3;i++)
		{
			buttons[i].setVisibility(View.INVISIBLE);
		}
	}

	// 从棋盘读取各棋子的当前数据
	public final void applyLayout(int grid[][])
	{
		// Fills the grid from the first ten board pieces, in the order that tempLayout rows use.
		for(int i=0;i<10;i++)
		{
			grid[i][0]=board.pieces[i].getPieceId();
			grid[i][1]=board.pieces[i].getCellWidth();
			grid[i][2]=board.pieces[i].getCellHeight();
			grid[i][3]=board.pieces[i].getRow();
			grid[i][4]=board.pieces[i].getCol();
		}
	}

	public final void showButtons()
	{

		for(int i=0;i<3;i++)
		{
			buttons[i].setVisibility(View.VISIBLE);
		}
	}
	
	public final void positionButtons()
	{

		// buttons[1] starts 10 pixels past the scaled 240-pixel width of buttons[0], on the same
		// row; buttons[2] sits at the top-left corner.
		buttons[0].setPosition(0, buttonHeight);
		buttons[1].setPosition((int)(240*buttonScale+10), buttonHeight);
		buttons[2].setPosition(0, 0);
	}

	public final void sendUpdateMessage()
	{
		Message msg = handler.obtainMessage();
		msg.what = 2107;
		handler.sendMessage(msg);
	}

	public final void playClickSound()
	{
		// The player is created on the first click and reused afterwards; onDestroy releases it.
		if(soundEnabled==1)
		{
			if(clickSound==null)
			{
				clickSound = MediaPlayer.create(context, R.raw.click);
			}
			
			clickSound.setLooping(false);
			try {
				clickSound.prepare();
			} catch (IllegalStateException e) {
			} catch (IOException e) {
			}
			clickSound.start();
		}
		
		
	}
	
	public final void drawLayoutBackground()
	{
		Canvas canvas=surfaceHolder.lockCanvas();
		
		// lockCanvas returns null when no surface is available, so nothing is drawn then.
		if(canvas==null)
		{
			return;
		}
		
		background.draw(canvas,screenWidth,buttonHeight);

		surfaceHolder.unlockCanvasAndPost(canvas);
	}
	

	public final void resumeGame()
	{
		board.resumeGame();
		showButtons();
		positionButtons();
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_mainlayout);
		

		// Both activities read "HuaRDSound" from this same "Userid" preference file.
		SharedPreferences settings=getApplicationContext().getSharedPreferences("Userid", 0);
		
		soundEnabled=settings.getInt("HuaRDSound", 1);
		
		surfaceView=(SurfaceView)this.findViewById(R.id.sur_layout);
		
		surfaceHolder=surfaceView.getHolder();
		
		surfaceHolder.addCallback(this);
		
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
		
		Intent intent = getIntent();
		// The intent must carry extras, or getExtras returns null; a missing "curlayoutid" key
		// reads as 0.
		layoutIndex = intent.getExtras().getInt("curlayoutid");
		
		Message msg = handler.obtainMessage();
		msg.what = 800;

		handler.sendMessageDelayed(msg, 300);
	}

	/**
	 * Each case stores its dialog in a field, so onKeyDown can reuse it; an unknown id returns a
	 * plain empty Dialog.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dlg = new Dialog(this);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		switch (id) {
		


		
		case saveDialogId:
			

			OnClickListener okListener0=new SaveLayoutListener(this);

			OnClickListener cancelListener0=new CancelListener(this);

			builder.setCancelable(false).setPositiveButton("是", okListener0).setNegativeButton("否", cancelListener0);

			builder.setTitle("提示信息");
			builder.setMessage("确认保存自定义布局吗?\n\n注:\n"+
					"  1.布局名称前加(自)表示自定义布局\n"+
					"  2.布局名称前加(存)表示游戏过程中保存的布局");


			dlg = saveDialog = builder.create();
				
			break;  
		
		case exitDialogId:
			

			OnClickListener okListener = new ExitListener(this);

			OnClickListener cancelListener = new ResumeCancelListener(this);

			builder.setCancelable(false).setPositiveButton("是", okListener).setNegativeButton("否", cancelListener);

			builder.setTitle("提示信息");
			builder.setMessage("确认要返回主菜单吗?");

			dlg = exitDialog = builder.create();

			break;
			
		case clearDialogId:
			

			OnClickListener okListener2 = new ClearSavedLayoutsListener(this);

			OnClickListener cancelListener2 = new DismissCancelListener(this);

			builder.setCancelable(false).setPositiveButton("确定", okListener2)
			.setNegativeButton("取消", cancelListener2);

			builder.setTitle("提示信息");

			dlg = clearDialog = builder.create();

			break;
			
		default:
			break;
		}
		return dlg;
	}
	

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		

		switch (keyCode) {
		
		
		case KeyEvent.KEYCODE_SEARCH:
			
			return true;

		case KeyEvent.KEYCODE_BACK:
			
			// When canExit is false, the back key falls through to the default handling.
			if(canExit)
			{
				if(exitDialog==null)
				{
					// Called directly so that it fills exitDialog.
					onCreateDialog(exitDialogId);
				}
				// The message is set again on every show.
				exitDialog.setMessage("确认要返回主菜单吗?");
				exitDialog.show();
				return true;
			}
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

	protected void onPause() {

		// The lock is released and dropped on pause, so onResume acquires a fresh one.
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
			wakeLock = null;
		}
		super.onPause();
	}

	protected void onResume() {

		if (wakeLock == null) {

			PowerManager pm = (PowerManager) 

			getSystemService(Context.POWER_SERVICE);

			// SCREEN_DIM_WAKE_LOCK keeps the screen on, dimmed, while the activity is in the
			// foreground.
			wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,

			this.getClass().getCanonicalName());

			wakeLock.acquire();
		}

		super.onResume();
	}

	protected void onDestroy() {
		if (clickSound != null) {
			clickSound.release();
		}
		super.onDestroy();
	}

	@Override
	public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) 
	{

	}

	@Override
	public void surfaceCreated(SurfaceHolder arg0) 
	{
		

		Message msg = handler.obtainMessage();
		msg.what = 3008;
		handler.sendMessage(msg);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) 
	{
		
	}
}
