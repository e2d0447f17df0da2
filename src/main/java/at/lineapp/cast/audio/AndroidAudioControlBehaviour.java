/*
 * Audio control behaviour whose enableSendingAudio answers true on every call.
 */
package at.lineapp.cast.audio;

import at.lineapp.lineapplib.audio.behaviours.AudioControlBehaviour;

public class AndroidAudioControlBehaviour extends AudioControlBehaviour {

    @Override
    public boolean enableSendingAudio() {
        return true;
    }

}
