/*
 * Launches the main screen, takes its service, and steps the shadow telephony call state through
 * ringing, off-hook and idle. It asserts that the microphone is off in both call states and on
 * again once the phone is idle.
 */
package at.lineapp.cast;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import at.lineapp.cast.activities.LineActivity;
import at.lineapp.cast.service.LineappMainService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhoneCallTest {

    @Test
    public void aCallTurnsTheMicrophoneOffAndIdleBackOn() {
        new CastHost().launch();
        LineappMainService service = LineActivity.getMainService();
        TelephonyManager phone = (TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE);
        // The microphone starts out on, so a later off reading can only come from the call state.
        assertTrue(service.isMicrophoneOn());

        // Each assertion follows the state change directly, with no looper step, so the service
        // must react within the change itself.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(service.isMicrophoneOn());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertFalse(service.isMicrophoneOn());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(service.isMicrophoneOn());
    }
}
