/*
 * A button acting as a sliding puzzle piece that sits on a grid at a pixel offset, is sized in
 * cells, and turns touches into handler messages instead of moving itself. Down records the start
 * point and time. Move sends 2501 with the dragged position. Up sends 2500 with the current
 * position or, outside mode 1, counts quick taps and sends 2502 on a double tap. Every message
 * carries the row in arg1, the id in arg2 and x, y in its bundle.
 */
package valletor.game.dianjinofferwall;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

public final class DragPiece extends Button implements View.OnTouchListener {
	private Handler handler = null;
	private String imageName="";
	private int pieceId=0;
	private Context context = null;
	/**
	 * True between a down and an up; move events only count while it is set.
	 */
	private  boolean pressed = false;
	private boolean touchEnabled=true;
	private float downX=0;
	private float downY=0;
	private  int row = 0;
	private int col= 0;
	private int width=1;
	private int height=1;
	private int cellSize = 0;
	private int offsetX = 0;
	private int offsetY = 0;
	/**
	 * Mode 1 treats every gesture as a drag; other modes also look for double taps.
	 */
	private  int mode =1;
	/**
	 * Counts quick taps toward a double tap; lastClickTime marks when the first tap of the pair
	 * began.
	 */
	private int clickCount = 0;
	private long downTime=0;
	private long lastClickTime=0;
	DragPiece(Context context, Handler mhandler )
	{
		super(context);
		handler = mhandler;
		this.context = context;
		setOnTouchListener(this);
	}
	// sends a message carrying the piece's row and id, plus the given coordinates
	private void notifyHandler(int x, int y, int what)
	{
		Message msg = handler.obtainMessage();
		msg.what = what;
		msg.arg1 = row;
		msg.arg2 = pieceId;
		Bundle mbundle = new Bundle();
		mbundle.putInt("x", x);
		mbundle.putInt("y", y);
		msg.setData(mbundle);
		handler.sendMessage(msg);
	}
	public final int getPieceId()
	{
		return pieceId;
	}
	public final void setMode(int playmode)
	{
		mode = playmode;
	}
	public final void setGridPosition(int row1,int col1)
	{
		row=row1;
		col=col1;
	}
	/**
	 * Width and height are in cells, and cellSize is the pixel step used by getPixelX, getPixelY
	 * and updateLayout; the image is a drawable looked up by name.
	 */
	public final void setPiece(int id,int pieceWidth, int pieceHeight, int size, String image)
	{
		pieceId = id;
		imageName = image;
		width = pieceWidth;
		height = pieceHeight;
		cellSize = size;
		ApplicationInfo appinfo = context.getApplicationInfo();
		setBackgroundResource(context.getResources().getIdentifier(imageName, "drawable", appinfo.packageName));
	}
	public final void setImageName(String image)
	{
		imageName= image;
	}
	public  final void setTouchEnabled(boolean enable)
	{
		touchEnabled = enable;
	}
	public final  int getCellWidth()
	{
		return width;
	}
	public final void setOffset(int x, int y)
	{
		offsetX = x;
		offsetY = y;
	}
    public final  int getCellHeight()
    {
    	return height;
    }
    public final void setSize(int width1, int height1)
    {
    	width = width1;
    	height = height1;
    }
    public final int getRow()
    {
     	return row;
    }
    public final void moveTo(int left,int top)
    {
     	place(this, left, top, left+getWidth(), top+getHeight());
    }
    public final int getCol()
    {
     	return col;
    }
    public final int getPixelX()
    {
     	// Grid to pixels: with offset 10, cell size 80 and column 2, x is 10 + 160 = 170.
     	return offsetX + col*cellSize;
    }
    public final int getPixelY()
    {
     	return offsetY + row*cellSize;
    }
    public final void updateLayout()
    {
    	// The piece spans width*cellSize pixels, so a 2x1 piece at cell size 80 is 160 by 80.
    	place(this, getPixelX(), getPixelY(), getPixelX()+width*cellSize ,getPixelY()+height*cellSize);
    }
    // lays the view out at the given frame and keeps that frame in its layout params, so that a
    // layout pass of the parent (bringToFront asks for one) leaves it where the code placed it
    static void place(View view, int left, int top, int right, int bottom)
    {
    	FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(right-left, bottom-top);
    	params.leftMargin = left;
    	params.topMargin = top;
    	view.setLayoutParams(params);
    	view.layout(left, top, right, bottom);
    }
	@SuppressWarnings("deprecation")
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN && touchEnabled) {
			// A repeated down while pressed keeps the first start point, so the drag is still
			// measured from the original touch.
			if (!pressed )
			{
				downX = event.getX();
				downY = event.getY();
				downTime = event.getEventTime();
				// Only the first tap of a pair sets lastClickTime.
				if (clickCount == 0) {
					lastClickTime= event.getEventTime();
				}
			}
			pressed = true;
		} 
		if (event.getAction() == MotionEvent.ACTION_UP && touchEnabled) {
			pressed = false;
			// A tap is an up within 360 ms of its down; in mode 1, or after a longer press, the up
			// ends a drag instead.
			if(mode != 1 && (event.getEventTime() - downTime) < 360)
			{ 
				clickCount++;
				if (clickCount ==2) {
					
				   // On the second tap, both taps must fall within 360 ms of the first down, and
				   // the finger must move at most 20 px between this down and up; here x and y
				   // carry row and col. A slower second tap starts a new pair.
				   if (event.getEventTime() - lastClickTime < 360) {
					 if (Math.abs(downX - event.getX()) <= 20 && Math.abs(downY - event.getY()) <= 20) {
							notifyHandler(row, col, 2502);
					  }
					  clickCount = 0;
				   }  else {
					  clickCount = 1;
 					  lastClickTime = downTime;
				   }
			   }
			} else {//移动结束
			  clickCount  =0;
			  notifyHandler(this.getLeft(), this.getTop(), 2500);
			}
		}
		if (event.getAction() == MotionEvent.ACTION_MOVE&& pressed && touchEnabled) {//正在移动
				// The new top-left is the view position plus the finger's travel since down, e.g.
				// left 100, down at x 30 and now at 55 gives x 125.
				int x = (int) (event.getX() - downX + this.getLeft());
				int y = (int) (event.getY() - downY + this.getTop());
				// Outside mode 1, a press shorter than 360 ms is not yet a drag, so no move is
				// sent and it can still count as a tap.
				if (mode == 1 || (event.getEventTime() - downTime)>= 360)
				{
					clickCount = 0;
					notifyHandler(x, y, 2501);
				 }
		}
		// Returning false leaves the event to the button's own touch handling.
		return false;
	}
}
