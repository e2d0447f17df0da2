package at.lineapp.cast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import at.lineapp.cast.activities.LineActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void splashHandsOverToTheMainScreenAndFinishes() {
        CastHost host = new CastHost().startSplash();
        Intent next = host.awaitSplashHandover(10000);

        assertNotNull("the splash opened nothing", next);
        assertEquals(LineActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(host.splash.get().isFinishing());
    }
}
