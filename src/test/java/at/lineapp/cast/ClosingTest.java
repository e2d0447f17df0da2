/*
 * Checks three things: destroying LineActivity starts OnDestroyService, handling that intent logs
 * an App Duration event with a $duration property to standard error, and the Mixpanel queue is
 * empty afterwards.
 */
package at.lineapp.cast;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import at.lineapp.cast.config.environments.Environment;
import at.lineapp.cast.service.OnDestroyService;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClosingTest {

    @Test
    public void closingTheScreenStartsOnDestroyServiceWhichFlushesTracking() {
        CastHost host = new CastHost();
        host.launch();

        host.screen.pause().stop().destroy();
        Intent destroy = shadowOf(CastHost.app()).getNextStartedService();
        // Other services may have been started earlier. This skips them in start order until it
        // finds OnDestroyService's intent or the queue runs out.
        while (destroy != null && !destroy.getComponent().getClassName().equals(OnDestroyService.class.getName())) {
            destroy = shadowOf(CastHost.app()).getNextStartedService();
        }
        assertNotNull("OnDestroyService was not started", destroy);

        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Standard error is captured and then restored in finally, so a failing service still
        // leaves later output going to the real stream.
        System.setErr(new PrintStream(log, true));
        try {
            Robolectric.buildIntentService(OnDestroyService.class, destroy).create().handleIntent();
        } finally {
            System.setErr(err);
        }
        // (?s) lets .* span lines, while [^\n]* keeps the event name and the $duration key on the
        // same line.
        assertTrue(log.toString(), log.toString().matches("(?s).*App Duration \\{[^\\n]*\"\\$duration\".*"));

        MixpanelAPI analytics = MixpanelAPI.getInstance(CastHost.app(), Environment.instance().trackingMixpanelKey);
        List<String> left = analytics.flush();
        assertTrue("left unflushed: " + left, left.isEmpty());
    }
}
