package at.lineapp.cast;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import at.lineapp.cast.activities.LineActivity;
import at.lineapp.cast.service.LineappMainService;
import at.lineapp.lineapplib.client.Client;
import at.lineapp.lineapplib.client.statemachine.ClientState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PermanentLimitTest {

    static Client client(String name) {
        return LineappMainService.getClientProvider().getAllClients().stream()
                .filter(c -> name.equals(c.getName())).findFirst().orElse(null);
    }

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
            LineActivity screen = new CastHost().launch();
            GridView grid = screen.findViewById(R.id.grid_lineGridView);
            assertTrue(CastHost.loopUntil(() -> grid.getChildCount() == 2, 30000));

            ListeningTest.tap(line(grid, "Stage"));
            assertTrue(CastHost.loopUntil(() -> client("Stage").getLocaleState() == ClientState.PERMANENT_ESTABLISHED, 20000));

            ListeningTest.tap(line(grid, "Hall"));
            assertTrue(CastHost.loopUntil(() -> client("Hall").getLocaleState() == ClientState.PERMANENT_ESTABLISHED, 20000));
            assertTrue("Stage: " + client("Stage").getLocaleState(),
                    client("Stage").getLocaleState() != ClientState.PERMANENT_ESTABLISHED);
        }
    }
}
