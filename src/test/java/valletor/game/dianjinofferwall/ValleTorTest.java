/*
 * Drives the ValleTor menu activity under Robolectric by launching it, clicking its buttons and
 * pressing back, then checks the dialogs shown, the preference values read and written through
 * Host, the click sound's player state and the intents started. setUp calls Host.sounds() before
 * each test. start() fills the shared controller and menu fields, and tearDown reads menu to stop
 * the animation thread so that it does not keep running after the test.
 */
package valletor.game.dianjinofferwall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.CheckBox;
import com.nd.dianjin.DianJinPlatform;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ValleTorTest {
    private ActivityController<ValleTor> controller;
    private ValleTor menu;

    @Before
    public void setUp() {
        Host.sounds();
    }

    @After
    public void tearDown() {
        // Both checks are needed: menu is null if a test stops before start(), and animationThread
        // may not exist yet.
        if (menu != null && menu.animationThread != null) {
            menu.animationThread.requestStop();
        }
    }

    /** Starts ValleTor as Android does and runs it until its menu shows (800, then 1000). */
    static ActivityController<ValleTor> launch() {
        // setup() takes the activity through create, start and resume, and the idle then lets its
        // delayed steps run.
        ActivityController<ValleTor> controller = Robolectric.buildActivity(ValleTor.class).setup();
        Host.idle(1000);
        return controller;
    }

    private MediaPlayer clickSound() {
        // The field is private, so it is read by reflection; it stays null until sound is turned
        // on.
        return ReflectionHelpers.getField(menu, "clickSound");
    }

    private void start() {
        controller = launch();
        menu = controller.get();
    }

    @Test
    public void launchShowsTheMenuAndScrollsTheTitle() throws Exception {
        // Launched without idling, so the progress dialog can still be seen before the menu
        // appears.
        controller = Robolectric.buildActivity(ValleTor.class).setup();
        menu = controller.get();
        assertTrue(menu.pDlg.isShowing());
        String user = menu.getSharedPreferences("Userid", 0).getString("HuaRDUser", "");
        // The stored id is "id9a" followed by 18 digits.
        assertTrue(user, user.matches("id9a\\d{18}"));
        // Creating the activity registers an AwardListener with the offer-wall SDK, which keeps it
        // in a private static field.
        assertTrue(ReflectionHelpers.getStaticField(DianJinPlatform.class, "listener") instanceof AwardListener);

        Host.idle(500);
        assertFalse(menu.pDlg.isShowing());
        // After 500 ms the progress dialog is gone but button 2 is still hidden; all buttons show
        // and have a width only after another 500 ms.
        assertEquals(View.INVISIBLE, menu.buttons[2].getVisibility());
        Host.idle(500);
        for (MenuButton button : menu.buttons) {
            assertEquals(View.VISIBLE, button.getVisibility());
            assertTrue(button.getWidth() > 0);
        }

        // The animation thread runs only once the surface exists.
        Host.createSurface((SurfaceView) menu.findViewById(R.id.sur));
        assertTrue(menu.animationThread.isAlive());
        // The scroll moves on a real thread, so the test waits in wall time rather than idling the
        // looper.
        Host.waitReal(1600);
        String title = menu.getTitle().toString();
        assertTrue(title, title.startsWith(menu.getString(R.string.app_name) + " ( "));
        assertTrue(menu.titleOffset > 0);

        controller.pause();
        // Pausing must end the thread, or it would outlive the activity.
        assertFalse(menu.animationThread.isAlive());

        // a second start keeps the id made by the first
        ValleTor again = Robolectric.buildActivity(ValleTor.class).setup().get();
        assertEquals(user, again.getSharedPreferences("Userid", 0).getString("HuaRDUser", ""));
    }

    @Test
    public void soundButtonFlipsTheSetting() {
        // Sound starts off, so the checkbox starts unchecked and no player exists.
        Host.setInt("HuaRDSound", 0);
        start();
        menu.buttons[3].performClick();
        Host.idle(10);
        assertTrue(menu.settingsDialog.isShowing());
        CheckBox box = menu.settingsDialog.findViewById(R.id.soundsetting);
        assertFalse(box.isChecked());
        assertNull(clickSound());

        // Checking the box stores 1, starts the click sound and closes the dialog.
        box.performClick();
        Host.idle(10);
        assertEquals(1, Host.getInt("HuaRDSound", -1));
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(clickSound()).getState());
        assertFalse(menu.settingsDialog.isShowing());

        menu.buttons[3].performClick();
        Host.idle(10);
        // The same box is clicked again, so the reopened dialog must be the same instance;
        // unchecking stores 0.
        box.performClick();
        assertEquals(0, Host.getInt("HuaRDSound", -1));
    }

    @Test
    public void helpShowsTheTextWithTheAddress() {
        start();
        menu.buttons[1].performClick();
        Host.idle(10);
        AlertDialog help = menu.helpDialog;
        assertTrue(help.isShowing());
        String text = shadowOf(help).getMessage().toString();
        assertTrue(text, text.contains("contact@mail.example") && text.contains("求解"));
        // The help text must have its placeholder swapped for the address.
        assertFalse(text.contains("@@Email@@"));
        help.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle(10);
        assertFalse(help.isShowing());
    }

    @Test
    public void quitAsksFirst() {
        start();
        menu.buttons[4].performClick();
        Host.idle(10);
        assertEquals("确认要退出华容道游戏吗?", shadowOf(menu.exitDialog).getMessage().toString());
        menu.exitDialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.idle(10);
        assertFalse(menu.exitDialog.isShowing());
        assertFalse(menu.isFinishing());

        // Back opens the same exit dialog; only its positive button finishes the activity.
        menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(menu.exitDialog.isShowing());
        menu.exitDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle(10);
        assertTrue(menu.isFinishing());
    }

    /** The button starts the activity with the level to open in the extra curlayoutid. */
    private void assertStarts(MenuButton button, Class<?> activity, int level) {
        button.performClick();
        Host.idle(10);
        // getNextStartedActivity takes the intent off the queue, so each call sees a newly started
        // activity.
        Intent started = shadowOf(menu).getNextStartedActivity();
        assertEquals(activity.getName(), started.getComponent().getClassName());
        assertEquals(level, started.getIntExtra("curlayoutid", -1));
    }

    @Test
    public void startOpensTheGameAtTheLastLevel() {
        // The stored last index 5 must reach the game as curlayoutid 5.
        Host.setInt("HuaRDLastIndex", 5);
        start();
        assertStarts(menu.buttons[2], HuaRDGameActivity.class, 5);
    }

    @Test
    public void layoutOpensTheEditor() {
        start();
        // Without a stored index, the editor is opened at level 0.
        assertStarts(menu.buttons[0], HuaRDSetLayoutActivity.class, 0);
    }
}
