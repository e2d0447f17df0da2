package at.lineapp.cast.audio;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import at.lineapp.lineapplib.audio.AudioManager;

/**
 * Turns the microphone off while a call rings or is held, and back on once the phone is idle.
 */
public class CustomPhoneStateListener extends PhoneStateListener {

    private final AudioManager audioManager;

    public CustomPhoneStateListener(AudioManager audioManager) {
        this.audioManager = audioManager;
    }

    @Override
    public void onCallStateChanged(int state, String phoneNumber) {
        // With no audio manager, call state changes are ignored.
        if (audioManager != null) {
            // Only CALL_STATE_IDLE passes true; ringing and offhook both switch the microphone
            // off.
            audioManager.toggleMicrophone(state == TelephonyManager.CALL_STATE_IDLE);
        }
    }
}
