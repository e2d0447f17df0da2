/*
 * Checks how a line reacts when its cast server goes silent and then comes back, by reading the
 * colour of the first grid line's background. The first test stops the only server, waits for the
 * client to be disabled and the line to turn grey, then restarts the server and waits for pairing
 * and the idle colour. The second test queues two async loads into one ImageView and expects the
 * later key's bitmap to be the one shown.
 */
package at.lineapp.cast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import at.lineapp.cast.activities.LineActivity;
import at.lineapp.cast.ui.client.actions.BackgroundImageUiAction;
import at.lineapp.cast.ui.client.grid.GridAdapter;
import at.lineapp.cast.utils.images.ImageHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServerGoneTest {

    /**
     * Reads only the first child, which fits these tests with a single server; the cast throws if
     * the background is not a plain colour drawable.
     */
    static int background(GridView grid) {
        View line = grid.getChildAt(0);
        return ((ColorDrawable) line.findViewById(R.id.grid_background).getBackground()).getColor();
    }

    @Test
    public void aSilentServerShowsDisabledAndComesBack() throws Exception {
        try (CastServers servers = new CastServers().start("Stage")) {
            LineActivity screen = new CastHost().launch();
            GridView grid = CastHost.awaitLines(screen, 1);
            int idle = screen.getColor(R.color.idle_blue);
            int disabled = screen.getColor(R.color.light_gray);
            // Waits for the idle colour first, so the later grey reading can only be caused by the
            // stop.
            assertTrue(CastHost.loopUntil(() -> background(grid) == idle, 5000));

            // Stops server index 0, which is the only one started.
            servers.stop(0);
            // Noticing that the server has gone silent takes time, hence the 15 s limit.
            assertTrue(CastHost.loopUntil(() -> CastHost.client("Stage").isDisabled(), 15000));
            assertTrue(CastHost.loopUntil(() -> background(grid) == disabled, 5000));
            // with every line disabled, selecting a line stops instead of searching on
            ((GridAdapter) grid.getAdapter()).selectLine(GridAdapter.SelectedMode.NEXT);

            // Restarts a server under the same name; the 30 s limit covers finding it again and
            // pairing.
            servers.start("Stage");
            assertTrue(CastHost.loopUntil(() -> !CastHost.client("Stage").isDisabled()
                    && CastHost.client("Stage").isPairedAndActive(), 30000));
            assertTrue(CastHost.loopUntil(() -> background(grid) == idle, 5000));
            // There is still one grid child after the return, so the client came back as the same
            // line and not as a second one.
            assertEquals(1, grid.getChildCount());
        }
    }

    @Test
    public void aStateIconAskedForWhileAnotherLoadsReplacesIt() {
        ImageHandler images = ImageHandler.getImageHandler(CastHost.app());
        ImageView icon = new ImageView(CastHost.app());
        String incoming = BackgroundImageUiAction.PTT_INCOMING.getKey();

        images.setImageAsync(BackgroundImageUiAction.PERMA.getKey(), BackgroundImageUiAction.PERMA.getValue(), icon);
        images.setImageAsync(incoming, BackgroundImageUiAction.PTT_INCOMING.getValue(), icon);

        // Waits until the cache holds the incoming icon, then requires that exact bitmap instance
        // in the view, so the earlier request must not overwrite it.
        assertTrue(CastHost.loopUntil(() -> images.containsKey(incoming), 5000));
        assertSame(images.get(incoming), ((BitmapDrawable) icon.getDrawable()).getBitmap());
    }
}
