package at.lineapp.cast.utils;

import android.content.Context;

import at.lineapp.lineapplib.utils.ISharedPreferences;

/**
 * The library's preferences over Android's SharedPreferences of the given name.
 */
public class SharedPreferences implements ISharedPreferences {

    private final android.content.SharedPreferences preferences;

    public SharedPreferences(Context context, String name) {
        // MODE_PRIVATE keeps the file readable by this app alone.
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Override
    public boolean getBoolean(String key) {
        // An unset key reads as false.
        return preferences.getBoolean(key, false);
    }

    @Override
    public String getString(String key) {
        // An unset key reads as null, as the interface requires.
        return preferences.getString(key, null);
    }

    @Override
    public void putString(String key, String value) {
        // commit, not apply: the value is read back at once
        preferences.edit().putString(key, value).commit();
    }
}
