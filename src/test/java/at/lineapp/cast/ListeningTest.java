/*
 * Starts one cast server, taps its line and checks the whole listening path. Both ends must reach
 * PERMANENT_ESTABLISHED and the server must report it. Audible audio must reach Robolectric's
 * AudioTrack, and the line must turn green with the incoming image.
 */
package at.lineapp.cast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;

import at.lineapp.cast.activities.LineActivity;
import at.lineapp.cast.ui.client.actions.BackgroundImageUiAction;
import at.lineapp.cast.utils.images.ImageHandler;
import at.lineapp.lineapplib.client.statemachine.ClientState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ListeningTest {

    @Test
    public void aTapAsksForAListenOnlyLineAndItsAudioPlays() throws Exception {
        AtomicInteger loudest = new AtomicInteger();
        // Records the loudest sample written to any AudioTrack in an atomic value, which the audio
        // threads update and the test thread reads.
        ShadowAudioTrack.addAudioDataListener((track, audio, format) -> {
            for (int i = 0; i + 1 < audio.length; i += 2) {
                // Reads 16-bit little-endian PCM: the low byte is masked and the high byte shifted
                // with its sign, so bytes 0x18, 0xFC give −1000, a magnitude of 1000.
                int sample = Math.abs((short) ((audio[i + 1] << 8) | (audio[i] & 0xFF)));
                loudest.accumulateAndGet(sample, Math::max);
            }
        });
        try (CastServers servers = new CastServers().start("Stage")) {
            LineActivity screen = new CastHost().launch();
            View line = CastHost.awaitLines(screen, 1).getChildAt(0);

            CastHost.tap(line.findViewById(R.id.grid_background));

            assertTrue(CastHost.loopUntil(() -> CastHost.client("Stage").getLocalState() == ClientState.PERMANENT_ESTABLISHED
                    && CastHost.client("Stage").getRemoteState() == ClientState.PERMANENT_ESTABLISHED, 20000));
            assertTrue(CastHost.loopUntil(() -> servers.printed("Stage:", "local=PERMANENT_ESTABLISHED"), 10000));
            // A threshold of more than 1000 separates real sound from silence.
            assertTrue("loudest sample played: " + loudest, CastHost.loopUntil(() -> loudest.get() > 1000, 10000));

            int green = screen.getColor(R.color.ptt_green);
            assertEquals(green, ((ColorDrawable) line.findViewById(R.id.grid_background).getBackground()).getColor());
            ImageView state = line.findViewById(R.id.grid_img_circle);
            // The state icon must be the same bitmap object cached under the incoming key, not a
            // copy.
            assertSame(ImageHandler.getImageHandler().get(BackgroundImageUiAction.PTT_INCOMING.getKey()),
                    ((BitmapDrawable) state.getDrawable()).getBitmap());
        }
    }
}
