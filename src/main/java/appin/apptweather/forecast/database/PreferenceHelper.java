package appin.apptweather.forecast.database;

import android.content.Context;

import appin.apptweather.forecast.utility.DebugLog;
import appin.apptweather.forecast.utility.SharedPreference;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Typed access to the app's preferences. A key read with another type than it was saved with
 * gives the default (false, null or 0).
 */
public class PreferenceHelper {
    private static final String KEY_API_FIND_LOCATION = "KEY_API_FIND_LOCATION";

    public static boolean getBooleanSPR(String key, Context context) {
        return SharedPreference.getBoolean(context, key, false);
    }

    public static void saveBooleanSPR(String key, boolean value, Context context) {
        SharedPreference.setBoolean(context, key, value);
    }

    /**
     * Returns null when the key is unset.
     */
    public static String getStringKey(String key, Context context) {
        return SharedPreference.getString(context, key, null);
    }

    public static void saveStringSPR(String key, String value, Context context) {
        SharedPreference.setString(context, key, value);
    }

    public static int getIntSPR(String key, Context context) {
        return SharedPreference.getInt(context, key, 0);
    }

    public static void saveIntSPR(String key, int value, Context context) {
        SharedPreference.setInt(context, key, value);
    }

    /**
     * Reads an object saved as JSON by saveObjectSPR; null when unset or unreadable.
     */
    public static Object getObjectSPR(String key, Type type, Context context) {
        String json = getStringKey(key, context);
        if (json == null) {
            return null;
        }
        try {
            return new Gson().fromJson(json, type);
        } catch (Exception e) {
            DebugLog.loge(e);
            return null;
        }
    }

    public static void saveObjectSPR(Object object, String key, Context context) {
        saveStringSPR(key, new Gson().toJson(object), context);
    }

    /**
     * The IP lookup key; "" when none is stored.
     */
    public static String getApiKeyFindLocation(Context context) {
        String key = getStringKey(KEY_API_FIND_LOCATION, context);
        return key == null ? "" : key;
    }

    public static void saveApiKeyFindLocation(Context context, String key) {
        saveStringSPR(KEY_API_FIND_LOCATION, key, context);
    }
}
