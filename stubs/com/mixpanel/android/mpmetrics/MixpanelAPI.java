// Stand-in for the Mixpanel analytics service, which is not rebuilt here. It keeps what is
// tracked in memory, and flush logs it and empties it; nothing leaves this machine.
package com.mixpanel.android.mpmetrics;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MixpanelAPI {

    private static final Logger log = LoggerFactory.getLogger(MixpanelAPI.class);
    private static final Map<String, MixpanelAPI> instances = new HashMap<>();

    private final List<String> tracked = new ArrayList<>();
    private final Map<String, Long> timedEvents = new HashMap<>();
    private final People people = new People();
    private String distinctId;

    public static synchronized MixpanelAPI getInstance(Context context, String token) {
        MixpanelAPI instance = instances.get(token);
        if (instance == null) {
            instance = new MixpanelAPI();
            instances.put(token, instance);
        }
        return instance;
    }

    /**
     * Ignores the interval, whereas Mixpanel's setFlushInterval sets how often queued data is
     * sent.
     */
    public static void setFlushInterval(Context context, long milliseconds) {
    }

    public synchronized void identify(String distinctId) {
        this.distinctId = distinctId;
    }

    public People getPeople() {
        return people;
    }

    public synchronized void alias(String alias, String original) {
        tracked.add("$create_alias " + alias + " " + original);
    }

    public synchronized void timeEvent(String eventName) {
        timedEvents.put(eventName, System.currentTimeMillis());
    }

    public synchronized void track(String eventName, JSONObject properties) {
        JSONObject props = properties == null ? new JSONObject() : properties;
        Long started = timedEvents.remove(eventName);
        try {
            if (started != null) {
                props.put("$duration", (System.currentTimeMillis() - started) / 1000.0);
            }
            props.put("distinct_id", distinctId);
        } catch (JSONException e) {
            log.warn("property not kept", e);
        }
        tracked.add(eventName + " " + props);
    }

    /**
     * Logs everything tracked since the last flush and empties it; returns what was flushed.
     */
    public synchronized List<String> flush() {
        List<String> flushed = new ArrayList<>(tracked);
        flushed.addAll(people.updates);
        tracked.clear();
        people.updates.clear();
        for (String line : flushed) {
            log.info("flush: {}", line);
        }
        return flushed;
    }

    public class People {
        private final List<String> updates = new ArrayList<>();

        /**
         * Only records a line here, whereas Mixpanel's People.identify sets the id that later
         * people updates are sent under.
         */
        public void identify(String distinctId) {
            synchronized (MixpanelAPI.this) {
                updates.add("$identify " + distinctId);
            }
        }

        public void set(String property, Object value) {
            synchronized (MixpanelAPI.this) {
                updates.add("$set " + property + "=" + value);
            }
        }

        public void setOnce(String property, Object value) {
            synchronized (MixpanelAPI.this) {
                updates.add("$set_once " + property + "=" + value);
            }
        }
    }
}
