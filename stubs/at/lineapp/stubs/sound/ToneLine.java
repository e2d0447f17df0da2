// Stand-in sound card device (see StandInMixerProvider): the capture line. It yields a steady
// 440 Hz tone in its format, as fast as a real device would: one second of frames per second.
package at.lineapp.stubs.sound;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.TargetDataLine;

class ToneLine extends StandInLine implements TargetDataLine {

    static final double FREQUENCY = 440.0;
    static final double AMPLITUDE = 8000.0;

    private long startNanos;

    ToneLine(AudioFormat format) {
        super(format);
    }

    @Override
    public synchronized void start() {
        if (!running) {
            startNanos = System.nanoTime() - (long) (frames * 1e9 / format.getFrameRate());
        }
        super.start();
    }

    /** Frames the device has captured since start; what no one read for a second is lost. */
    private synchronized long pendingFrames() {
        long captured = (long) ((System.nanoTime() - startNanos) * (double) format.getFrameRate() / 1e9);
        long maxFrames = bufferSize / format.getFrameSize();
        if (captured - frames > maxFrames) {
            frames = captured - maxFrames;
        }
        return captured - frames;
    }

    @Override
    public int available() {
        if (!running) {
            return 0;
        }
        long pending = pendingFrames();
        if (pending < format.getFrameRate() / 100) {
            // less than 10 ms is ready: wait a moment, as a device's period would, so a
            // reader that polls does not spin
            pause(2);
            pending = pendingFrames();
        }
        return (int) pending * format.getFrameSize();
    }

    @Override
    public int read(byte[] buffer, int offset, int length) {
        int frameSize = format.getFrameSize();
        // A length that is not whole frames is rounded down here, where Java Sound throws
        // IllegalArgumentException.
        int count = length / frameSize;
        while (running && pendingFrames() < count) {
            pause(1);
        }
        if (!running) {
            return 0;
        }
        synchronized (this) {
            int channels = format.getChannels();
            for (int i = 0; i < count; i++) {
                double t = (frames + i) / (double) format.getFrameRate();
                int sample = (int) Math.round(AMPLITUDE * Math.sin(2 * Math.PI * FREQUENCY * t));
                for (int c = 0; c < channels; c++) {
                    int at = offset + i * frameSize + c * 2;
                    if (format.isBigEndian()) {
                        buffer[at] = (byte) (sample >> 8);
                        buffer[at + 1] = (byte) sample;
                    } else {
                        buffer[at] = (byte) sample;
                        buffer[at + 1] = (byte) (sample >> 8);
                    }
                }
            }
            frames += count;
        }
        return count * frameSize;
    }

    @Override
    public synchronized void flush() {
        frames += pendingFrames();
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
