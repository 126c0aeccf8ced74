/*
 * Background thread that posts a message with the given code to the handler about every delay
 * milliseconds until stopTimer is called; the flag is volatile so the loop sees it.
 */
package valletor.game.dianjinofferwall;

import android.os.Handler;
import android.os.Message;

public final class TimerThread extends Thread {
	Handler handler = null;
	int what =1;
	volatile boolean stopped = false;
	int delay=1000;
	TimerThread(Handler h,int id) {
		handler = h;
		what = id;
	}
	public final void resetDelay()
	{
		delay=1000;
	}
	public final void stopTimer()
	{
		stopped = true;
	}
   @Override
   public final void run() {
	  // A stop during sleep takes effect after that tick's message is sent; exceptions, including
	  // interrupts, are swallowed and the loop continues.
	  while(!stopped) {
		    try {
				sleep(delay);
				Message msg = handler.obtainMessage();
				msg.what = what;
				handler.sendMessage(msg);
			  } catch (Exception e) {
			  }
		   }
   }
}
