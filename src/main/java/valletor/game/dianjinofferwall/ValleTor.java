/*
 * Runs the main menu. onCreate shows a progress dialog and writes a generated user id the first
 * time. It reads the sound and last-layout preferences, initializes the DianJin platform and posts
 * message 800 after 500 ms. On the first call, initMenu closes the progress dialog, builds and
 * places five MenuButtons with ids 2105 to 2109 and posts 1000 after 500 ms; later calls just show
 * the menu again. startGame launches an AnimationThread sized from the geometry placeButtons
 * stored. hideMenu and onPause stop that thread before going on.
 */
package valletor.game.dianjinofferwall;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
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
import android.widget.CheckBox;
import android.widget.FrameLayout;

import com.nd.dianjin.DianJinPlatform;

import java.io.IOException;

public class ValleTor extends Activity implements SurfaceHolder.Callback
{
	/**
	 * Dialog ids passed to onCreateDialog; being constant finals, they can be case labels there.
	 */
	private final int progressDialogId =8;

	final int soundDialogId = 2;
	final int exitDialogId = 3;
	final int infoDialogId=4;
	private SurfaceHolder surfaceHolder = null;
	
	private SurfaceView surfaceView=null;
	

	PowerManager.WakeLock wakeLock = null;
	int screenWidth = 0;
	int screenHeight = 0;
	int buttonHeight = 0;
	Context context = null;
	MenuButton buttons[] = new MenuButton[5];
	
	AnimationThread animationThread = null;

	float scale=1;
	int leftX = 0;
	int topY = 0;
	private int gap=1;
	FrameLayout layout;  //游戏布局
	

	private MediaPlayer clickSound = null;
	int soundEnabled = 1;

	DisplayMetrics metrics = null;

	BackgroundImage background = null;

	SettingsStore settings = null;
	int lastLayoutIndex=0;

	int initStage=0;
	Handler handler=null;

	Dialog settingsDialog=null;
	AlertDialog exitDialog =null;
	AlertDialog helpDialog=null;

	ProgressDialog pDlg=null;

	String scrollTitle="";
	int titleOffset=0;
	

	/**
	 * Creating the handler here means it exists before onCreate posts its delayed message.
	 */
	public ValleTor() {
		handler=new GameHandler(this);
	}

	// 关闭进度框，首次进入时创建菜单按钮，否则重新显示菜单
	void initMenu()
	{
		// pDlg is created in onCreate, so this call needs onCreate to have run first.
		pDlg.cancel();
		// animationThread stays null until startGame runs, and stopAnimation never clears it, so
		// after the first game starts every call only shows the menu.
		if(animationThread==null)
		{
			initStage = 0;
			layout = (FrameLayout)findViewById(R.id.mainlayout);
			metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			screenWidth = metrics.widthPixels;
			screenHeight = metrics.heightPixels;
			Button button = (Button)findViewById(R.id.dispbtn);
			button.setText("正在进行游戏初始化,请稍候...");
			button.setTextSize(18);
			button.setBackgroundColor(Color.GRAY);
			buttonHeight = button.getHeight();
			context = getApplicationContext();
			// A 480-pixel-wide screen gives 2.0, reduced to 1.76.
			scale = (float)(screenWidth/240.0);
			scale = (float)(scale*0.88);
			background = new BackgroundImage(context);
			// Two tall 60x120 buttons, one square 120x120 button and two wide 120x60 buttons, all
			// in scaled units.
			float sizes[][] = {{scale*60, scale*120}, {scale*60, scale*120},
					{scale*120, scale*120}, {scale*120, scale*60}, {scale*120, scale*60}};
			String images[][] = {{"layout2", "layout1"}, {"help2", "help1"}, {"start2", "start1"}, {"sound2", "sound1"},
					{"exit2", "exit1"}};
			for(int i=0;i<5;i++)
			{
				buttons[i] = new MenuButton(context, handler);
				layout.addView(buttons[i], (int)sizes[i][0], (int)sizes[i][1]);
				// Button ids run 2105 to 2109 in array order.
				buttons[i].setup(images[i][0], images[i][1], images[i][1], (int)sizes[i][0], (int)sizes[i][1], i+2105);
			}
			placeButtons(screenWidth, buttonHeight);
			hideMenu();
			button.setVisibility(View.INVISIBLE);
			settings = new SettingsStore(this);
			scrollTitle = getResources().getString(R.string.app_scrolltitle);
			initStage = 1;
			Message msg = handler.obtainMessage();
			msg.what = 1000;
			handler.sendMessageDelayed(msg, 500);
			return;
		}
		showMenu();
	}

	final void hideMenu()
	{
		for(int i=0;i<5;i++)
		{
			buttons[i].setVisibility(View.INVISIBLE);
		}
		
		this.stopAnimation();
	}
	
	private void stopAnimation()
	{
		if(animationThread!=null)
		{
			// Repeats requestStop until the thread has ended, so this returns only after the
			// thread is dead; the thread object itself is kept.
			while(true)
			{
				animationThread.requestStop();
				if(animationThread.isAlive()==false)
				{
					break;
				}
			}
		}
	}

	public final void showMenu()
	{
		for(int i=0;i<5;i++)
		{
			buttons[i].setVisibility(View.VISIBLE);
		}
	}

	public final void placeButtons(int sw, int bh)
	{
		// The int cast applies before the division. For example, width 480 and scale 1.76 give
		// (int)57.6 = 57, then 57 / 6 = 9.
		gap=(int)(sw-240*scale)/6;
		screenWidth = sw;

		buttonHeight = bh;
		// Continuing that example with buttonHeight 700: leftX is (int)(240 - 211.2 - 9) = 19 and
		// topY is (int)((700 - 555) / 2) = 72.
		leftX=(int)(screenWidth/2-120*scale-gap);
		topY=(int)((buttonHeight-(300*scale+gap*3))/2.0f);
		
		// In the first row, buttons 0, 2 and 1 sit left to right; buttons 3 and 4 share the second
		// row. In the example, buttons 0, 2 and 1 start at x 19, 133 and 353 with y 186, and
		// buttons 3 and 4 start at x 19 and 248 with y 406.
		float ButtonPos[][]={
				{leftX, topY + 60 * scale + gap},
				{leftX + 180 * scale + gap * 2, topY + 60 * scale + gap},
				{leftX + 60 * scale + gap, topY + 60 * scale + gap},
				{leftX, topY + 180 * scale + gap * 2},
				{leftX + 120 * scale + gap * 2, topY + 180 * scale + gap * 2}
		};

		for (int i = 0; i < 5; i++) 
		{
			buttons[i].setPosition((int) ButtonPos[i][0], (int) ButtonPos[i][1]);
		}
	}

	public final void playClickSound()
	{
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
	
	public final void startGame()
	{
		// Every argument comes from values placeButtons last stored, so placeButtons must run
		// before startGame.
		animationThread = new AnimationThread(context, surfaceHolder, handler,

		topY, 

		(int) (topY + 240 * scale + 3 * gap),

		leftX, 

		(int) (240 * scale + 2 * gap), 

		(int) (60 * scale), 

		screenWidth, buttonHeight, metrics);

		animationThread.start();
	}
	
	public final void drawBackground()
	{
		Canvas canvas = surfaceHolder.lockCanvas();

		if (canvas == null) 
		{
			return;
		}

		background.draw(canvas, screenWidth, buttonHeight);

		surfaceHolder.unlockCanvasAndPost(canvas);
	}
	
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// onCreateDialog is called directly because it is what fills pDlg.
		if(pDlg==null)
		{
			onCreateDialog(progressDialogId);
		}
		pDlg.show();
			
		SharedPreferences settings=getApplicationContext().getSharedPreferences("Userid", 0);
		// Only the default value "abc123456" triggers id generation. n1 is the clock modulo
		// 1000000, n2 is a random-scaled clock value modulo 1000, and n3 is 1000000 - n1. Each is
		// left-padded with zeros and cut to its last six digits, so n1 = 42 gives "000042" and n3
		// = 999958. The stored id is "id9a" followed by 18 digits.
		if(settings.getString("HuaRDUser", "abc123456").equals("abc123456"))
		{
			long n1 = System.currentTimeMillis()%1000000;
			long n2 = (long)(System.currentTimeMillis()*Math.random())%1000;
			long n3 = 1000000-n1;
			
			String s1=Long.toString(n1);
			String s2=Long.toString(n2);
			String s3=Long.toString(n3);
			s1 = s1.trim();
			s2 = s2.trim();
			s3 = s3.trim();
			
			s1="000000"+s1;
			s2="000000"+s2;
			s3="000000"+s3;
			
			s1=s1.substring(s1.length()-6,s1.length());
			s2=s2.substring(s2.length()-6,s2.length());
			s3=s3.substring(s3.length()-6,s3.length());
			
			settings.edit().putString("HuaRDUser", "id9a" + s1 + s2 + s3).commit();
		}
		

		soundEnabled=settings.getInt("HuaRDSound", 1);
		
		// DianJin app id and app key
		DianJinPlatform.initialize(this, 0,
				"YOUR_DIANJIN_APP_KEY");

		// The activation listener is an AwardListener bound to this activity.
		DianJinPlatform.setAppActivatedListener(new AwardListener(this));

		setContentView(R.layout.activity_main);
		
		surfaceView=(SurfaceView)this.findViewById(R.id.sur);

		surfaceHolder=surfaceView.getHolder();

		surfaceHolder.addCallback(this);
		
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);

		// Defaults to 0 when no index has been stored.
		lastLayoutIndex=settings.getInt("HuaRDLastIndex", 0);

		Message msg = handler.obtainMessage();
		msg.what = 800;
		
		handler.sendMessageDelayed(msg, 500);
	}

	protected Dialog onCreateDialog(int id) 
	{
		Dialog dlg = new Dialog(this);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		switch (id) {
		

		
		case progressDialogId:
		
		pDlg = new ProgressDialog(ValleTor.this);

		pDlg.setTitle("初始化提示");
		pDlg.setMessage("正在进行初始化，请稍候......");
		pDlg.setIndeterminate(false);

		// Not cancelable, so the back key cannot dismiss it; initMenu closes it.
		pDlg.setCancelable(false);

		pDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		pDlg.setProgress(68);

		dlg = pDlg;

		break;
		
		// Only the button is set here, with no title or message.
		case infoDialogId:
			

			OnClickListener okListener0=new DialogDismissListener(this);

			builder.setCancelable(false).setPositiveButton("确定", okListener0);

			
			
			dlg = helpDialog = builder.create();
				
			break;
		case exitDialogId:
			

			OnClickListener okListener = new QuitDialogListener(this);

			OnClickListener cancelListener = new DialogCancelListener(this);

			builder.setCancelable(false).setPositiveButton("是", okListener).setNegativeButton("否", cancelListener);

			builder.setTitle("提示信息");
			builder.setMessage("确认要退出华容道游戏吗?");

			dlg = exitDialog = builder.create();

			break;
		// A plain Dialog built from R.layout.sound, whose checkbox reflects soundEnabled at the
		// moment the dialog is created.
		case soundDialogId:

			dlg.setTitle("音效设置");
			dlg.setContentView(R.layout.sound);
			settingsDialog=dlg;
			CheckBox btn = (CheckBox) dlg.findViewById(R.id.soundsetting);
			if(soundEnabled==1)
			{
				btn.setChecked(true);
			}
			else
			{
				btn.setChecked(false);
			}
			btn.setOnClickListener(new SoundToggleListener(this));
			break;

		default:
			break;
		}
		return dlg;
	}
	

	protected void onDestroy()
	{
		DianJinPlatform.destroy();
		if(clickSound!=null)
		{
			clickSound.release();
		}
		
		super.onDestroy();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		

		switch (keyCode) {
		
		
		case KeyEvent.KEYCODE_SEARCH:
			
			return true;

		case KeyEvent.KEYCODE_BACK:
			
			// Unlike the layout screen, back here always shows the exit dialog and is consumed.
			if(exitDialog==null)
			{
				onCreateDialog(exitDialogId);
			}
			exitDialog.setMessage("确认要退出华容道游戏吗?");
			exitDialog.show();

			return true;

		}

		return super.onKeyDown(keyCode, event);
	}

	protected void onPause() {
		


		// Stops the animation thread first, then releases the wake lock.
		stopAnimation();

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


			wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,

			this.getClass().getCanonicalName());
			
			wakeLock.acquire();
		}
		
		super.onResume();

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
