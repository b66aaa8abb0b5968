package appin.apptweather.forecast.utility;

import android.util.Log;

/**
 * Error log of the app; a Throwable is logged with its stack trace.
 */
public class DebugLog {
    private static final String TAG = "Weather";

    public static void loge(Object message) {
        if (message instanceof Throwable) {
            Log.e(TAG, "", (Throwable) message);
        } else {
            Log.e(TAG, String.valueOf(message));
        }
    }
}
