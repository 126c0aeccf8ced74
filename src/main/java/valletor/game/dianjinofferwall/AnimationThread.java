package valletor.game.dianjinofferwall;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

/**
 *animationThread类，绘制图片类，以及滚动条的效果
 */
public final class AnimationThread extends Thread{
    //Declare the instance variables that this class requires
    Context context = null;
    SurfaceHolder surfaceHolder = null;
    Canvas canvas = null;
    volatile boolean stopRequested = false;

    Resources resources = null;
    Bitmap scrollBitmap = null;
    Bitmap backgroundBitmap = null;
    Bitmap titleBitmap = null;
    int bandHeight = 0;
    int bandWidth = 0;
    int sceneHeight = 0;
    int sceneWidth = 0;
    int topY = 0;
    int leftX = 0;
    int topY2 = 0;
    int scrollOffset = 0;
    DisplayMetrics metrics = null;
    BackgroundImage background = null;
    Handler handler = null;
    int frameCount = 0;

    //Constructor
    AnimationThread(Context mainContext, SurfaceHolder holder, Handler handlerParam,
    				int adBandTopArg, int adBandTopArg2, int adBandLeftArg,
    				int adBandWidthArg, int adBandHeightArg,
    				int sceneWidthArg, int sceneHeightArg, DisplayMetrics metricsArg){

        //Store a reference to the main application and the main thread
        context = mainContext;
        surfaceHolder = holder;
        resources = context.getResources();
        topY = adBandTopArg;
        topY2 = adBandTopArg2;
        leftX = adBandLeftArg;
        bandWidth = adBandWidthArg;
        bandHeight = adBandHeightArg;
        sceneHeight = sceneHeightArg;
        sceneWidth = sceneWidthArg;
        metrics = metricsArg;
        
        //Load the background image
        background = new BackgroundImage(context);

        handler = handlerParam;
   }

    //Request that the current thread stops as soon as possible
    public final void requestStop(){
        stopRequested = true;
    }

    //Loop until the thread is stopped
    //画面刷新的线程
    @Override
    public final void run(){
        //Load the title and background bitmaps
        titleBitmap = BitmapFactory.decodeResource(resources, R.drawable.title);
        backgroundBitmap = BitmapFactory.decodeResource(resources, R.drawable.zmbackground);
        
        //Setup the image name and load the image
        String bitmapName = "zmsc";
        ApplicationInfo appInfo = context.getApplicationInfo();
        int bitmapResId = resources.getIdentifier(bitmapName, "drawable", appInfo.packageName);
        scrollBitmap = BitmapFactory.decodeResource(resources, bitmapResId);

        //Continue looping until the thread is stopped
        while(stopRequested == false){
        	// Any exception from sleep, including an interrupt, is swallowed, so only requestStop
        	// ends the loop.
        	try{
                //抽样调整速度，如果太快，就把这个值调大------
                //锁定帧率到12左右， 100接近10  80接近12.5  60接近16
        		sleep(80);
        		frameCount++;
        		// The counter resets after passing 8, so message 1002 goes out every 9th loop:
        		// about 9 × 80 = 720 ms, plus drawing time.
        		if(frameCount > 8){  	
        			//Periodically send a message to the handler
        			Message msg2 = handler.obtainMessage();
        			msg2.what = 1002;
        			handler.sendMessage(msg2);
        			frameCount = 0;
        		}
        	}catch(Exception e){           	
        	}
        	            
            //Scale factor derived from the band height
        	float bandScale = (float) (bandHeight / 60.0);
            //Lock the canvas so that it can be drawn on
            canvas = surfaceHolder.lockCanvas();

            //Ensure that we have a canvas object to work with
            if (canvas != null){
                //Draw the background over the whole scene
                //游戏画面的绘制，包括游戏界面，菜单按钮，
                background.draw(canvas, sceneWidth, sceneHeight);

                //Create an empty paint
                Paint paint = new Paint();

                //Ensure that source and destination rectangle variables instantiated
                Rect sourceRect = new Rect(0, 0, 10, 10);
                Rect destRect = new Rect(0, 0, 10, 10);

                //Set up the source and destination rectangles to draw the title bitmap
                //分别显示标题，背景，以及滚动条
                sourceRect.right = (int) (252.0F * metrics.density);
                sourceRect.bottom = (int) (60.0F * metrics.density);
                destRect.top = topY;
                destRect.left = leftX;
                destRect.right = destRect.left + bandWidth;
                destRect.bottom = destRect.top + bandHeight;

                //Draw the title bitmap
                canvas.drawBitmap(titleBitmap, sourceRect, destRect, paint);

                //Set up the source and destination rectangles to draw the background bitmap
                destRect.top = topY2;
                destRect.left = leftX;
                destRect.right = destRect.left + bandWidth;
                destRect.bottom = destRect.top + bandHeight;

                //Draw the background bitmap
                canvas.drawBitmap(backgroundBitmap, sourceRect, destRect, paint);
                
                // Works out to bandHeight / 12. The scroll area is inset by barHeight at top and
                // bottom and by 2 × barHeight at each side. Example: bandHeight 120 and bandWidth
                // 400 give a 360 × 100 area starting at leftX + 20, topY2 + 10.
                int barHeight = (int) (bandScale * 5.0F);
                
                destRect.top = topY2 + barHeight;
                destRect.bottom = destRect.top + bandHeight - (barHeight * 2);
                int scrollWidth = bandWidth - (barHeight * 4);
                int bitmapWidth = scrollBitmap.getWidth();

                //同时绘制两个bitmap保证无缝连接
                if (scrollOffset + scrollWidth < bitmapWidth) {
	                //Set up the source and destination rectangles to draw the first part of the bitmap
	                destRect.left = leftX + (barHeight * 2);
	                destRect.right = destRect.left + scrollWidth;
	                
	                //Display the scrolled bitmap
	                Rect scrollRect = new Rect(scrollOffset, 0, scrollOffset + scrollWidth, (int) (metrics.density * 50.0F));
	                canvas.drawBitmap(scrollBitmap, scrollRect, destRect, paint);
                } else {
                	//Set up the source and destination rectangles to draw the first part of the bitmap
	                destRect.left = leftX + (barHeight * 2);
	                destRect.right = destRect.left + bitmapWidth - scrollOffset;
	                
	                //Display the scrolled bitmap
	                Rect scrollRect = new Rect(scrollOffset, 0, bitmapWidth, (int) (metrics.density * 50.0F));
	                canvas.drawBitmap(scrollBitmap, scrollRect, destRect, paint);

	                //Set up the source and destination rectangles to draw the second part of the bitmap
	                destRect.left = destRect.left + bitmapWidth - scrollOffset;
	                destRect.right = destRect.left + (scrollWidth - bitmapWidth + scrollOffset);
	                
	                //Display the scrolled bitmap
	                Rect scrollRect1 = new Rect(0, 0, scrollWidth - bitmapWidth + scrollOffset, (int) (metrics.density * 50.0F));
	                canvas.drawBitmap(scrollBitmap, scrollRect1, destRect, paint);
                }
                
                // Advances one source pixel per drawn frame and wraps, so the offset stays within
                // 0 to bitmapWidth − 1.
                scrollOffset++;
                if (scrollOffset >= bitmapWidth) {
                	scrollOffset = 0;
                }
                
                //Unlock the canvas so that the new update can be displayed
                surfaceHolder.unlockCanvasAndPost(canvas);
            }
        }		
    }
}
