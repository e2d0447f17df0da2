/*
 * Starts two cast servers and waits until their two lines are on the grid. It then taps one line
 * after the other into a permanent connection and asserts that the second permanent connection
 * leaves the first one no longer established.
 */
package at.lineapp.cast;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import at.lineapp.lineapplib.client.statemachine.ClientState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PermanentLimitTest {

    /**
     * Looks through the laid-out grid children for the one whose name text equals the given name
     * and returns its background view, which is the tap target. It returns null when no child
     * matches, so the name must belong to a visible child.
     */
    static View line(GridView grid, String name) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            View line = grid.getChildAt(i);
            if (name.contentEquals(((TextView) line.findViewById(R.id.grid_tv_name)).getText())) {
                return line.findViewById(R.id.grid_background);
            }
        }
        return null;
    }

    @Test
    public void atThePermanentLimitATapFirstDeniesThePermanentLine() throws Exception {
        try (CastServers servers = new CastServers().start("Stage").start("Hall")) {
            GridView grid = CastHost.awaitLines(new CastHost().launch(), 2);

            CastHost.tap(line(grid, "Stage"));
            // Allows up to 20 s for the Stage client to reach the permanent state before the
            // second line is tapped.
            assertTrue(CastHost.loopUntil(() -> CastHost.client("Stage").getLocalState() == ClientState.PERMANENT_ESTABLISHED, 20000));

            CastHost.tap(line(grid, "Hall"));
            assertTrue(CastHost.loopUntil(() -> CastHost.client("Hall").getLocalState() == ClientState.PERMANENT_ESTABLISHED, 20000));
            // The state is put into the failure message, so a failure shows which state Stage
            // ended in.
            assertTrue("Stage: " + CastHost.client("Stage").getLocalState(),
                    CastHost.client("Stage").getLocalState() != ClientState.PERMANENT_ESTABLISHED);
        }
    }
}
