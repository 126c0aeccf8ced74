/*
 * Exercises the award callback the app registers with DianJinPlatform. An activation response with
 * code 7 adds its amount to the stored HuaRDBounds balance and shows it in a toast. Other codes
 * only show a toast, with 0 or ERROR in place of the amount, and leave the balance as it was.
 */
package valletor.game.dianjinofferwall;

import static org.junit.Assert.assertEquals;

import com.nd.dianjin.DianJinPlatform;
import com.nd.dianjin.listener.AppActivatedListener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AwardListenerTest {
    @Test
    public void anActivationRaisesTheBalanceAndOtherCodesLeaveIt() {
        ValleTorTest.launch();
        // The listener is read from the platform's static field, which the launch has set.
        AppActivatedListener award = ReflectionHelpers.getStaticField(DianJinPlatform.class, "listener");

        // the offer server can't be reached here: the report fails and the award stays
        award.onAppActivatedResponse(7, 5f);
        assertEquals("奖励M币:5.0", ShadowToast.getTextOfLatestToast());
        // 105 is the starting balance of 100 plus the 5 awarded.
        assertEquals(105, Host.getInt("HuaRDBounds", -1));

        // Codes 8 and 2 are traced only through their toasts; the balance check below shows
        // neither paid anything.
        award.onAppActivatedResponse(8, 3f);
        assertEquals("奖励M币:0", ShadowToast.getTextOfLatestToast());
        award.onAppActivatedResponse(2, 3f);
        assertEquals("奖励M币:ERROR", ShadowToast.getTextOfLatestToast());
        assertEquals(105, Host.getInt("HuaRDBounds", -1));
    }
}
