/*
 * Background worker that, for each intent, ends the app-duration tracking event and flushes
 * tracking. Any exception is printed and swallowed rather than thrown.
 */
package at.lineapp.cast.service;

import android.app.IntentService;
import android.content.Intent;

import at.lineapp.cast.analytics.Tracking;
import at.lineapp.cast.analytics.TrackingEvents;

public class OnDestroyService extends IntentService {

    public OnDestroyService() {
        super("OnDestroyService");
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        try {
            TrackingEvents.general_appDuration_end();
            Tracking.flush();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }
}
