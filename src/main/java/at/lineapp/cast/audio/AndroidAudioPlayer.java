/*
 * Plays 16-bit little-endian mono PCM through an Android AudioTrack in streaming mode. Each buffer
 * is first scaled in place by the last volume passed to onVolumeChanged. The track is created and
 * started in the constructor, so play can write at once.
 */
package at.lineapp.cast.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import at.lineapp.lineapplib.audio.AudioConfig;
import at.lineapp.lineapplib.audio.soundcard.AudioPlayer;

public class AndroidAudioPlayer extends AudioPlayer {

    private AudioTrack play;

    /**
     * Gain applied to every sample; it stays 0 until onVolumeChanged is called, so buffers played
     * before that come out silent.
     */
    private float level;

    public AndroidAudioPlayer(AudioConfig config) {
        super(config);

        // Create a new AudioTrack instance
        play = new AudioTrack(
                AudioManager.STREAM_MUSIC,
                config.quality().sampleRate(),
                AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT,
                config.bufferSize(),
                AudioTrack.MODE_STREAM);

        // Starting the track here lets later streaming writes sound as soon as they arrive.
        play.play();
    }

    /**
     * Scales each sample by level and clamps it to the 16-bit range, returning whether any sample
     * was clamped; for example 20000 at level 2.0 gives 40000, which becomes 32767.
     */
    private static boolean amplifyVolume(byte[] pcm, float level) {
        boolean clipping = false;

        // Steps two bytes per sample, so the array must have even length because each step also
        // reads pcm[x + 1].
        for (int x = 0; x < pcm.length; x += 2) {
            // little endian
            short res = (short) ((short) (pcm[x + 1] & 0xFF) << 8 | (short) (pcm[x] & 0xFF));
            float tmp = res * level;

            if (tmp > 32767) {
                clipping = true;
                tmp = 32767;
            } else if (tmp < -32768) {
                clipping = true;
                tmp = -32768;
            }

            res = (short) tmp;

            // writing back as little endian
            pcm[x] = (byte) res;
            pcm[x + 1] = (byte) (res >> 8);
        }

        return clipping;
    }

    @Override
    public void onVolumeChanged(float volume) {
        level = volume;
    }

    @Override
    public void play(byte[] bytes) {
        // The buffer is scaled in place, so after this call the caller's array holds the adjusted
        // samples.
        amplifyVolume(bytes, level);
        play.write(bytes, 0, bytes.length);
    }

    @Override
    public void flush() {
        // do nothing
    }
}
