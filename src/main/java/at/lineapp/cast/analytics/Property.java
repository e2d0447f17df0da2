package at.lineapp.cast.analytics;

/**
 * Simple key/value pair for custom properties for both event and user.
 */
public class Property {

    /**
     * Keys starting with "$" are the reserved Mixpanel names for email, name and duration. The
     * other keys are custom keys.
     */
    public static String EMAIL = "$email";
    public static String NAME = "$name";
    public static String ROLE = "Role";
    /**
     * The value stored under this key is epoch seconds, set by Tracking.queue.
     */
    public static String TIME = "time";
    public static String UUID = "Unique Id";
    public static String DURATION = "$duration";

    public static String REGISTERED = "Registered";
    public static String LINECOUNT = "Active Lines Count";

    public static String AUDIO_ASSISTANT = "Audio Assistant";
    public static String LOCKSCREEN = "Lock Screen Info";
    /**
     * LISTENONLY and PERMA_LISTEN_ONLY hold the same key string, so tracking treats them as the
     * same key.
     */
    public static String LISTENONLY = "Listen Only";

    public static String QR_VERSION = "QR Code Version";
    public static String QR_LINECOUNT = "QR Code Line Count";
    public static String QR_BOOKINGID = "QR Code Booking Id";
    public static String QR_BOOKINGDEVICE = "QR Code Booking Device";
    public static String QR_VALIDFROM = "QR Code Valid From";
    public static String QR_VALIDUNTIL = "QR Code Valid Until";

    public static String PERMA_LISTEN_ONLY = "Listen Only";

    public static String IAP_MONTHLY = "IAP Subscription";
    public static String LAST_STARTED = "Last Started";
    public static String CURRENT_LANG = "Current Language";

    public static String LAUNCHES = "Launches";

    public static String INAPP = "InAppStoreStarted";

    /**
     * The key text is sent as written, question mark included.
     */
    public static String TESTVERSION_LINES = "How many lines by test version?";

    private String key;
    /**
     * Any object. The trackers decide how it is serialized.
     */
    private Object value;

    /**
     * Default Constructor
     *
     * @param key   Key for property
     * @param value Value for property
     */
    public Property(String key, Object value) {

        this.key = key;
        this.value = value;
    }

    /**
     * Returns key for the property.
     *
     * @return The key for the property.
     */
    public String key() {

        return key;
    }

    /**
     * Returns value for the property.
     *
     * @return The value for the property.
     */
    public Object value() {

        return value;
    }
}
