/*
 * Sets up process-wide state when the Android application starts: the release environment, the
 * thread helper context, the preferences store, tracking and its start events, and the app version
 * name. The steps run in order inside one try block, so an exception thrown out of a step skips
 * the later ones, and super.onCreate runs afterwards either way.
 */
package at.lineapp.cast;

import android.app.Application;
import android.content.pm.PackageManager;

import at.lineapp.cast.analytics.Tracking;
import at.lineapp.cast.analytics.TrackingEvents;
import at.lineapp.cast.config.LineappSettings;
import at.lineapp.cast.config.environments.Environment;
import at.lineapp.cast.config.environments.ReleaseEnvironment;
import at.lineapp.cast.utils.LogUtils;
import at.lineapp.cast.utils.SharedPreferences;
import at.lineapp.cast.utils.threading.ThreadUtils;

import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.slf4j.Logger;

public class LineappApplication extends Application {

    private static Logger Log = LogUtils.create(LineappApplication.class);

    @Override
    public void onCreate() {
        try {
            /**
             * Per default the {@link ReleaseEnvironment} is set
             **/
            Environment.init(new ReleaseEnvironment());
            initUtils();
            initGeneral();
            initTracking();
            initConfigFixes();
            initCrashReporting();
        } catch (Exception e) {
            Log.error("major failure", e);
        }
        super.onCreate();
    }

    private void initUtils() {
        ThreadUtils.setContext(this);
        // A failure here is only printed, so startup goes on with LineappSettings.preferences not
        // assigned by this call.
        try {
            LineappSettings.preferences = new SharedPreferences(this, "LINEAPP");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initGeneral() {

    }

    private void initCrashReporting() {

    }

    private void initTracking() {
        Tracking.init(this);
        // An exception from any event skips the remaining events but not later init steps.
        try {
            TrackingEvents.general_appStarted();
            TrackingEvents.general_appLanguage();
            TrackingEvents.general_appDuration_start();
            // Records the start moment in UTC, not the device time zone.
            TrackingEvents.general_appStarted_time(new GregorianCalendar(TimeZone.getTimeZone("UTC")));
        } catch (Exception e) {
            Log.error("couldnt initialize tracking events", e);
        }
    }

    private void initConfigFixes() {
        try {
            // If this package's info is not found, versionNumber is left unchanged.
            LineappSettings.versionNumber =  getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
