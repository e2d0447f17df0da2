/*
 * Captures PCM from a Java Sound target line and hands complete chunks to the inherited put.
 * initRecord opens the line from the current config(). onReset closes it and runs initRecord
 * again, so a config change takes effect on the next reset. readCallback is polled with a
 * caller-owned buffer. On Windows, while the recorder is not yet started, an hourly flush is
 * scheduled.
 */
package at.lineapp.lineapplib.audio.java;

import at.lineapp.lineapplib.audio.AudioConfig;
import at.lineapp.lineapplib.audio.soundcard.AudioRecorder;
import at.lineapp.lineapplib.events.AudioConfigChangedEvent;
import at.lineapp.lineapplib.utils.os.OS;
import at.lineapp.lineapplib.utils.threading.ThreadUtils;

import com.squareup.otto.Subscribe;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.TargetDataLine;

public class JavaAudioRecorder extends AudioRecorder {

  private TargetDataLine line;
  private javax.sound.sampled.AudioFormat format;

  public JavaAudioRecorder(AudioConfig initialConfig) {
    super(initialConfig);

  }

  @Override
  public int readCallback(byte[] bytes, float[] floats) {

    int read = 0;

    // Reading only when more than bytes.length bytes are waiting keeps line.read from blocking. If
    // fewer are waiting, the method returns 0.
    if (line.available() > bytes.length) {

      read = line.read(bytes, 0, bytes.length);

      // A short read is returned to the caller but not passed to put.
      if (read == bytes.length) {

        put(bytes.length, bytes);
      }
    }

    return read;
  }

  @Override
  public void flush() {
    if (line != null) {
      line.flush();
    }
  }



  @Override
  public void onReset() {

    if (line != null) {
      line.close();
    }

    initRecord();
  }

  @Override
  public void initRecord() {

    format = new javax.sound.sampled.AudioFormat(config().quality().sampleRate(), config().quality()
        .bitsPerSample(), config().channels().size(), true, false);

    try {

      line = AudioSystem.getTargetDataLine(format);
      line.open();
      line.start();

      // isStarted is inherited. The flush runs every 1000 * 60 * 60 = 3,600,000 ms, and any
      // exception it throws is ignored.
      if (OS.isWindows() && !isStarted) {

        ThreadUtils.runEvery(new Runnable() {

          @Override
          public void run() {
            try {
              flush();
            } catch (Exception e) {
              // ignore
            }
          }

        }, 1000 * 60 * 60 /* 60 mins */);
      }

    } catch (LineUnavailableException e) {
      // On failure, line keeps whatever value it had, possibly null or a line closed by onReset.
      e.printStackTrace();
    }

  }

  @Override
  @Subscribe
  public void onAudioConfigChanged(AudioConfigChangedEvent e) {
    super.onAudioConfigChanged(e);
  }

  public static Mixer.Info getMixerInfo() {
    // Returns the first mixer Java Sound lists. If no mixer is listed, this throws
    // ArrayIndexOutOfBoundsException.
    return AudioSystem.getMixerInfo()[0];
  }

}
