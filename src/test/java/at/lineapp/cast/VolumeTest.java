/*
 * Moves a line's volume bar with key events, then checks the volume on the live audio line and the
 * volume stored for the client. It then builds a fresh client for the same server and checks that
 * resurrecting it restores the stored volume and makes it active.
 */
package at.lineapp.cast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.SeekBar;

import at.lineapp.cast.activities.LineActivity;
import at.lineapp.lineapplib.client.Client;
import at.lineapp.lineapplib.client.cast.CastClient;
import at.lineapp.lineapplib.client.statemachine.NetworkState;
import at.lineapp.lineapplib.service.ConnectionManager;
import at.lineapp.lineapplib.service.udp.UdpDatagramSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VolumeTest {

    /** The user moves the bar to the given progress, with the keys. */
    static void userMoves(SeekBar bar, int progress) {
        // Uses minus to move down and plus otherwise. Setting the key increment to the distance
        // makes one press land exactly on the target: from 100 to 50, the increment is 50 and one
        // minus press reaches 50. An equal target gives an increment of 0, so nothing moves.
        int key = progress < bar.getProgress() ? KeyEvent.KEYCODE_MINUS : KeyEvent.KEYCODE_PLUS;
        bar.setKeyProgressIncrement(Math.abs(progress - bar.getProgress()));
        bar.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
    }

    @Test
    public void theVolumeBarSetsAndPersistsTheVolumeThatAReturningClientGetsBack() throws Exception {
        try (CastServers servers = new CastServers().start("Stage")) {
            GridView grid = CastHost.awaitLines(new CastHost().launch(), 1);
            Client client = CastHost.client("Stage");

            SeekBar bar = grid.getChildAt(0).findViewById(R.id.grid_volumeSeekBar);
            userMoves(bar, 50);

            assertEquals(50, bar.getProgress());
            // The expected gain for progress 50 is 0.25, both on the live audio line and, two
            // lines below, in the stored client record.
            assertEquals(0.25f, client.getAudioLine().getVolume(), 1e-6);
            ConnectionManager manager = LineActivity.getMainService().getManager();
            assertEquals(0.25f, manager.getClientManager().getClientDao().getClient(client.getUUID()).getVolume(), 1e-6);

            // the same server seen again, as a new client with a new audio line
            CastClient again = new CastClient(new UdpDatagramSocket(0), manager, client.getUUID(),
                    client.getRemoteAddress());
            again.setAudioLine(manager.getAudioManager().openNewLine());
            // A newly opened line starts at full gain 1, so the 0.25 after resurrect can only come
            // from the stored record.
            assertEquals(1f, again.getAudioLine().getVolume(), 1e-6);

            again.resurrect();

            assertEquals(0.25f, again.getAudioLine().getVolume(), 1e-6);
            // Resurrect must also bring the network state to active.
            assertEquals(NetworkState.State.ACTIVE, again.getNetworkState().getState());
        }
    }
}
