/*
 * Plays PCM through a Java Sound source line opened in the constructor with signed little-endian
 * samples. The sample rate, bit depth and channel count come from the config. Chunks passed to
 * play are written only when the line has more free space than the configured buffer size. Volume
 * is applied through the line's master gain control when the line offers one.
 */
package at.lineapp.lineapplib.audio.java;

import at.lineapp.lineapplib.audio.AudioConfig;
import at.lineapp.lineapplib.audio.soundcard.AudioPlayer;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

public class JavaAudioPlayer extends AudioPlayer {

  private int bufferSize;
  private SourceDataLine line;
  private AudioFormat format;

  private FloatControl gainControl;
  
  @Override
  public void onVolumeChanged(float value) {
    
    if (gainControl == null) {
      return;
    }
    
    if (gainControl != null) {
      
      // Maps value linearly onto the control's range. For example, with min -80 and max 6 the
      // range is 86, and a value of 0.5 gives 43 - 80 = -37. FloatControl.setValue throws
      // IllegalArgumentException for a result outside that range.
      float range = gainControl.getMaximum() - gainControl.getMinimum();
      
      gainControl.setValue(range * value + gainControl.getMinimum());
      
    }
    
    
  }

  public JavaAudioPlayer(AudioConfig audioConfig) {
    super(audioConfig);

    format = new AudioFormat(audioConfig.quality().sampleRate(),
        audioConfig.quality().bitsPerSample(), audioConfig.channels().size(), true, false);

    try {
      bufferSize = audioConfig.bufferSize();

      // If opening fails, the stack trace is printed and line is left as it was, which is null if
      // getSourceDataLine itself threw.
      line = AudioSystem.getSourceDataLine(format);
      line.open();
      line.start();
      
      if (line.isControlSupported(FloatControl.Type.MASTER_GAIN)) {
        gainControl = (FloatControl) line.getControl(FloatControl.Type.MASTER_GAIN);
      }
      
    } catch (LineUnavailableException e) {
      e.printStackTrace();
    }


  }

  @Override
  public void flush() {
    line.flush();
  }

  @Override
  public void play(byte[] bytes) {

    // The chunk is written only when free space exceeds bufferSize. Otherwise it is dropped rather
    // than waited for. For example, with bufferSize 4096 and 3000 bytes free, nothing is written.
    if (line.available() > bufferSize) {

      line.write(bytes, 0, bytes.length);
    }

  }
}
