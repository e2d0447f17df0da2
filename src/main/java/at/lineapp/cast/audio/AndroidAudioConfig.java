/*
 * Fixes the audio configuration to VOIP mode, high quality and mono channel.
 */
package at.lineapp.cast.audio;

import at.lineapp.lineapplib.audio.AudioConfig;

public class AndroidAudioConfig extends AudioConfig {

    public AndroidAudioConfig() {
        super(Mode.VOIP, Quality.HIGH, Channel.MONO, libName);
    }

}
