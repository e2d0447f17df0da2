package at.lineapp.cast;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import at.lineapp.cast.activities.LineActivity;
import at.lineapp.cast.service.LineappMainService;
import at.lineapp.lineapplib.client.Client;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Does the host's part that Robolectric leaves out: it runs the splash, follows the intent it
 * starts, and creates, starts and binds LineappMainService when LineActivity asks for it.
 */
public class CastHost {

    public ActivityController<? extends Activity> splash;
    public ActivityController<? extends LineActivity> screen;
    public ServiceController<LineappMainService> service;

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the manifest's launcher activity. */
    public CastHost startSplash() {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // setup() runs create, start, postCreate, resume and visible.
        splash = Robolectric.buildActivity(activityOf(launch, Activity.class), launch).setup();
        return this;
    }

    /**
     * Resolves the intent's component class; a missing class throws IllegalStateException, a class
     * that is not a T throws ClassCastException.
     */
    static <T extends Activity> Class<? extends T> activityOf(Intent intent, Class<T> type) {
        try {
            return Class.forName(intent.getComponent().getClassName()).asSubclass(type);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public Intent awaitSplashHandover(long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            // peek leaves the intent queued; it is taken with getNext only once the splash is also
            // finishing, so a later call sees the next one.
            Intent next = shadowOf(splash.get()).peekNextStartedActivity();
            if (next != null && splash.get().isFinishing()) {
                return shadowOf(splash.get()).getNextStartedActivity();
            }
            // Lets real time pass, because the splash may wait on other threads.
            loop(50);
        }
        return null;
    }

    /** Opens LineActivity from the given intent, starting and binding the service it asks for. */
    public LineActivity openScreen(Intent intent) {
        // Only created, so the service started from onCreate can be set up before start and resume
        // run.
        screen = Robolectric.buildActivity(activityOf(intent, LineActivity.class), intent).create();
        // Robolectric does not run started services; the service start request is taken from the
        // queue instead.
        Intent serviceIntent = shadowOf(app()).getNextStartedService();
        if (serviceIntent != null) {
            // Flags 0, start id 1.
            service = Robolectric.buildService(LineappMainService.class, serviceIntent).create()
                    .startCommand(0, 1);
            // Registers the service's binder, so the activity's bindService receives it.
            shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(serviceIntent,
                    new ComponentName(app(), LineappMainService.class), service.get().onBind(serviceIntent));
        }
        screen.start().resume().visible();
        // Runs the work posted while the screen came up.
        loop(0);
        return screen.get();
    }

    public LineActivity launch() {
        startSplash();
        return openScreen(awaitSplashHandover(10000));
    }

    /** Loops until the grid shows the given number of lines; returns the grid. */
    public static GridView awaitLines(LineActivity screen, int count) {
        GridView grid = screen.findViewById(R.id.grid_lineGridView);
        // Allows 30 s, because lines appear only after network discovery.
        assertTrue("lines: " + grid.getChildCount(), loopUntil(() -> grid.getChildCount() == count, 30000));
        return grid;
    }

    /** The paired client of that name, or null. */
    public static Client client(String name) {
        // Needs the service running; once it has ended, getClientProvider returns null.
        return LineappMainService.getClientProvider().getAllClients().stream()
                .filter(c -> name.equals(c.getName())).findFirst().orElse(null);
    }

    /** A single tap, as a finger gives it. */
    public static void tap(View view) {
        long down = SystemClock.uptimeMillis();
        // Both events share one down time, so the view sees one gesture; 50 ms stays well under
        // the long-press timeout.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    /** Runs the main looper, then lets real time pass for the network and audio threads. */
    public static void loop(long millis) {
        // Runs what is due now, before any sleep.
        shadowOf(Looper.getMainLooper()).idle();
        if (millis > 0) {
            try {
                // The sleep gives the other threads real time; idleFor then advances the paused
                // clock by the same amount, so delayed posts fire.
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        }
    }

    /** Loops until the condition holds or the time is up; returns the condition's last value. */
    public static boolean loopUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            // The condition is checked first, so one that already holds returns at once without
            // running the looper.
            if (System.currentTimeMillis() > end) {
                return false;
            }
            loop(100);
        }
        return true;
    }
}
