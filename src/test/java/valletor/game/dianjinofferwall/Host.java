package valletor.game.dianjinofferwall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import java.time.Duration;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

/** The host's part that Robolectric leaves to the tests: sounds, surfaces, time and fingers. */
final class Host {
    private Host() {
    }

    /** MediaPlayer.create answers a player for every sound, one that plays for 10 s. */
    static void sounds() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
    }

    static void setInt(String key, int value) {
        RuntimeEnvironment.getApplication().getSharedPreferences("Userid", Context.MODE_PRIVATE)
                .edit().putInt(key, value).commit();
    }

    static int getInt(String key, int absent) {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Userid", Context.MODE_PRIVATE)
                .getInt(key, absent);
    }

    static Intent level(Class<?> activity, int index) {
        return new Intent(RuntimeEnvironment.getApplication(), activity).putExtra("curlayoutid", index);
    }

    /** Runs the main looper for the given time of the app's clock, 10 ms at a time as a device would. */
    static void idle(long millis) {
        for (long done = 0; done < millis; done += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(10, millis - done)));
        }
    }

    /** Waits real time for the app's own threads, running the main looper meanwhile. */
    static void waitReal(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(20);
            idle(20);
        }
    }

    /** What Android does once a surface exists: the holder's callbacks hear of it. */
    static void createSurface(SurfaceView view) {
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(view)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        idle(10);
    }

    private static void touch(View view, int action, float x, float y, long downTime) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        idle(20);
    }

    /** A finger put on the piece, held for holdMillis, moved by dx, dy in two steps, and lifted. */
    static void drag(View piece, int dx, int dy, long holdMillis) {
        long down = SystemClock.uptimeMillis();
        int startX = piece.getLeft() + 10;
        int startY = piece.getTop() + 10;
        touch(piece, MotionEvent.ACTION_DOWN, 10, 10, down);
        idle(holdMillis);
        for (int step = 1; step <= 2; step++) {
            touch(piece, MotionEvent.ACTION_MOVE, startX + dx * step / 2 - piece.getLeft(),
                    startY + dy * step / 2 - piece.getTop(), down);
        }
        touch(piece, MotionEvent.ACTION_UP, startX + dx - piece.getLeft(), startY + dy - piece.getTop(), down);
    }

    /** The Back key asks "确认要返回主菜单吗?": 否 keeps the activity open, 是 finishes it. */
    static void assertBackAsksBeforeFinishing(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认要返回主菜单吗?", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(10);
        assertFalse(activity.isFinishing());

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(10);
        assertTrue(activity.isFinishing());
    }

    /** Two quick taps on the same spot. */
    static void doubleTap(View piece) {
        for (int tap = 0; tap < 2; tap++) {
            long down = SystemClock.uptimeMillis();
            touch(piece, MotionEvent.ACTION_DOWN, 10, 10, down);
            touch(piece, MotionEvent.ACTION_UP, 10, 10, down);
        }
    }
}
