/*
 * Robolectric tests of app start. The launcher splash must hand over to LineActivity and finish.
 * If the user leaves first, it must end without a handover. The application must set up its
 * environment, its version and a device UUID that persists.
 */
package at.lineapp.cast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import at.lineapp.cast.activities.LineActivity;
import at.lineapp.cast.config.LineappSettings;
import at.lineapp.cast.config.environments.Environment;
import at.lineapp.cast.service.AndroidConnectionManagerBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void splashHandsOverToTheMainScreenAndFinishes() {
        CastHost host = new CastHost().startSplash();
        // Waits up to ten seconds, running the main looper, until the splash has both started an
        // activity and begun finishing.
        Intent next = host.awaitSplashHandover(10000);

        assertNotNull("the splash opened nothing", next);
        assertEquals(LineActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(host.splash.get().isFinishing());
    }

    @Test
    public void leavingTheSplashEndsItAndOpensNothingBehindTheUser() {
        CastHost host = new CastHost().startSplash();

        // Pausing and stopping act like the user leaving before the splash hands over.
        host.splash.pause().stop();

        assertNull(host.awaitSplashHandover(3000));
        assertTrue(host.splash.get().isFinishing());
    }

    @Test
    public void theApplicationSetsUpEnvironmentPreferencesAndVersion() {
        assertNotNull(Environment.instance());
        assertEquals("1.0.0", LineappSettings.versionNumber);

        UUID first = AndroidConnectionManagerBuilder.getMyUUID();
        UUID second = AndroidConnectionManagerBuilder.getMyUUID();

        // Two calls give the same UUID, and it is also stored under sp_UUID in the LINEAPP
        // preferences, which shows it is created once and persisted.
        assertEquals(first, second);
        assertEquals(first.toString(), CastHost.app().getSharedPreferences("LINEAPP", Context.MODE_PRIVATE)
                .getString(LineappSettings.sp_UUID, null));
    }
}
