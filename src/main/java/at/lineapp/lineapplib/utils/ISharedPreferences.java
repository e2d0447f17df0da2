package at.lineapp.lineapplib.utils;

/**
 * Key-value settings of the platform the library runs on.
 */
public interface ISharedPreferences {

    /**
     * The Android implementation returns false for an unset key.
     */
    boolean getBoolean(String key);

    /**
     * Returns null when the key is unset.
     */
    String getString(String key);

    void putString(String key, String value);
}
