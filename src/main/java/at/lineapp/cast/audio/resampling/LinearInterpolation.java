package at.lineapp.cast.audio.resampling;

/**
 * Resamples 16-bit samples by linear interpolation between neighbouring values
 *
 */
public class LinearInterpolation {

    private LinearInterpolation() {
    }

    /**
     * Returns the same array, not a copy, when the rates match. An empty input makes newSize 0,
     * giving an empty result.
     */
    public static short[] interpolate(int fromSamplingRate, int toSamplingRate, short[] original) {
        if (fromSamplingRate == toSamplingRate) {
            return original;
        }

        // calculate how many samples we need
        final int newSize = Math.round((float) original.length / fromSamplingRate * toSamplingRate);

        // calculate the delta by normalizing both into 1
        final float multiplier = (float) newSize / original.length;

        // create and allocate new buffer
        short[] result = new short[newSize];

        for (int x = 0; x < result.length; x++) {
            // current position on the float scale
            final float currentFloatPosition = (x / multiplier);

            // the nearest source samples
            final int nearestLeftSource = (int) currentFloatPosition;
            // The last positions have no right neighbour. Clamping makes the slope 0 there, so the
            // last source sample is repeated.
            int nearestRightSource = nearestLeftSource + 1;

            // limit the upper samples on the length of the input
            if (nearestRightSource >= original.length) {
                nearestRightSource = original.length - 1;
            }

            // get the slope between the left and the right sample
            final float slope = original[nearestRightSource]
                    - original[nearestLeftSource];
            // get the current delta between both
            final float positionFromLeft = currentFloatPosition
                    - nearestLeftSource;

            // normalize the sample between both original samples and set the
            // output to the result
            result[x] = (short) (slope * positionFromLeft + original[nearestLeftSource]);
        }

        // return the new buffer
        return result;
    }
}
