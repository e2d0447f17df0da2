package at.lineapp.cast.analytics.tracker;

import android.content.Context;

import at.lineapp.cast.analytics.Event;
import at.lineapp.cast.analytics.Property;
import at.lineapp.cast.config.environments.Environment;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/*
    This class is mapping specifications to our implemented functions
    and aliasing the tracked events
 */
public class MixpanelTracker extends BaseTracker {

    /**
     * Null until init() runs; every other method dereferences it, so init() must come first.
     */
    private MixpanelAPI mp;
    private Context context;

    /**
     * Events held by queue() until identify(), which sends them once and empties the list.
     */
    private ArrayList<Event> queue;

    public MixpanelTracker(Context context) {
        // save our context so we can retrieve an instance
        this.context = context;

        queue = new ArrayList<>();
    }

    @Override
    public void init() {
        // create an instance
        mp = MixpanelAPI.getInstance(context, Environment.instance().trackingMixpanelKey);

        // The configured flush time is in seconds; Mixpanel takes milliseconds, so 30 becomes
        // 30000.
        MixpanelAPI.setFlushInterval(context, Environment.instance().trackingFlushTime * 1000);
    }

    @Override
    public void identify(String identifier) {
        mp.identify(identifier); // register all events for this id
        mp.getPeople().identify(identifier);

        // push all cached events
        for (Event e : queue) {
            // Sent only after identify() so the cached events are attributed to the new id.
            track(e);
        }
        queue.clear();
    }

    @Override
    public void alias(String originalId, String aliasedId) {
        mp.alias(originalId, aliasedId);
    }

    @Override
    public void queue(Event e) {
        queue.add(e);
    }

    @Override
    public void timed(Event e) {
        mp.timeEvent(e.name());
    }

    @Override
    public void user(Property d) {
        user(d, false);
    }

    @Override
    public void user(Property d, boolean once) {
        if (once) {
            mp.getPeople().setOnce(d.key(), d.value());
        } else {
            mp.getPeople().set(d.key(), d.value());
        }
    }

    @Override
    public void track(Event e) {
        try {
            JSONObject props = new JSONObject();

            for (Property p : e.properties()) {
                props.put(p.key(), p.value());
            }

            // Any JSONException from a property aborts the whole event, which is then silently
            // dropped.
            mp.track(e.name(), props);
        } catch (JSONException ignored) {
        }
    }

    @Override
    public void flush() {
        try {
            // Flush failures are swallowed so tracking can never crash the caller.
            mp.flush();
        } catch (Exception ignored) {
        }
    }
}
