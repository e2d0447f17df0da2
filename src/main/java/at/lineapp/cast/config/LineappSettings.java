/*
 * Holds app-wide constants and two mutable statics: preference key names, capability names, timing
 * and size values, and the supported language codes. versionNumber and preferences have no real
 * value here, so they must be assigned elsewhere before use. AndroidConnectionManagerBuilder and
 * LineappMainService read the UUID, name and role through preferences, so it has to be set before
 * either of them runs.
 */
package at.lineapp.cast.config;

import at.lineapp.lineapplib.utils.ISharedPreferences;

import java.util.ArrayList;

public class LineappSettings {


    public static String versionNumber = "";
    /**
     * Filled by an instance-initialiser block of an anonymous ArrayList subclass. Final fixes only
     * the reference, so the list itself can still be changed.
     */
    public static final ArrayList<String> supportedLanguages = new ArrayList<String>()
    {{
        add("eng");
        add("deu");
    }};

    public static final String sp_lastOnlineDate = "lastOnlineDate";

    public static final String internalUrlBase = "http://lineapp-custom-url/";


    public static final String capability_management = "management";
    public static final String capability_ptt = "ptt";
    public static final String capability_avatar = "avatar";
    public static final String capability_permanent = "permanent";

    // timespan for TextToSpeech requesting clients
    public static final int repeatRequestingClientsTTSTime = 10000;

    // Constants
    public static final long standardVibrationTime = 500;

    // Settings

    public static final String sharedPreferences = "LINEAPP";
    // framework drawable resource id
    public static final int defaultAvatarId = 17301567;
    public static final int defaultRatingLaunches = 7;

    public static final String sp_trackFirstLaunch = "track-first";

    // personal info
    public static final String sp_Name = "name";
    public static final String sp_Avatar = "avatar";
    public static final String sp_Avatar_temp = "avatar_temp";
    public static final String sp_Email = "email";
    public static final String sp_Role = "role";
    public static final String sp_IsLineAppPhoto = "isLineappPhoto";
    public static final String sp_UUID = "uuid";
    public static final String sp_ServiceVersion = "serviceversion";

    public static final String sp_pairedLines = "connections_uuid_list";
    public static final String sp_TosAccepted = "tos";
    /**
     * Null until assigned. getMyUUID and getPersonalInfo dereference it directly, so they throw
     * NullPointerException if it is still unset.
     */
    public static ISharedPreferences preferences;

    public static final int notificationStickyId = 666;
    public static final int avatarSize = 220;
}
