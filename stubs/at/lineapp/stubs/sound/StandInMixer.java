// Stand-in sound card device (see StandInMixerProvider): one tone capture line type and one
// playback line type, any PCM 16-bit format.
package at.lineapp.stubs.sound;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;

public class StandInMixer extends PlainLine implements Mixer {

    private static final AudioFormat[] formats = {
        new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, AudioSystem.NOT_SPECIFIED, 16,
                AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, false)
    };
    private static final Line.Info captureInfo = new DataLine.Info(TargetDataLine.class, formats, 0,
            AudioSystem.NOT_SPECIFIED);
    private static final Line.Info playbackInfo = new DataLine.Info(SourceDataLine.class, formats, 0,
            AudioSystem.NOT_SPECIFIED);

    private final Mixer.Info info = new Mixer.Info("Stand-in sound card", "stubs",
            "tone capture, silent playback", "1.0") {
    };

    @Override
    public Mixer.Info getMixerInfo() {
        return info;
    }

    @Override
    public Line.Info[] getSourceLineInfo() {
        return new Line.Info[] {playbackInfo};
    }

    @Override
    public Line.Info[] getTargetLineInfo() {
        return new Line.Info[] {captureInfo};
    }

    @Override
    public Line.Info[] getSourceLineInfo(Line.Info wanted) {
        return wanted.matches(playbackInfo) ? getSourceLineInfo() : new Line.Info[0];
    }

    @Override
    public Line.Info[] getTargetLineInfo(Line.Info wanted) {
        return wanted.matches(captureInfo) ? getTargetLineInfo() : new Line.Info[0];
    }

    @Override
    public boolean isLineSupported(Line.Info wanted) {
        return wanted.matches(captureInfo) || wanted.matches(playbackInfo);
    }

    @Override
    public Line getLine(Line.Info wanted) throws LineUnavailableException {
        AudioFormat format = formatOf(wanted);
        if (wanted.matches(captureInfo)) {
            return new ToneLine(format);
        }
        if (wanted.matches(playbackInfo)) {
            return new SinkLine(format);
        }
        throw new IllegalArgumentException("not supported: " + wanted);
    }

    private static AudioFormat formatOf(Line.Info wanted) {
        if (wanted instanceof DataLine.Info && ((DataLine.Info) wanted).getFormats().length > 0) {
            return ((DataLine.Info) wanted).getFormats()[0];
        }
        return new AudioFormat(48000, 16, 1, true, false);
    }

    @Override
    public int getMaxLines(Line.Info wanted) {
        return isLineSupported(wanted) ? AudioSystem.NOT_SPECIFIED : 0;
    }

    /**
     * Always empty here, even while lines got from this mixer are open, whereas a Java Sound mixer
     * lists its open lines.
     */
    @Override
    public Line[] getSourceLines() {
        return new Line[0];
    }

    @Override
    public Line[] getTargetLines() {
        return new Line[0];
    }

    @Override
    public void synchronize(Line[] lines, boolean maintainSync) {
        throw new IllegalArgumentException("no synchronization");
    }

    @Override
    public void unsynchronize(Line[] lines) {
    }

    @Override
    public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
        return false;
    }

    @Override
    public Line.Info getLineInfo() {
        return new Line.Info(Mixer.class);
    }

    /**
     * Opening and closing do nothing and isOpen stays true, unlike a Java Sound mixer, which is
     * closed until opened.
     */
    @Override
    public void open() {
    }

    @Override
    public void close() {
    }

    @Override
    public boolean isOpen() {
        return true;
    }
}
