package at.lineapp.cast.analytics;

import android.content.Context;

import at.lineapp.cast.analytics.tracker.BaseTracker;
import at.lineapp.cast.analytics.tracker.MixpanelTracker;
import at.lineapp.cast.config.environments.Environment;

import java.util.ArrayList;

/**
 * Static fan-out to every registered tracker. When tracking is disabled, every method does
 * nothing.
 */
public class Tracking {

    private static ArrayList<BaseTracker> trackers = new ArrayList<BaseTracker>();
    /**
     * Read once, when the class is loaded. Later changes to the environment setting are not seen
     * here.
     */
    private static boolean enabled = Environment.instance().trackingEnabled;

    public static void init(Context context) {

        if(enabled) {

            // Each call appends another tracker, so calling init more than once sends every event
            // that many times.
            trackers.add(new MixpanelTracker(context));

            // call init for every tracking system
            for (BaseTracker tracker : trackers) {
                tracker.init();
            }
        }
    }

    public static void identify(String uid) {

        if(enabled) {

            for (BaseTracker tracker : trackers) {
                tracker.identify(uid);
            }
        }
    }

    public static void queue(Event event) {

        if(enabled) {

            // The time is in whole seconds. For example, 1700000000123 ms becomes 1700000000. It
            // goes on a copy, so the shared event constant stays as it is.
            final Property timeprop = new Property(Property.TIME, (System.currentTimeMillis() / 1000)); //Seconds since epoch
            final Event queued = new Event(event.name(), event.properties().toArray(new Property[0]));
            queued.properties().add(timeprop);

            for (BaseTracker tracker : trackers) {
                tracker.queue(queued);
            }

            // we flush every single event in debug mode
            if (Environment.instance().debugMode) {
                // In debug mode each event is sent immediately rather than batched.
                flush();
            }
        }
    }

    /*
     * Methods with tracking
     */

    public static void timed(final Event event) {

        if(enabled) {

            for (BaseTracker tracker : trackers) {
                tracker.timed(event);
            }

            // we flush every single event in debug mode
            if (Environment.instance().debugMode) {
                flush();
            }
        }
    }

    public static void user(Property property) {

        user(property, false);
    }

    /**
     * With once set, the tracker is asked to write the property only if it is not set yet.
     */
    public static void user(Property property, boolean once) {

        if(enabled) {

            for (BaseTracker tracker : trackers) {
                tracker.user(property, once);
            }

            // we flush every single event in debug mode
            if (Environment.instance().debugMode) {
                flush();
            }
        }
    }

    public static void track(final Event event) {

        if(enabled) {

            for (BaseTracker tracker : trackers) {
                tracker.track(event);
            }

            // we flush every single event in debug mode
            if (Environment.instance().debugMode) {
                flush();
            }
        }
    }

    /*
     * Flush
     */

    public static void flush() {

        if(enabled) {

            for (BaseTracker tracker : trackers) {
                tracker.flush();
            }
        }
    }

}
