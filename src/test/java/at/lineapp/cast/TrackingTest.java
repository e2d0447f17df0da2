/*
 * Drives the tracking helpers, then flushes the analytics client and searches the list of strings
 * that flush returns for expected fragments. The first test also checks that a second flush does
 * not resend what the first one sent, and that the shared start event still holds one property.
 * The second test checks that a calendar in a zone other than UTC is written as UTC.
 */
package at.lineapp.cast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import at.lineapp.cast.analytics.Event;
import at.lineapp.cast.analytics.Tracking;
import at.lineapp.cast.analytics.TrackingEvents;
import at.lineapp.cast.config.environments.Environment;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Instant;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

    /**
     * True only when one single sent string contains every given part; parts spread over several
     * strings do not match.
     */
    static boolean has(List<String> sent, String... parts) {
        return sent.stream().anyMatch(line -> java.util.Arrays.stream(parts).allMatch(line::contains));
    }

    @Test
    public void eventsAndUserPropertiesGoThroughTheAnalyticsService() {
        // the application has queued "App Started" and set the user properties at its start
        TrackingEvents.main_screenDuration_start();
        // The start and end calls together must produce one "Main View Seen" entry that carries a
        // duration, as asserted below.
        TrackingEvents.main_screenDuration_end();
        Tracking.identify("listener-1");

        // Passes the same key the app uses, so this gets the instance the app has been queueing
        // into.
        List<String> sent = MixpanelAPI.getInstance(CastHost.app(), Environment.instance().trackingMixpanelKey).flush();

        assertTrue(sent.toString(), has(sent, "App Started", "\"distinct_id\":\"listener-1\"", "\"time\":"));
        assertTrue(sent.toString(), has(sent, "Main View Seen", "$duration"));
        assertTrue(sent.toString(), has(sent, "$set Current Language="));
        assertTrue(sent.toString(), has(sent, "$identify listener-1"));

        // what was queued went once, and the shared event kept only its own property
        Tracking.identify("listener-2");
        // A second identify gives the queue something new, and the second flush must not repeat
        // "App Started".
        List<String> again = MixpanelAPI.getInstance(CastHost.app(), Environment.instance().trackingMixpanelKey).flush();
        assertFalse(again.toString(), has(again, "App Started"));
        assertEquals(1, Event.GENERAL_APP_STARTED.properties().size());
    }

    @Test
    public void timesAreSentInUtcWhateverTheDevicesZone() {
        Calendar vienna = new GregorianCalendar(TimeZone.getTimeZone("Europe/Vienna"));
        // The instant is given in UTC at 13:07. The calendar's zone is ahead of UTC, so its local
        // clock shows a later hour, yet the value sent must read 13:07Z.
        vienna.setTimeInMillis(Instant.parse("2024-03-05T13:07:00Z").toEpochMilli());

        TrackingEvents.userRegistered(vienna);

        List<String> sent = MixpanelAPI.getInstance(CastHost.app(), Environment.instance().trackingMixpanelKey).flush();
        assertTrue(sent.toString(), has(sent, "$set_once Registered=2024-03-05T13:07Z"));
    }
}
