/*
 * Sends Wi-Fi network-state broadcasts to the running app and checks the main screen's Wi-Fi
 * label. The label must show the no-Wi-Fi text on a disconnect and the SSID again on a connect,
 * and it must stay unchanged once the screen has been destroyed.
 */
package at.lineapp.cast;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.widget.TextView;

import at.lineapp.cast.activities.LineActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class WifiChangeTest {

    /**
     * Builds a shadow NetworkInfo of Wi-Fi type, in the connected or disconnected state as asked,
     * and puts it into a network-state-changed intent. It broadcasts the intent, then runs the
     * looper so the receivers handle it before the caller asserts.
     */
    static void broadcast(boolean connected) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        Intent intent = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intent.putExtra(WifiManager.EXTRA_NETWORK_INFO, info);
        CastHost.app().sendBroadcast(intent);
        CastHost.loop(0);
    }

    @Test
    public void losingAndRegainingWifiUpdatesTheLabel() {
        // The SSID set here is what the label must show again after the connect broadcast.
        MainScreenTest.connectWifi("Stage WiFi");
        CastHost host = new CastHost();
        LineActivity screen = host.launch();
        TextView label = screen.findViewById(R.id.settings_wifi);

        broadcast(false);
        assertEquals(screen.getString(R.string.no_wifi_connected), label.getText().toString());

        broadcast(true);
        assertEquals("WiFi: Stage WiFi", label.getText().toString());

        // a closed screen hears no more
        host.screen.pause().stop().destroy();
        // After destroy, the screen's receiver must be gone, so the label keeps its last text.
        broadcast(false);
        assertEquals("WiFi: Stage WiFi", label.getText().toString());
    }
}
