/*
 * Recorder whose methods all do nothing. readCallback returns 0 and leaves the buffer and rms
 * arrays untouched.
 */
package at.lineapp.cast.audio;

import at.lineapp.lineapplib.audio.AudioConfig;
import at.lineapp.lineapplib.audio.soundcard.AudioRecorder;

public class AndroidAudioRecorder extends AudioRecorder {

    public AndroidAudioRecorder(AudioConfig audioConfig) {
        super(audioConfig);

    }

    @Override
    public void initRecord() {

    }

    @Override
    public int readCallback(byte[] buffer, float[] rms) {

        return 0;
    }

    @Override
    public void flush() {

    }

    @Override
    public void onReset() {

    }
}
