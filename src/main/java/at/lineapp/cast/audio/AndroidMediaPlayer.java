/*
 * Builds the media player from the given config and behaviour, pairing a new AndroidAudioRecorder
 * on that config with AndroidAudioPlayer as the player class.
 */
package at.lineapp.cast.audio;

import at.lineapp.lineapplib.audio.AudioConfig;
import at.lineapp.lineapplib.audio.MediaPlayer;
import at.lineapp.lineapplib.audio.behaviours.AudioControlBehaviour;

public class AndroidMediaPlayer extends MediaPlayer {

    public AndroidMediaPlayer(AudioConfig config, AudioControlBehaviour behaviour) {
        super(config, new AndroidAudioRecorder(config), behaviour, AndroidAudioPlayer.class);
    }

}
