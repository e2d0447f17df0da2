/*
 * Tests the Opus codec bindings and the UDP audio path with a synthetic 440 Hz tone. toneFrame
 * builds 20 ms PCM frames, and rms and zeroCrossings measure a decoded frame, so assertTone can
 * check level and pitch without comparing bytes from a lossy codec. The tests run ten frames
 * through encoder and decoder, check the error codes the codec returns outside its created life,
 * and send 25 frames from an AudioSender to an AudioReceiver on the loopback address while
 * recording what the player gets.
 */
package at.lineapp.lineapplib.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import at.lineapp.lineapplib.audio.codec.opus.OpusDecoder;
import at.lineapp.lineapplib.audio.codec.opus.OpusEncoder;
import at.lineapp.lineapplib.audio.soundcard.AudioPlayer;

import org.junit.Test;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class OpusCodecTest {

    static final int RATE = 48000;

    /** The n-th 20 ms mono frame of a 440 Hz tone, 16-bit little-endian: what AudioSender encodes. */
    static byte[] toneFrame(int n) {
        // 960 samples at 48000 Hz make 20 ms, and at two bytes each they fill 1920 bytes. The
        // phase uses the running index n*960+i, so consecutive frames join without a jump. The
        // amplitude 8000 stays well inside the 16-bit range.
        byte[] frame = new byte[1920];
        for (int i = 0; i < 960; i++) {
            int sample = (int) Math.round(8000 * Math.sin(2 * Math.PI * 440 * (n * 960 + i) / RATE));
            // The low byte goes first and the high byte second, which is little-endian order.
            frame[2 * i] = (byte) sample;
            frame[2 * i + 1] = (byte) (sample >> 8);
        }
        return frame;
    }

    static double rms(byte[] pcm) {
        double sum = 0;
        for (int i = 0; i + 1 < pcm.length; i += 2) {
            // Rebuilds a signed sample from two little-endian bytes; masking the low byte stops
            // its sign from spreading into the high bits.
            short sample = (short) ((pcm[i + 1] << 8) | (pcm[i] & 0xFF));
            sum += sample * (double) sample;
        }
        // Divides by the sample count, which is half the byte length; an empty array gives 0.0/0,
        // which is NaN.
        return Math.sqrt(sum / (pcm.length / 2));
    }

    static int zeroCrossings(byte[] pcm) {
        int crossings = 0;
        // Starts at 0, which counts as non-negative, so a first negative sample counts as a
        // crossing.
        short last = 0;
        for (int i = 0; i + 1 < pcm.length; i += 2) {
            short sample = (short) ((pcm[i + 1] << 8) | (pcm[i] & 0xFF));
            if ((sample < 0) != (last < 0)) {
                crossings++;
            }
            last = sample;
        }
        return crossings;
    }

    /** A tone of 440 Hz at the input's level: 17 or 18 crossings in 20 ms. */
    static void assertTone(byte[] pcm) {
        // A sine of amplitude 8000 has an rms of about 5657, so the accepted level runs from about
        // 3394 to 7920.
        double expected = rms(toneFrame(0));
        assertTrue("level " + rms(pcm), rms(pcm) > 0.6 * expected && rms(pcm) < 1.4 * expected);
        // A 440 Hz tone changes sign 880 times a second, which is 17.6 times per 20 ms; the
        // tolerance of 2 accepts 16 to 19 crossings.
        assertTrue("crossings " + zeroCrossings(pcm), Math.abs(zeroCrossings(pcm) - 17.6) <= 2);
    }

    @Test
    public void aToneFrameGoesThroughEncoderAndDecoderAsAudioReceiverCallsIt() {
        AudioConfig config = new AudioConfig();
        OpusEncoder encoder = new OpusEncoder(config.path());
        encoder.create(RATE, 1, config.mode().getValue());
        OpusDecoder decoder = new OpusDecoder(config.path());
        decoder.create(RATE, 1);

        byte[] pcm = null;
        // Only the last of the ten decoded frames is checked, after the codec has already seen
        // nine before it.
        for (int n = 0; n < 10; n++) {
            byte[] packet = new byte[1920];
            int length = encoder.encode(toneFrame(n), packet);
            assertTrue("encoded " + length, length > 0);
            // Only the first length bytes of the packet buffer hold the encoded payload.
            byte[] payload = java.util.Arrays.copyOf(packet, length);

            int samples = decoder.getNumberOfSamples(payload);
            assertEquals(960, samples);
            // Shifting left by one gives two bytes per 16-bit mono sample, which is 1920 here.
            pcm = new byte[samples << 1];
            assertEquals(960, decoder.decode(payload, pcm, samples, 0));
        }
        assertTone(pcm);
    }

    @Test
    public void theCodecRefusesCallsOutsideItsLife() {
        OpusDecoder decoder = new OpusDecoder(AudioConfig.libName);
        // Before create, decode returns -10; after create, a null output buffer returns -1.
        assertEquals(-10, decoder.decode(new byte[10], new byte[1920], 960, 0));
        decoder.create(RATE, 1);
        assertEquals(-1, decoder.decode(new byte[10], null, 960, 0));

        OpusEncoder encoder = new OpusEncoder(AudioConfig.libName);
        encoder.create(RATE, 1, AudioConfig.Mode.VOIP.getValue());
        encoder.destroy();
        // After destroy, encode returns the same -10 that an uncreated decoder gives.
        assertEquals(-10, encoder.encode(toneFrame(0), new byte[1920]));
    }

    @Test
    public void audioSenderReachesAConnectedAudioReceiverOverUdp() throws Exception {
        AudioConfig config = new AudioConfig();
        List<byte[]> played = new CopyOnWriteArrayList<>();
        // The stub player copies each frame it is given, so later writes into the same array
        // cannot change what was recorded. The copy-on-write list lets the receiver thread add
        // frames while the test thread reads them.
        AudioReceiver receiver = new AudioReceiver(new AudioPlayer(config) {
            @Override public void flush() { }
            @Override public void play(byte[] pcm) { played.add(pcm.clone()); }
            @Override public void onVolumeChanged(float volume) { }
        }, config);
        receiver.init();
        receiver.start();
        AudioSender sender = new AudioSender(config);
        sender.connect(new InetSocketAddress("127.0.0.1", receiver.getLocalPort()));
        try {
            for (int n = 0; n < 25; n++) {
                sender.send(n, toneFrame(n));
                // Sends the frames at their own 20 ms pace; the 200 ms wait afterwards leaves time
                // for the last packets to be played.
                Thread.sleep(20);
            }
            Thread.sleep(200);
        } finally {
            receiver.close();
        }
        receiver.join(2000);
        // Closing must end the receiver thread within the 2 s join.
        assertFalse("the receiver runs on after close", receiver.isAlive());
        // At least 10 of the 25 frames must have been played, which allows for frames lost or
        // missed at the start.
        assertTrue("frames played: " + played.size(), played.size() >= 10);
        assertTone(played.get(played.size() - 1));
    }
}
