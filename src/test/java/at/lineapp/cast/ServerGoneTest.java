package at.lineapp.cast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.GridView;

import at.lineapp.cast.activities.LineActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServerGoneTest {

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
            assertTrue(CastHost.loopUntil(() -> background(grid) == idle, 5000));

            servers.stop(0);
            assertTrue(CastHost.loopUntil(() -> CastHost.client("Stage").isDisabled(), 15000));
            assertTrue(CastHost.loopUntil(() -> background(grid) == disabled, 5000));

            servers.start("Stage");
            assertTrue(CastHost.loopUntil(() -> !CastHost.client("Stage").isDisabled()
                    && CastHost.client("Stage").isPairedAndActive(), 30000));
            assertTrue(CastHost.loopUntil(() -> background(grid) == idle, 5000));
            assertEquals(1, grid.getChildCount());
        }
    }
}
