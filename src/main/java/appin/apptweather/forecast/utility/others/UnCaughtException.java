/*
 * Logs a crash report built from device info, the thread's name and the full stack trace of the
 * uncaught exception.
 */
package appin.apptweather.forecast.utility.others;

import android.content.Context;
import android.util.Log;

import appin.apptweather.forecast.utility.DebugLog;
import appin.apptweather.forecast.utility.UtilsLib;

/**
 * Default handler for uncaught exceptions: reports the device and the stack trace.
 */
public class UnCaughtException implements Thread.UncaughtExceptionHandler {
    private final Context context;

    public UnCaughtException(Context context) {
        this.context = context;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // The exception is only logged here; nothing passes it on to any other handler.
        DebugLog.loge(UtilsLib.getInfoDevices(context) + "Thread: " + thread.getName() + "\n"
                + Log.getStackTraceString(throwable));
    }
}
