/*
 * Named wrappers that turn app actions into Tracking calls. One-off events go through queue or
 * track, durations are opened with timed and closed with track on the same Event constant, and
 * user-profile values go through user. Start and end must be called in that order with the same
 * constant, because the duration is measured between them. Profile identification and QR scans
 * flush at once; other calls flush only when debug mode is on.
 */
package at.lineapp.cast.analytics;

import at.lineapp.cast.config.LineappSettings;
import at.lineapp.cast.service.LineappMainService;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class TrackingEvents {

    /*
     * APP LAUNCH
     */

    public static void general_appStarted() {

        // queue stamps a copy of the event with the current time in seconds, so the shared
        // constant keeps its properties.
        Tracking.queue(Event.GENERAL_APP_STARTED);
    }

    /**
     * Started by LineappApplication and ended by OnDestroyService.
     */
    public static void general_appDuration_start() {

        // Opens the timer; general_appDuration_end closes it by tracking the same constant.
        Tracking.timed(Event.GENERAL_APP_DURATION);
    }

    public static void general_appDuration_end() {

        Tracking.track(Event.GENERAL_APP_DURATION);
    }

    /*
     * Identify user
     */

    public static void general_appStarted_time(Calendar now) {

        // ISO-style date and time in UTC, for example 2024-03-05T14:07Z, whatever zone the calendar
        // is in.
        String formattedTime = String.format("%tFT%<tRZ", utc(now));
        Tracking.user(new Property(Property.LAST_STARTED, formattedTime));
    }

    /**
     * Copies the instant into a new UTC calendar and leaves the caller's calendar and zone
     * untouched; for example, 15:07 in UTC+1 becomes 14:07 UTC.
     */
    private static Calendar utc(Calendar time) {

        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.setTimeInMillis(time.getTimeInMillis());
        return utc;
    }

    public static void general_appLanguage() {
        // Stores the default locale at the moment of the call, so a later language change needs
        // another call.
        Tracking.user(new Property(Property.CURRENT_LANG, Locale.getDefault()));
    }

    public static void profile_identifyUser() {

        // Missing preferences become empty strings and present ones are trimmed, so the code below
        // never sees null.
        String email = LineappSettings.preferences.getString("email");
        String name = LineappSettings.preferences.getString("name");
        String role = LineappSettings.preferences.getString("role");

        if (email == null) {

            email = "";
        } else {

            email = email.trim();
        }
        if (name == null) {

            name = "";
        } else {

            name = name.trim();
        }
        if (role == null) {

            role = "";
        } else {

            role = role.trim();
        }

        String uid = LineappMainService.myUUID().toString();

        // Without an email the device UUID is the identity; for example, an email of only spaces
        // trims to empty and the uid is used.
        Tracking.identify(email.isEmpty() ? uid : email);
        Tracking.user(new Property(Property.EMAIL, email));
        Tracking.user(new Property(Property.NAME, name));
        Tracking.user(new Property(Property.ROLE, role));
        Tracking.user(new Property(Property.UUID, uid));

        // Flushed at once so the identity and profile values are sent together, even outside debug
        // mode.
        Tracking.flush();
    }

    /*
     * Profile
     */
    public static void profile_photoTaken() {

        Tracking.queue(Event.PROFILE_PHOTO_TAKEN);
    }

    public static void profile_galleryUsed() {

        Tracking.queue(Event.PROFILE_GALLERY_USED);
    }

    /*
     * Settings
     */

    public static void settings_getMoreLinesPressed() {

        Tracking.track(Event.SETTINGS_GETMORELINES);
    }

    public static void settings_scanQrPressed() {

        Tracking.track(Event.SETTINGS_SCAN_QR);
    }

    public static void settings_accessoriesPressed() {

        Tracking.track(Event.SETTINGS_LINEAPP_ACC);
    }

    public static void settings_manualPressed() {

        Tracking.track(Event.SETTINGS_MANUAL);
    }

    public static void settings_faqPressed() {

        Tracking.track(Event.SETTINGS_FAQ);
    }

    /*
     * CaroLINE
     */

    public static void caroline_cancelled() {

        Tracking.track(Event.CAROLINE_CANCELLED);
    }

    public static void caroline_completed_start() {

        Tracking.timed(Event.CAROLINE_COMPLETED);
    }

    public static void caroline_completed_end() {

        Tracking.track(Event.CAROLINE_COMPLETED);
    }

    /*
     * MAIN VIEW
     */

    public static void main_mgmt_click_start() {

        Tracking.timed(Event.MAIN_MGMT_CLICK);
    }

    public static void main_mgmt_click_end() {

        Tracking.track(Event.MAIN_MGMT_CLICK);
    }

    public static void main_screenDuration_start() {

        Tracking.timed(Event.MAIN_VIEW_DURATION);
    }

    public static void main_screenDuration_end() {

        Tracking.track(Event.MAIN_VIEW_DURATION);
    }

    /*
     * Mgmt
     */

    public static void mgmt_ptt_start() {

        Tracking.timed(Event.MGMT_PTT_DURATION);
    }

    public static void mgmt_ptt_end() {

        Tracking.track(Event.MGMT_PTT_DURATION);
    }

    public static void mgmt_perma_start(boolean onlyListening) {

        // The listen-only flag is added to the event's property list before the timer starts.
        Event event = Event.MGMT_PERMA_DURATION;
        Property listenProp = new Property(Property.PERMA_LISTEN_ONLY, onlyListening);

        event.properties().add(listenProp);

        Tracking.timed(event);
    }

    public static void mgmt_perma_end() {

        Tracking.track(Event.MGMT_PERMA_DURATION);
    }

    /*
     * Lines
     */

    public static void mgmt_lineChanged(int lineCount) {

        // Adds the current line count to the event's properties before it is tracked.
        Event ev = Event.MGMT_LINE_CHANGED;
        Property line = new Property(Property.LINECOUNT, lineCount);
        ev.properties().add(line);

        Tracking.track(ev);
    }

    /*
     * QR code seen
     */

    public static void settings_qrScanned(int version, String bid, String bdevice, int lines, String validFrom, String validUntil) {

        Tracking.user(new Property(Property.QR_VERSION, version));
        Tracking.user(new Property(Property.QR_BOOKINGID, bid));
        Tracking.user(new Property(Property.QR_BOOKINGDEVICE, bdevice));
        Tracking.user(new Property(Property.QR_LINECOUNT, lines));
        Tracking.user(new Property(Property.QR_VALIDFROM, validFrom));
        Tracking.user(new Property(Property.QR_VALIDUNTIL, validUntil));

        // Flushed at once, like profile_identifyUser, so the scanned booking data goes out
        // together.
        Tracking.flush();
    }

    /*
     * Settings
     */

    public static void userRegistered(Calendar now) {

        // Same UTC timestamp format as general_appStarted_time.
        String formattedTime = String.format("%tFT%<tRZ", utc(now));

        // once = true is passed to each tracker's user call, unlike the single-argument user
        // method, which passes false.
        Tracking.user(new Property(Property.REGISTERED, formattedTime), true);
    }

    /**
     * Settings toggles are stored on the user profile as boolean values.
     */
    public static void settings_audioAssistant(boolean status) {

        Tracking.user(new Property(Property.AUDIO_ASSISTANT, status));
    }

    public static void settings_lockScreen(boolean status) {

        Tracking.user(new Property(Property.LOCKSCREEN, status));
    }

    public static void settings_listenOnly(boolean status) {

        Tracking.user(new Property(Property.LISTENONLY, status));
    }

    /*
     *      InApp
     */

    public static void iap_boughtMonthly(boolean subscribed) {

        Tracking.user(new Property(Property.IAP_MONTHLY, subscribed));
    }

    /**
     * The launch count goes on the user profile as an integer value.
     */
    public static void how_many_launches(int sp_launches) {

        Tracking.user(new Property(Property.LAUNCHES, sp_launches));
    }

    /*
     * In-app store opened
     */

    public static void settings_inappOpened(int inAppStoreStarted) {

        Tracking.user(new Property(Property.INAPP, inAppStoreStarted));
    }

    /*
     * How many lines are bought by a test version
     */

    public static void test_version(int sp_test_version_lines) {

        Tracking.user(new Property(Property.TESTVERSION_LINES, sp_test_version_lines));
    }
}
