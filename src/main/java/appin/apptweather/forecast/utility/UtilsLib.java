/*
 * Groups static helpers that install a process-wide crash handler, format a millisecond timestamp,
 * show a centred toast and build a plain-text device and package report. getDateTime relies on
 * checkLongValue, so any input that is not a plain long integer is formatted as epoch zero.
 */
package appin.apptweather.forecast.utility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.Gravity;
import android.widget.Toast;

import appin.apptweather.forecast.utility.others.UnCaughtException;

import java.text.SimpleDateFormat;
import java.util.Locale;

@SuppressLint({"SimpleDateFormat", "InlinedApi", "DefaultLocale"})
public class UtilsLib {
    public static void preventCrashError(Context context) {
        // This replaces the default handler for every thread in the process, so any uncaught
        // exception after this call goes to UnCaughtException.
        Thread.UncaughtExceptionHandler uncaughtExceptionHandler = new UnCaughtException(context);
        Thread.setDefaultUncaughtExceptionHandler(uncaughtExceptionHandler);
    }
    public static String getDateTime(Object datetime, String format) {
        long millis = 0;
        try {
            // String.valueOf turns null into "null", which checkLongValue maps to 0, so both null
            // and "1.5e3" format the epoch instant.
            millis = UtilsLib.checkLongValue(String.valueOf(datetime));
        } catch (Exception ignored) {
        }
        // The pattern is applied with the default locale and time zone; an invalid pattern throws
        // IllegalArgumentException, which is not caught here.
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        return dateFormat.format(millis);
    }

    public static void showToast(Context context, String text) {
        // Empty text skips the toast entirely.
        if (!text.isEmpty()) {
            Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
            // Centres the toast, then shifts it 230 pixels below the centre.
            toast.setGravity(Gravity.CENTER, 0, 230);
            toast.show();
        }
    }
    public static String getInfoDevices(Context context) {
        StringBuilder builder = new StringBuilder();
        builder.append("Locale: ").append(Locale.getDefault()).append('\n');
        if (context != null) {
            try {
                PackageManager pm = context.getPackageManager();
                PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
                final String version = pi.versionName;
                builder.append("Package: ").append(pi.packageName).append('\n');
                builder.append("Version: ").append(version).append('\n');
                int verCode = pi.versionCode;
                builder.append("VersionCode: ").append(verCode).append('\n');
            } catch (Exception e) {
                // A failed package lookup still yields the locale and build fields, with a note in
                // place of the version lines.
                DebugLog.loge("Error:\n" + e);
                if (context != null)
                    builder.append("Could not get Version information for").append(context.getPackageName()).append('\n');
            }
        } else
            builder.append("Context == null\n");
        // The build fields are appended whether or not package details were found.
        builder.append("Phone Model:").append(Build.MODEL).append('\n');
        builder.append("Android Version:").append(Build.VERSION.RELEASE).append('\n');
        builder.append("Board: ").append(Build.BOARD).append('\n');
        builder.append("Brand: ").append(Build.BRAND).append('\n');
        builder.append("Device: ").append(Build.DEVICE).append('\n');
        builder.append("Host: ").append(Build.HOST).append('\n');
        builder.append("ID: ").append(Build.ID).append('\n');
        builder.append("Model: ").append(Build.MODEL).append('\n');
        builder.append("Product:").append(Build.PRODUCT).append('\n');
        builder.append("Type: ").append(Build.TYPE).append('\n');
        return builder.toString();
    }
    public static long checkLongValue(String time) {
        // Blank input and anything Long.parseLong rejects both yield 0: "42" gives 42, but " 42"
        // or "4.2" give 0.
        if (!time.equals("")) {
            try {
                return Long.parseLong(time);
            } catch (Exception ignored) {
            }
        }
        return 0;
    }
}
