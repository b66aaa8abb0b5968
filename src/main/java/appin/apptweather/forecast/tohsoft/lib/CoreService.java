package appin.apptweather.forecast.tohsoft.lib;

import android.content.Context;

/**
 * Keeps the package name that the rate prompt links to.
 */
public class CoreService {
    private static String packageName;

    public static void initPackageName(Context context) {
        packageName = context.getPackageName();
    }
}
