/*
 * Static helpers for a weather app's screens, widgets and services, with no instances and no
 * shared state except one progress dialog. Forecast condition codes and summaries map to drawable
 * and string resources, and epoch timestamps in seconds or milliseconds format in a given time
 * zone. Other helpers build share intents, check network, location, overlay permission and running
 * processes or services, and gzip-and-Base64 encode strings. encodeBase64 and decodeBase64 are a
 * pair: the decoder strips the random padding the encoder inserts, then unzips through extract.
 * showProgress and dismissCurrentDialog share the static progressDialog field.
 */
package appin.apptweather.forecast.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.provider.Settings;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import appin.apptweather.forecast.models.Weather.WeatherEntity;
import appin.apptweather.forecast.service.LockScreen;
import appin.apptweather.forecast.utility.DebugLog;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import funapps.weather.R;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;

public class Utils {
    /**
     * requestOverlayPermission passes this code to startActivityForResult, so the calling
     * Activity's onActivityResult must compare against it to recognise the overlay settings
     * result.
     */
    public static final int REQUEST_CODE_GRANT_OVERLAY_PERMISSIONS = 1102;
    /**
     * Holds the only tracked dialog; showProgress replaces it and dismissCurrentDialog clears it,
     * so at most one dialog is managed at a time.
     */
    private static ProgressDialog progressDialog;

    public static int isNativeAds(int position) {
        return 0;
    }

    public static boolean isNativeAds(int position, int number_item) {
        // With two items per unit, an ad slot falls on every third position, at indices 2, 5, 8
        // and so on.
        int number_ads_per_unit_ad = 2;

        // For lists of one or two items, only the last position counts; with number_item 2, only
        // position 1 returns true.
        if (number_item <= number_ads_per_unit_ad) {
            return (position == number_item - 1) ? true : false;
        } else {
            ArrayList<Integer> hasUnitAd = new ArrayList<>();
            int count = 0;

            // count rises 1, 2 and then resets at the index where it already equals 2. Tracing
            // number_item 7 gives i=2 added, then i=5 added, so positions 2 and 5 are ad slots.
            for (int i = 0; i < number_item; i++) {
                if (count > 0 && count % number_ads_per_unit_ad == 0) {
                    hasUnitAd.add(i);
                    count = 0;
                } else {
                    count = count + 1;
                }
            }

            for (Integer integer : hasUnitAd) {
                if (position == integer) {
                    return true;
                }
            }
            return false;
        }
    }

    public static boolean isNetworkConnected(Context mContext) {
        try {
            ConnectivityManager connMgr = (ConnectivityManager) mContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            // getActiveNetworkInfo is called twice, and a null result means no active network. Any
            // exception, such as a missing service, falls through to false.
            return connMgr.getActiveNetworkInfo() != null && connMgr
                    .getActiveNetworkInfo().isConnected();
        } catch (Exception ignored) {

        }
        return false;
    }

    public static void setAutoWidthHeight(Context context, View view, int intPerWidth, int intPerHeight) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);
        int screenHeight = metrics.heightPixels;
        int screenWidth = metrics.widthPixels;

        // A value of -1 leaves that dimension unchanged. Multiplication comes before integer
        // division, so a 1080-pixel-wide screen with intPerWidth 50 gives 540 pixels. The caller
        // must apply the layout params afterwards if the view is already laid out.
        if (intPerHeight != -1)
            view.getLayoutParams().height = (screenHeight) * intPerHeight / 100;
        if (intPerWidth != -1)
            view.getLayoutParams().width = (screenWidth) * intPerWidth / 100;
    }
    public static int getBackGroundWidgetsWeather(String weather) {
        // Switching on a String calls hashCode, so a null weather code throws
        // NullPointerException. Any unlisted code gets the default widget background.
        switch (weather) {
            case "wind":
                return R.drawable.wind_widget_bg;
            case "snow":
                return R.drawable.snow_widget_bg;
            case "sleet":
                return R.drawable.sleet_widget_bg;
            case "fog":
                return R.drawable.fog_widget_bg;
            case "partly-cloudy-night":
                return R.drawable.partly_cloudy_night_widget_bg;
            case "partly-cloudy-day":
                return R.drawable.partly_cloudy_day_widget_bg;
            case "cloudy":
                return R.drawable.cloudy_widget_bg;
            case "clear-night":
                return R.drawable.clear_night_widget_bg;
            case "clear-day":
                return R.drawable.clear_day_widget_bg;
            case "rain":
                return R.drawable.rain_widget_bg;
            case "night":
                return R.drawable.night_widget_bg;
            default:
                return R.drawable.default_bg_widget;
        }
    }

    /**
     * Method to return the small icon resource ID for the weather.
     *
     * @param summary The weather summary to check.
     * @return The resource ID for the small icon of the specified weather.
     */
    public static int getIconWeatherMin(String summary) {
        // "cloudy" and "sleet" are not listed, so they fall to the default cloudy icon along with
        // any unknown code.
        switch (summary) {
            case "wind":
                return R.drawable.wind_min;
            case "snow":
                return R.drawable.snow_min;
            case "fog":
                return R.drawable.ic_fog_min;
            case "partly-cloudy-night":
                return R.drawable.partly_night_min;
            case "partly-cloudy-day":
                return R.drawable.partly_day_min;
            case "clear-night":
                return R.drawable.sleep_min;
            case "clear-day":
                return R.drawable.ic_sun_min;
            case "rain":
                return R.drawable.rain_min;
            default:
                return R.drawable.ic_cloudy_min;
        }
    }

    public static int getBackground(String weather) {
        // Every listed code and the default return the same drawable, so the result does not
        // depend on the input.
        switch (weather) {
            case "sleet":
            case "partly-cloudy-night":
            case "cloudy":
            case "clear-night":
            case "clear-day":
            case "rain":
            case "night":
            case "fog":
            case "wind":
            case "snow":
            case "partly-cloudy-day":
                return R.drawable.bg3;

            default:
                return R.drawable.bg3;
        }
    }

    public static String getTextWeather(String summary, Context context) {
        // Matching is exact and case-sensitive on English summary phrases. Anything else, such as
        // "Light Snow", is returned untranslated.
        switch (summary) {
            case "Clear":
                return context.getString(R.string.txt_clear);

            case "Partly Cloudy":
                return context.getString(R.string.txt_partly_cloudy);
            case "Mostly Cloudy":
                return context.getString(R.string.txt_mostly_cloudy);

            case "Overcast":
                return context.getString(R.string.txt_overcast);
            case "Rain":
                return context.getString(R.string.txt_rain);
            case "Light Rain":
                return context.getString(R.string.txt_light_rain);
            case "Drizzle":
                return context.getString(R.string.txt_dizzle);
            case "Heavy Rain":
                return context.getString(R.string.heavy_rain);
            case "Rain and Breezy":
                return context.getString(R.string.txt_rain_breezy);
            default:
                return summary;
        }
    }

    public static WeatherEntity parseJsonData(String result) {
        try {
            Gson gson = new Gson();
            // Parses in two steps, first to a JsonObject tree and then to WeatherEntity. Malformed
            // JSON or a mismatched field type throws and is turned into a null return, so callers
            // must null-check.
            JsonObject json = gson.fromJson(result, JsonObject.class);
            return gson.fromJson(json, new WeatherEntityType().getType());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The anonymous-style subclass captures the generic type WeatherEntity at runtime so Gson can
     * see the full type through getType().
     */
    static class WeatherEntityType extends TypeToken<WeatherEntity> {
    }


    public static int getIconWeatherDay(String summary) {
        // "sleet" has no large icon here and falls to the cloudy default.
        switch (summary) {
            case "wind":
                return R.drawable.ic_wind_max;
            case "snow":
                return R.drawable.ic_snow_max;
            case "fog":
                return R.drawable.ic_fog_max;
            case "partly-cloudy-night":
                return R.drawable.ic_partly_cloudy_night_max;
            case "partly-cloudy-day":
                return R.drawable.ic_partly_cloudy_day_max;
            case "cloudy":
                return R.drawable.ic_cloudy_max;
            case "clear-night":
                return R.drawable.ic_sleep_max;
            case "clear-day":
                return R.drawable.ic_sun_max;
            case "rain":
                return R.drawable.ic_rain_max;
            default:
                return R.drawable.ic_cloudy_max;
        }
    }

    public static void showOrHideKeyboard(Activity activity, boolean isShow) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Returns before touching the keyboard when no view has focus, so showing is skipped too.
        if (activity.getCurrentFocus() == null) {
            return;
        }
        if (isShow) {
            // SHOW_FORCED keeps the keyboard up until explicitly hidden, and HIDE_IMPLICIT_ONLY is
            // the flag toggleSoftInput uses when hiding.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        } else {
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * date is in epoch seconds, since it is multiplied by 1000 before formatting. The output is a
     * 24-hour "HH:mm" string in the named zone.
     */
    public static String getHourAndMutine(long date, String timeZone) {
        Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone(timeZone));
        calendar.setTimeInMillis(date);
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        format.setTimeZone(TimeZone.getTimeZone(timeZone));
        return format.format(date * 1000L);
    }

    public static String getHourAndMutineFormat(long date, String timeZone) {
        Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone(timeZone));
        calendar.setTimeInMillis(date);
        // "hh" gives a 12-hour clock with no AM/PM marker; formatTimeHour supplies the marker
        // separately.
        SimpleDateFormat format = new SimpleDateFormat("hh:mm");
        format.setTimeZone(TimeZone.getTimeZone(timeZone));
        return format.format(date * 1000L);
    }

    public static String formatTimeHour(long date, String timeZone) {
        Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone(timeZone));
        calendar.setTimeInMillis(date);
        SimpleDateFormat format = new SimpleDateFormat("H");
        format.setTimeZone(TimeZone.getTimeZone(timeZone));
        String hour = format.format(date * 1000L);
        // Parses the 0 to 23 hour in the given zone. For example, 12:30 gives 12, which is at
        // least 12, so the result is "PM"; 00:15 gives 0, so the result is "AM".
        int h = Integer.parseInt(hour);
        return h >= 12 ? "PM" : "AM";
    }

    public static String formatTimeHourWidgets(long date) {
        // Unlike formatTimeHour, date here is already in milliseconds and the device's default
        // time zone is used.
        SimpleDateFormat format = new SimpleDateFormat("H");
        String hour = format.format(date);
        int h = Integer.parseInt(hour);
        return h >= 12 ? "PM" : "AM";
    }

    public static String getDayAndMonth(long date, String timeZone) {
        Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone(timeZone));
        calendar.setTimeInMillis(date);
        SimpleDateFormat format = new SimpleDateFormat("MM/dd");
        format.setTimeZone(TimeZone.getTimeZone(timeZone));
        return format.format(date * 1000L);
    }

    public static String getDayOfWeekStringForDetailWeather(long dt, String timeZone) {
        Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone(timeZone));
        calendar.setTimeInMillis(dt);
        SimpleDateFormat format = new SimpleDateFormat("EEE.MM/dd/yyyy");
        format.setTimeZone(TimeZone.getTimeZone(timeZone));
        // dt is formatted directly as milliseconds, not seconds, giving output such as
        // "Mon.03/04/2024" style text in the named zone.
        return format.format(dt);
    }

    public static String getDayOfWeekString(long dt, String timeZone, Context mContext) {
        Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone(timeZone));
        // Here dt is in seconds. Calendar.DAY_OF_WEEK is computed in the given zone, so the same
        // instant can name different days in different zones.
        calendar.setTimeInMillis(dt * 1000L);
        switch (calendar.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SATURDAY:
                return mContext.getString(R.string.day_saturday);
            case Calendar.FRIDAY:
                return mContext.getString(R.string.day_friday);
            case Calendar.THURSDAY:
                return mContext.getString(R.string.day_thursday);
            case Calendar.WEDNESDAY:
                return mContext.getString(R.string.day_wednesday);
            case Calendar.TUESDAY:
                return mContext.getString(R.string.day_tuesday);
            case Calendar.MONDAY:
                return mContext.getString(R.string.day_monday);
            case Calendar.SUNDAY:
                return mContext.getString(R.string.day_sunday);
        }
        return "";
    }

    public static double convertFtoC(double f) {
        // 212 °F gives (212 − 32) / 1.8 = 100 °C.
        return (f - 32) / 1.8;
    }

    public static double convertMitoKm(double m) {
        // Dividing by miles-per-kilometre, 1 mile gives about 1.609 km.
        return (m / 0.62137);
    }

    public static double convertInToMillimet(double i) {
        // Dividing by inches-per-millimetre, 1 inch gives about 25.4 mm.
        return (i / 0.03937);
    }

    public static String windDirectionFromDegress(double windBearing, Context mContext) {
        String[] directions = {mContext.getString(R.string.direction_north),
                mContext.getString(R.string.direction_north_north_east),
                mContext.getString(R.string.direction_north_east),
                mContext.getString(R.string.direction_east_north_east),
                mContext.getString(R.string.direction_east),
                mContext.getString(R.string.direction_east_south_east),
                mContext.getString(R.string.direction_south_east),
                mContext.getString(R.string.direction_south_south_east),
                mContext.getString(R.string.direction_south),
                mContext.getString(R.string.direction_south_south_west),
                mContext.getString(R.string.direction_south_west),
                mContext.getString(R.string.direction_west_south_west),
                mContext.getString(R.string.direction_west),
                mContext.getString(R.string.direction_west_north_west),
                mContext.getString(R.string.direction_north_west),
                mContext.getString(R.string.direction_north_norh_west)};

        // Each of the 16 sectors is 22.5° wide, and adding 11.25 centres sector 0 on north. For
        // example, 350° gives 361.25 / 22.5 = 16.05, which truncates to 16, and 16 % 16 is 0, so
        // the result is north. 100° gives 4.94, truncated to 4, which is east. The modulo keeps
        // bearings of 348.75 to 360 in range. Negative bearings truncate toward zero and would
        // give a negative index.
        return directions[(int) ((windBearing + 11.25) / 22.5) % 16];
    }

    @SuppressLint("WrongConstant")
    public static void shareApps(Context mContext) {
        if (mContext != null) {
            Intent temp;
            ArrayList<Intent> targetedShareIntents = new ArrayList<>();

            // Each lookup matches a name fragment against installed apps that can receive
            // ACTION_SEND. Apps that are not installed yield null and are skipped, so the chooser
            // lists only what exists.
            temp = getShareIntent(mContext, "facebook");
            if (temp != null)
                targetedShareIntents.add(temp);
            temp = getShareIntent(mContext, "twitter");
            if (temp != null)
                targetedShareIntents.add(temp);
            temp = getShareIntent(mContext, "plus");
            if (temp != null)
                targetedShareIntents.add(temp);
            temp = getShareIntent(mContext, "line");
            if (temp != null)
                targetedShareIntents.add(temp);
            temp = getShareIntent(mContext, "zalo");
            if (temp != null)
                targetedShareIntents.add(temp);
            temp = getShareIntent(mContext, "gmail");
            if (temp != null)
                targetedShareIntents.add(temp);

            if (!targetedShareIntents.isEmpty()) {
                // The first found intent becomes the chooser's main target and is removed, so it
                // is not duplicated among the extra initial intents. FLAG_ACTIVITY_NEW_TASK lets a
                // non-Activity context start the chooser.
                Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Share app");

                chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                        targetedShareIntents.toArray(new Parcelable[targetedShareIntents.size()]));

                mContext.startActivity(chooserIntent);
            }
        }
    }

    public static boolean isAppRunning(final Context context, final String packageName) {
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
        for (int d = 0; d < procInfos.size(); d++) {
            // Compares against process names, which by default equal the package name, so a
            // process renamed in a manifest would not match.
            if (procInfos.get(d).processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static boolean checkOverlayPermission(Context context) {
        // Below Android 6.0, the overlay permission is granted at install time, so true is
        // returned without asking the system.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return true;
        else {
            return Settings.canDrawOverlays(context);
        }
    }

    public static void requestOverlayPermission(Context context) {
        // Non-Activity contexts are silently ignored, since startActivityForResult needs an
        // Activity to deliver the result back.
        if (context instanceof Activity) {
            Activity instance = (Activity) context;
            final String packageName = context.getPackageName();
            final Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + packageName));
            instance.startActivityForResult(intent, REQUEST_CODE_GRANT_OVERLAY_PERMISSIONS);
        }
    }


    public static String urlEncodeString(String text) {
        if (text == null)
            return text;

        try {
            // If encoding throws, text still holds the original value, so the input is returned
            // unchanged. A null input is returned as null.
            text = URLEncoder.encode(text, "utf-8");
        } catch (Exception ex) {
            return text;
        }
        return text;
    }

    public static String urlDecodeString(String text) {
        if (text == null)
            return text;

        try {
            // On a malformed escape sequence, the original text is returned instead of a partial
            // decode.
            text = URLDecoder.decode(text, "utf-8");
        } catch (Exception ex) {
            return text;
        }
        return text;
    }

    public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            // Matches on the fully qualified class name of the running service component.
            if (serviceClass.getName().equals(service.service.getClassName())) {
                DebugLog.loge(service.service.getClassName() + " is running");
                return true;
            }
        }
        return false;
    }

    public static void stopLockScreenService(Context context) {
        try {
            // Stops only when the service is found running. Any exception from the query or from
            // stopping is swallowed.
            boolean serviceLockRun = Utils.isMyServiceRunning(context, LockScreen.class);
            if (serviceLockRun) {
                context.stopService(new Intent(context, LockScreen.class));
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Gzips the string, encodes it as Base64 padded with random characters
     * (5 in front, 5 after the first 10 characters, 5 at the end), removes
     * line breaks and URL-encodes the result.
     */
    public static String encodeBase64(String str) {
        // Base64.DEFAULT wraps lines every 76 characters and ends with a newline. Because the
        // 10-character split comes before newline removal and the first line is longer than 10,
        // the split never lands on a line break.
        String result = Base64.encodeToString(compress(str),
                Base64.DEFAULT);
        // For example, "aaaaa" + "0123456789" + "bbbbb" + rest + "ccccc". decodeBase64 relies on
        // exactly these three 5-character blocks at these positions.
        result = randomString(5) + result.substring(0, 10) + randomString(5) + result.substring(10) + randomString(5);
        result = result.replace("\n", "");
        // URL encoding turns Base64's '+', '/' and '=' into percent escapes. The alphanumeric
        // padding is unchanged, so its blocks stay 5 characters long.
        result = Utils.urlEncodeString(result);
        return result;
    }

    public static String decodeBase64(String body) {
        // Null or empty input returns null. Any later failure, such as an input shorter than the
        // padding, also returns null.
        if (body == null || body.isEmpty()) {
            return null;
        }
        try {
            // Undoes the encoder's padding in reverse order. Dropping the last 5 and first 5
            // characters leaves "0123456789bbbbbrest", and cutting characters 10 to 14 leaves
            // "0123456789rest".
            body = body.substring(0, body.length() - 5);
            body = body.substring(5);
            body = body.substring(0, 10) + body.substring(15);
            byte[] bytes = Base64.decode(body, Base64.DEFAULT);
            body = extract(bytes);
            // URL decoding is applied to the unzipped text, not to the padded string before
            // stripping.
            body = Utils.urlDecodeString(body);
            return body;
        } catch (Exception ex) {
            return null;
        }
    }

    private static byte[] compress(String str) {
        try {
            // The string length is only the initial buffer capacity; the buffer grows as needed.
            // Closing gzip before toByteArray flushes the gzip trailer, without which the data
            // would be incomplete. Any failure returns null.
            ByteArrayOutputStream out = new ByteArrayOutputStream(str.length());
            GZIPOutputStream gzip;
            gzip = new GZIPOutputStream(out);
            gzip.write(str.getBytes("UTF-8"));
            gzip.close();
            byte[] data = out.toByteArray();
            out.close();
            return data;
        } catch (Exception ex) {
            return null;
        }
    }

    private static String extract(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return "";
        }
        String str = "";
        try {
            // Only data starting with the two-byte gzip header is decompressed. Other bytes are
            // decoded with the platform default charset.
            if (isCompressed(bytes)) {
                GZIPInputStream gis = new GZIPInputStream(
                        new ByteArrayInputStream(bytes));

                BufferedReader bf = new BufferedReader(new InputStreamReader(
                        gis, "UTF-8"));
                StringBuffer outStr = new StringBuffer();
                String line;
                // readLine drops line terminators, so line breaks in the unzipped text are not
                // kept in the result.
                while ((line = bf.readLine()) != null) {
                    outStr.append(line);
                }
                str = outStr.toString();
            } else {
                str = new String(bytes);
            }
        } catch (Exception ignored) {
        }
        // str is assigned only after the whole read succeeds, so any exception, including a
        // one-byte input failing the header check, yields "".
        return str;
    }

    private static boolean isCompressed(byte[] compressed) {
        // Checks the two fixed magic bytes that begin every gzip stream. The array must have at
        // least two bytes, otherwise this throws.
        return (compressed[0] == (byte) 0x1f) && (compressed[1] == (byte) 0x8b);
    }

    private static String randomString(int length) {
        // Draws each of the length characters uniformly from 62 alphanumerics, using a new
        // SecureRandom per call.
        SecureRandom random = new SecureRandom();

        StringBuffer result = new StringBuffer();
        String alphapel = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
        for (int i = 0; i < length; i++) {
            result.append(alphapel
                    .charAt(random.nextInt(alphapel.length())));
        }
        return result.toString();
    }

    public static String getDateTime(long date, String dateFormat) {
        // date is in milliseconds and formatting uses the device's default time zone and locale.
        SimpleDateFormat dateFormatter = new SimpleDateFormat(dateFormat);
        return dateFormatter.format(date);
    }

    public static void showProgress(Context mContext, String message) {
        // Any dialog already tracked is dismissed first, so repeated calls do not stack dialogs.
        dismissCurrentDialog();

        try {
            // The field is assigned before show(), so if show throws, the field still refers to an
            // unshown dialog. dismissCurrentDialog handles that case, because it checks isShowing
            // before dismissing.
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage(message);
            progressDialog.show();
        } catch (Exception ignored) {
        }
    }

    public static void dismissCurrentDialog() {
        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Clearing the reference releases the dialog and its context even when it was not
                // showing.
                progressDialog = null;
            }
        } catch (Exception ignored) {
        }
    }

    public static Intent getShareIntent(Context mContext, String packageName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (packageName.equals("gmail")) {
            // Uses a wildcard MIME type for the last fragment requested by shareApps and plain
            // text for the others, which changes which apps queryIntentActivities returns.
            intent.setType("*/*");
        } else {
            intent.setType("text/plain");
        }
        PackageManager pm = mContext.getPackageManager();
        List<ResolveInfo> activityList = pm.queryIntentActivities(intent, 0);

        if (activityList.isEmpty())
            return null;

        boolean hasIntent = false;
        for (ResolveInfo app : activityList) {
            // Matching is a lower-cased substring test on package or activity name. If several
            // apps match, setPackage runs again each time, so the last match in the list wins and
            // the same intent object is reused.
            if ((app.activityInfo.packageName.toLowerCase()).contains(packageName) || (app.activityInfo.name.toLowerCase()).contains(packageName)) {
                intent.putExtra(Intent.EXTRA_SUBJECT, "Android Weather app");
                intent.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=funapps.weather");
                intent.setPackage(app.activityInfo.packageName);
                hasIntent = true;
            }
        }
        if (hasIntent)
            return intent;
        else
            return null;
    }

    public static boolean isLocationEnable(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked, so a device with network location on but GPS off
        // returns false.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static String getDateTime(String timezonID, String format) {
        // Formats the current instant in the zone given by ID. Joda's forID throws
        // IllegalArgumentException for an unrecognised ID.
        return new DateTime().withZone(DateTimeZone.forID(timezonID)).toString(DateTimeFormat.forPattern(format));
    }

    public static void loadImageWithGlide(Context mContext, int drawable, ImageView imgSource) {
        // A null context skips loading. Glide errors, such as a destroyed Activity, are logged and
        // not rethrown.
        if (mContext != null) {
            try {
                Glide.with(mContext).load(drawable).into(imgSource);
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
    }


}
