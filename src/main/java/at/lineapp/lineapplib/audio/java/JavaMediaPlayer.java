/*
 * Builds the Java Sound media player by passing the superclass a recorder made from the same
 * config, the player class, and the sending behaviour.
 */
package at.lineapp.lineapplib.audio.java;

import at.lineapp.lineapplib.audio.AudioConfig;
import at.lineapp.lineapplib.audio.MediaPlayer;
import at.lineapp.lineapplib.audio.behaviours.AudioControlBehaviour;

public class JavaMediaPlayer extends MediaPlayer {

  public JavaMediaPlayer(AudioConfig audioOptions, AudioControlBehaviour audioControlDirective) {
    super(audioOptions, new JavaAudioRecorder(audioOptions), audioControlDirective,
        JavaAudioPlayer.class);

  }

}
