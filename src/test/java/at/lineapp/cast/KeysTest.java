/*
 * Drives LineActivity's key handling directly through onKeyDown. Volume keys step the music
 * stream. Back opens a confirm dialog: the negative answer keeps everything running, and the
 * positive one exits the process, stops the service and abandons audio focus. Leaving the screen
 * turns sending off.
 */
package at.lineapp.cast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.view.KeyEvent;

import at.lineapp.cast.activities.LineActivity;
import at.lineapp.cast.service.LineappMainService;
import at.lineapp.lineapplib.service.behaviours.ConnectionBehaviour;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class KeysTest {

    /**
     * Thrown by the test security manager instead of exiting the process, so the test can see the
     * exit and carry on.
     */
    static final class ExitRefused extends SecurityException {
    }

    static boolean press(LineActivity screen, int keyCode) {
        return screen.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    @Test
    public void volumeKeysChangeTheMusicStream() {
        LineActivity screen = new CastHost().launch();
        AudioManager audio = (AudioManager) screen.getSystemService(Context.AUDIO_SERVICE);
        // Starts from a known volume so each press can be checked as a step of one: 5, up to 6,
        // then down twice to 4.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);

        press(screen, KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        press(screen, KeyEvent.KEYCODE_VOLUME_DOWN);
        press(screen, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    @SuppressWarnings("removal")
    public void backAsksBeforeClosing() {
        CastHost host = new CastHost();
        LineActivity screen = host.launch();

        assertTrue(press(screen, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Cancelling must leave the activity running and the service's client provider in place.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        CastHost.loop(0);
        assertFalse(screen.isFinishing());
        assertTrue(LineappMainService.getClientProvider() != null);

        press(screen, KeyEvent.KEYCODE_BACK);
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        SecurityManager before = System.getSecurityManager();
        // Turns exit into an exception. checkPermission is overridden as empty so that installing
        // and later removing the manager are not refused.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new ExitRefused();
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        boolean exited = false;
        try {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            CastHost.loop(0);
        } catch (ExitRefused e) {
            exited = true;
        } finally {
            // Restored in finally so later tests run without the exit guard.
            System.setSecurityManager(before);
        }
        assertTrue(exited);
        assertTrue(screen.isFinishing());
        assertTrue(shadowOf(host.service.get()).isStoppedBySelf());
        assertNull(LineappMainService.getClientProvider());
        AudioManager audio = (AudioManager) screen.getSystemService(Context.AUDIO_SERVICE);
        // The listener that was abandoned must be the same object that focus was requested with.
        assertSame(shadowOf(audio).getLastAudioFocusRequest().listener, shadowOf(audio).getLastAbandonedAudioFocusListener());
    }

    @Test
    public void leavingTheScreenWithoutPermanentLineStopsSending() {
        CastHost host = new CastHost();
        host.launch();
        // With no permanent line, sending is allowed only while the screen is in the foreground.
        assertTrue(ConnectionBehaviour.allowSending());

        host.screen.pause().stop();

        assertFalse(ConnectionBehaviour.allowSending());

        // the same after the service went away unexpectedly
        host.screen.restart().resume();
        assertTrue(ConnectionBehaviour.allowSending());
        // Acts as if the service connection dropped before the screen is left; stopping must still
        // turn sending off.
        host.screen.get().onServiceDisconnected(null);
        host.screen.pause().stop();
        assertFalse(ConnectionBehaviour.allowSending());
    }
}
