/*
 * Stores and reads int and Boolean settings in one private SharedPreferences file named
 * "pref_setting", shared across the app through a single instance created on first use.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPrefs {
    private static AppPrefs instance;
    SharedPreferences preferences;

    private AppPrefs(Context mContext) {
        this.preferences = mContext.getSharedPreferences("pref_setting",
                mContext.MODE_PRIVATE);
    }

    /**
     * The instance is built from the first caller's context; later calls return that same instance
     * and ignore their context argument.
     */
    public static AppPrefs getInstance(Context context) {
        if (instance == null) {
            instance = new AppPrefs(context);
        }
        return instance;
    }

    public int get(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }
    /**
     * The Boolean default is unboxed for getBoolean, so it must not be null.
     */
    public Boolean get(String key, Boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    /**
     * apply() updates the in-memory values at once and writes to disk in the background, so a
     * get() right after sees the new value.
     */
    public void put(String key, int value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public void put(String key, Boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }
}
