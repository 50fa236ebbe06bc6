/*
 * Static get and put helpers over one private SharedPreferences file named Telescope. Every call
 * looks the file up again through the given context, so any Context of the app works. Getters
 * return the default when the key is missing; writes use apply, which updates memory at once and
 * saves to disk in the background.
 */
package app.camera;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public abstract class TelescopePrefs {
    public static float getFloat(Context context, String key, float defaultValue) {
        // Each getter throws ClassCastException if the key holds a value of another type, as
        // SharedPreferences does.
        SharedPreferences preferences = context.getSharedPreferences(
                SHARED_PREFERENCES_NAME,
                Activity.MODE_PRIVATE);
        return preferences.getFloat(key, defaultValue);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(
                SHARED_PREFERENCES_NAME,
                Activity.MODE_PRIVATE);
        return preferences.getBoolean(key, defaultValue);
    }

    public static String getString(Context context, String key, String defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(
                SHARED_PREFERENCES_NAME,
                Activity.MODE_PRIVATE);
        return preferences.getString(key, defaultValue);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(
                SHARED_PREFERENCES_NAME,
                Activity.MODE_PRIVATE);
        return preferences.getInt(key, defaultValue);
    }

    public static void putFloat(Context context, String key, float value) {
        SharedPreferences preferences = context.getSharedPreferences(
                SHARED_PREFERENCES_NAME,
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putFloat(key, value);
        // apply reports no failure; a read right after already sees the new value.
        editor.apply();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences preferences = context.getSharedPreferences(
                SHARED_PREFERENCES_NAME,
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static void putString(Context context, String key, String value) {
        SharedPreferences preferences = context.getSharedPreferences(
                SHARED_PREFERENCES_NAME,
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        // A null value leaves any stored string in place rather than removing it; apply then
        // commits an empty edit.
        if (value != null) {
            editor.putString(key, value);
        }
        editor.apply();
    }

    public static void putInt(Context context, String key, int value) {
        SharedPreferences preferences = context.getSharedPreferences(
                SHARED_PREFERENCES_NAME,
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    private static final String SHARED_PREFERENCES_NAME = "Telescope";
}
