// Stand-in sound card device (see StandInMixerProvider): what its capture and playback lines
// share. Positions count frames since the line was started.
package at.lineapp.stubs.sound;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;

abstract class StandInLine extends PlainLine implements DataLine {

    protected final AudioFormat format;
    /** Bytes the line holds at most: one second. */
    protected final int bufferSize;
    protected volatile boolean open;
    protected volatile boolean running;
    protected long frames;

    StandInLine(AudioFormat format) {
        this.format = format;
        this.bufferSize = (int) format.getFrameRate() * format.getFrameSize();
    }

    @Override
    public void open() {
        open = true;
    }

    /** The format was chosen when the line was got. */
    public void open(AudioFormat format) {
        open();
    }

    /**
     * Ignores the requested size, unlike Java Sound lines, which ask for a buffer of about that
     * size; here it stays one second.
     */
    public void open(AudioFormat format, int bufferSize) {
        open();
    }

    @Override
    public void close() {
        stop();
        open = false;
    }

    @Override
    public boolean isOpen() {
        return open;
    }

    @Override
    public void start() {
        running = true;
    }

    @Override
    public void stop() {
        running = false;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public boolean isActive() {
        return running;
    }

    /**
     * Returns at once, whereas Java Sound's drain blocks until queued data has played.
     */
    @Override
    public void drain() {
    }

    @Override
    public AudioFormat getFormat() {
        return format;
    }

    @Override
    public int getBufferSize() {
        return bufferSize;
    }

    @Override
    public int getFramePosition() {
        return (int) frames;
    }

    @Override
    public long getLongFramePosition() {
        return frames;
    }

    @Override
    public long getMicrosecondPosition() {
        return (long) (frames * 1000000L / format.getFrameRate());
    }

    @Override
    public float getLevel() {
        return AudioSystem.NOT_SPECIFIED;
    }

    @Override
    public Line.Info getLineInfo() {
        return new DataLine.Info(getClass().getInterfaces()[0], format);
    }
}
