/*
 * Starts two cast server processes named Stage and Hall. The launched screen's grid must show
 * exactly one line for each, and the empty-state notice must be hidden.
 */
package at.lineapp.cast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import at.lineapp.cast.activities.LineActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DiscoveryTest {

    /**
     * Collects the name text of each child currently in the grid, so it sees only lines the grid
     * has laid out.
     */
    static List<String> lineNames(LineActivity screen) {
        GridView grid = screen.findViewById(R.id.grid_lineGridView);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView name = grid.getChildAt(i).findViewById(R.id.grid_tv_name);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    @Test
    public void eachPairedCastServerAppearsAsALine() throws Exception {
        try (CastServers servers = new CastServers().start("Stage").start("Hall")) {
            LineActivity screen = new CastHost().launch();

            assertTrue("lines: " + lineNames(screen),
                    CastHost.loopUntil(() -> lineNames(screen).size() == 2, 30000));
            assertTrue(lineNames(screen).containsAll(List.of("Stage", "Hall")));
            // The notice must be GONE, not just invisible, once lines exist.
            assertEquals(View.GONE, screen.findViewById(R.id.no_streams_available).getVisibility());
        }
    }
}
