// Stand-in sound card device (see StandInMixerProvider): the playback line. It takes what is
// written and counts it; nothing is heard, as there is no speaker.
package at.lineapp.stubs.sound;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.SourceDataLine;

class SinkLine extends StandInLine implements SourceDataLine {

    SinkLine(AudioFormat format) {
        super(format);
    }

    @Override
    public int available() {
        return bufferSize;
    }

    /**
     * Never blocks, unlike Java Sound, whose write waits for buffer room.
     */
    @Override
    public synchronized int write(byte[] buffer, int offset, int length) {
        int count = length / format.getFrameSize();
        frames += count;
        return count * format.getFrameSize();
    }

    @Override
    public void flush() {
    }
}
