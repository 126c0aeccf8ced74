/*
 * Loads the drawable named "background" once and stretches it over a given width and height on
 * each draw.
 */
package valletor.game.dianjinofferwall;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public final class BackgroundImage {
	String resourceName="background";
	Bitmap bitmap=null;
	Context context=null;
	int width=0;
	int height=0;
	BackgroundImage(Context context1)
	{
		context = context1;
		ApplicationInfo appinfo = context.getApplicationInfo();
		// The resource is found by name at run time; the width and height read below set the
		// source rectangle, so the whole image is always drawn.
		int resId = context.getResources().getIdentifier(resourceName, "drawable", appinfo.packageName);
		bitmap  = BitmapFactory.decodeResource(context.getResources(),resId);
		width = bitmap.getWidth();
		height = bitmap.getHeight();
	}
	public final void draw(Canvas canvas, int w,int h)
	{
		Paint mPaint = new Paint();
		Rect src=new Rect(0, 0, width ,height) ;
		// Scaling from the full bitmap into 0,0-w,h ignores aspect ratio, so a 480x800 image drawn
		// at 720x1280 stretches by 1.5 across and 1.6 down.
		Rect draw = new Rect(0, 0, w, h);
		canvas.drawBitmap(bitmap, src, draw, mPaint);
	}
}
