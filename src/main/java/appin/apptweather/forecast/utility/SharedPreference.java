/*
 * Wraps the app's default SharedPreferences in static typed getters and setters. Each one takes a
 * Context and an Object key, and String.valueOf turns that key into the stored key name, so a null
 * key becomes the literal "null". Every call re-resolves the default preferences into the shared
 * static field, so nothing has to be initialised first. When the platform call throws, getters
 * fall back to the caller's default and setters skip the write, and both log the exception through
 * DebugLog. Writes use commit, so each setter blocks until the value is persisted.
 */
package appin.apptweather.forecast.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharedPreference {
    /**
     * Every method overwrites this with the preferences for the Context it was given, so no call
     * depends on state left by another.
     */
    private static SharedPreferences sharedPreferences;

    public static String getString(Context context, Object key, String defaultValue) {
        String text = defaultValue;
        // This is resolved outside the try, so a failure here reaches the caller instead of
        // yielding the default.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            // If the key is stored under another type, the platform throws ClassCastException,
            // which is caught so the default is returned.
            text = sharedPreferences.getString(String.valueOf(key), defaultValue);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return text;
    }

    public static void setString(Context context, Object key, String value) {
        try {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(String.valueOf(key), value);
            // commit writes synchronously and returns a success boolean, which is ignored here.
            editor.commit();
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    public static Long getLong(Context context, Object key, Long defaultValue) {
        Long value = defaultValue;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            // A null defaultValue is unboxed to long and throws NullPointerException, which the
            // catch turns into a null result; the boolean, int and float getters behave the same
            // way.
            value = sharedPreferences.getLong(String.valueOf(key), defaultValue);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return value;
    }

    public static void setLong(Context context, Object key, Long value) {
        try {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // A null value fails when unboxed, so nothing is written and the previous value stays.
            editor.putLong(String.valueOf(key), value);
            editor.commit();
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    public static Boolean getBoolean(Context context, Object key, Boolean defaultValue) {
        Boolean value = defaultValue;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            value = sharedPreferences.getBoolean(String.valueOf(key), defaultValue);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return value;
    }

    public static void setBoolean(Context context, Object key, Boolean value) {
        try {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(String.valueOf(key), value);
            editor.commit();
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    public static Integer getInt(Context context, Object key, Integer defaultValue) {
        Integer value = defaultValue;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            value = sharedPreferences.getInt(String.valueOf(key), defaultValue);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return value;
    }

    public static void setInt(Context context, Object key, Integer value) {
        try {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(String.valueOf(key), value);
            editor.commit();
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    public static Float getFloat(Context context, Object key, Float defaultValue) {
        Float value = defaultValue;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            value = sharedPreferences.getFloat(String.valueOf(key), defaultValue);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return value;
    }

    public static void setFloat(Context context, Object key, Float value) {
        try {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putFloat(String.valueOf(key), value);
            editor.commit();
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }
}
