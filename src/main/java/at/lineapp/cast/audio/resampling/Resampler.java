/*
 * Converts 16-bit little-endian PCM from one sample rate to another. Bytes become shorts, each
 * channel is resampled with LinearInterpolation, and the result is packed back into little-endian
 * bytes, interleaving left and right for stereo.
 */
package at.lineapp.cast.audio.resampling;

public class Resampler {

    /**
     * Returns null for any channel count other than 1 or 2; a trailing odd byte is dropped by
     * buffer.length / 2.
     */
    public byte[] reSample(byte[] buffer, int channels, int sampleRate, int sampleRate2) {
        // check for our supported channels
        if (channels < 1 || channels > 2) {
            return null;
        }

        // reassemble the data from byte[] to short[]
        short[] orig = new short[buffer.length / 2];
        for (int x = 0; x < orig.length; x++) {
            // The high byte keeps its sign while the low byte is masked, so bytes 0x00, 0x80 give
            // -32768.
            orig[x] = (short) ((buffer[x * 2 + 1] << 8) | buffer[x * 2] & 0xff);
        }

        if (channels == 1) {
            short[] ptr = LinearInterpolation.interpolate(sampleRate, sampleRate2, orig);

            byte[] data = new byte[ptr.length * 2];
            for (int x = 0; x < ptr.length; x++) {
                data[x * 2] = (byte) (ptr[x] & 0xff);
                data[x * 2 + 1] = (byte) ((ptr[x] >> 8) & 0xff);
            }

            return data;
        }

        // split the orig in 2: L and R from L+R
        short[] left = new short[orig.length / 2];
        // Stereo samples alternate left then right; an odd trailing sample is dropped.
        short[] right = new short[orig.length / 2];
        for (int x = 0; x < left.length; x++) {
            left[x] = orig[x * 2];
            right[x] = orig[x * 2 + 1];
        }

        // each channel gets its own array
        short[] t1 = LinearInterpolation.interpolate(sampleRate, sampleRate2,
                left);
        short[] t2 = LinearInterpolation.interpolate(sampleRate, sampleRate2,
                right);

        // Four bytes per frame: left low, left high, right low, right high. Both channels start
        // with the same length, so t1 and t2 come out the same length.
        byte[] data = new byte[t1.length * 4];
        for (int x = 0; x < t1.length; x++) {
            data[x * 4] = (byte) (t1[x] & 0xff);
            data[x * 4 + 1] = (byte) ((t1[x] >> 8) & 0xff);
            data[x * 4 + 2] = (byte) (t2[x] & 0xff);
            data[x * 4 + 3] = (byte) ((t2[x] >> 8) & 0xff);
        }

        return data;
    }

}
