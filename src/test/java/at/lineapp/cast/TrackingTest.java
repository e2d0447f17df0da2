package at.lineapp.cast;

import static org.junit.Assert.assertTrue;

import at.lineapp.cast.analytics.Tracking;
import at.lineapp.cast.analytics.TrackingEvents;
import at.lineapp.cast.config.environments.Environment;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

    static boolean has(List<String> sent, String... parts) {
        return sent.stream().anyMatch(line -> java.util.Arrays.stream(parts).allMatch(line::contains));
    }

    @Test
    public void eventsAndUserPropertiesGoThroughTheAnalyticsService() {
        // the application has queued "App Started" and set the user properties at its start
        TrackingEvents.main_screenDuration_start();
        TrackingEvents.main_screenDuration_end();
        Tracking.identify("listener-1");

        List<String> sent = MixpanelAPI.getInstance(CastHost.app(), Environment.instance().trackingMixpanelKey).flush();

        assertTrue(sent.toString(), has(sent, "App Started", "\"distinct_id\":\"listener-1\"", "\"time\":"));
        assertTrue(sent.toString(), has(sent, "Main View Seen", "$duration"));
        assertTrue(sent.toString(), has(sent, "$set Current Language="));
        assertTrue(sent.toString(), has(sent, "$identify listener-1"));
    }
}
