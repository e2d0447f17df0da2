/*
 * Robolectric tests of the main screen that launch the activity through CastHost, run the looper
 * and then assert on the bound service, its connection manager, the Wi-Fi label and the grid
 * views. connectWifi installs a shadow Wi-Fi connection and must run before launch, because the
 * screen reads the label as it starts; WifiChangeTest reuses it. The booking test starts the
 * booking request with the screen's own request code, feeds a result back through the shadow
 * activity, and expects the lines grid to be shown again.
 */
package at.lineapp.cast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.TextView;

import at.lineapp.cast.activities.LineActivity;
import at.lineapp.cast.service.LineappMainService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Sets the SSID that the shadowed WifiManager reports as its current connection. The screen
     * shows it as "WiFi: " followed by this name, as the first test asserts.
     */
    static void connectWifi(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        WifiManager wifi = (WifiManager) CastHost.app().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(info);
    }

    @Test
    public void withoutCastServerTheServiceRunsAndNoStreamsShows() {
        connectWifi("Stage WiFi");
        CastHost host = new CastHost();
        LineActivity screen = host.launch();
        // Runs the main looper for 1500 ms so the service can bind and its manager can start
        // before anything is asserted.
        CastHost.loop(1500);

        assertNotNull(LineActivity.getMainService());
        assertTrue(LineActivity.getMainService().getManager().isRunning());
        assertNotNull(LineappMainService.getClientProvider());
        assertEquals("WiFi: Stage WiFi", ((TextView) screen.findViewById(R.id.settings_wifi)).getText().toString());
        // No cast server is running, so no line is found and the no-streams view is expected to be
        // visible.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_streams_available).getVisibility());
    }

    @Test
    public void aBindBeforeAnyStartGetsTheService() {
        // The service is created but never started, so binding is its first entry point; the
        // binder must still return this same instance.
        LineappMainService service = Robolectric.buildService(LineappMainService.class).create().get();

        LineappMainService.LocalBinder binder = (LineappMainService.LocalBinder) service.onBind(new Intent());

        assertSame(service, binder.getService());
    }

    @Test
    public void returningFromBookingShowsTheLinesAgain() {
        LineActivity screen = new CastHost().launch();
        View lines = screen.findViewById(R.id.grid_lineGridView);
        Intent booking = new Intent("at.lineapp.cast.BOOKING");
        screen.startActivityForResult(booking, LineActivity.BOOKING_ACTIVITY_ID);
        // Hides the grid by hand, so only the result handler can make it visible again.
        lines.setVisibility(View.GONE);

        // A cancelled result with an error message still counts as a return from booking, and the
        // grid must come back with it.
        shadowOf(screen).receiveResult(booking, Activity.RESULT_CANCELED, new Intent().putExtra("error_msg", "refused"));

        assertEquals(View.VISIBLE, lines.getVisibility());
    }
}
