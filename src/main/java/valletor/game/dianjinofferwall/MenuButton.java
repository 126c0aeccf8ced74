package valletor.game.dianjinofferwall;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

/**
 * 自己创建的一个Button类，为自己的Button布局里的Button类
 */
public final class MenuButton extends Button implements View.OnClickListener, View.OnTouchListener{
    public int pressedBackground = 0;
    public int normalBackground = 0;
    public int disabledBackground = 0;
    private int messageWhat = 0;
    private int width = 0;
    private int height = 0;
    private int positionX = 0;
    private int positionY = 0;

	 //The context to use
    private Context context = null;
    private Handler handler = null;
    
    public boolean enabled = true;

    // the button created last, which getInstance answers
    private static MenuButton instance = null;
    
    public MenuButton(Context context, Handler handler){
        super(context);
        this.context = context;
        this.handler = handler;
        instance = this;
        setOnTouchListener(this);
        setOnClickListener(this);
    }
    public static MenuButton getInstance(){
        return instance;
    }
    //设置这个button的不可用状态，enabled改为false
    public final void disable(){
    	// Only this flag changes. The view's own enabled state is untouched, so taps still reach
    	// onClick, which ignores them.
    	enabled = false;
    }
    //Set the position of the button
    //设置button的位置
    public final void setPosition(int x, int y){
    	positionX = x;
    	positionY = y;
        // Uses the width and height stored by setup, so calling this first lays the
        // button out with zero size.
        DragPiece.place(this, positionX, positionY,
        			positionX + width, positionY + height);
    }

    //Set up the names of the images to use for each button state (without extensions)
    //<code>messageWhat</code> is the number to use for a Handler message
    //当点击button时，触发对应Handler的handleMessage。
    public final void setup(String pressedBG, String normalBG, String disabledBG,
    										final int w, final int h, final int message){
    	ApplicationInfo appInfo = context.getApplicationInfo();
    	// getIdentifier returns 0 when no drawable has that name, and setBackgroundResource(0)
    	// then clears the background.
    	pressedBackground = context.getResources().getIdentifier(pressedBG, "drawable", appInfo.packageName);
    	normalBackground = context.getResources().getIdentifier(normalBG, "drawable", appInfo.packageName);
    	disabledBackground = context.getResources().getIdentifier(disabledBG, "drawable", appInfo.packageName);
     	setBackgroundResource(normalBackground);
    	width = w;
    	height = h;
    	messageWhat = message;
    }

    //点击button之后，将一个操作放入消息队列
    //handler中根据msg的what对应的具体操作
    @Override
    public final void onClick(View v) {
    	//Disabled button click is ignored
     	if(enabled){
    		
    		//Create and send a message to the handler to indicate what button was clicked
    		Message msg = handler.obtainMessage();
    		// Stays 0 until setup sets it, so the handler must tell buttons apart by
    		// distinct message values.
    		msg.what = messageWhat;
    		handler.sendMessage(msg);
    	}
    }
    
    //View.OnTouchListener
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
    	//Button press handling not required with a disabled button
    	if(enabled){
        	//Change the background for the button depending on the button state
        	if(event.getAction() == MotionEvent.ACTION_DOWN){
        		v.setBackgroundResource(pressedBackground);
        	}
        	if(event.getAction() == MotionEvent.ACTION_UP){
        		v.setBackgroundResource(normalBackground);
        	}
    	}
        // Runs the normal button touch handling here. That handling is what later fires onClick.
        // Returning its result stops the view from running it a second time.
        return super.onTouchEvent(event);
    }
}
