/*
 * Fetches current weather for one saved address and shows it as an ongoing notification with a
 * temperature icon, or cancels that notification. onHandleIntent calls request, which picks the
 * address, sets mTitle and sends the weather request. The network helper answers through
 * onSuccess, onFailure or onError. onSuccess parses the reply into weatherEntity and calls
 * customNotification. Each of those three callbacks counts down the latch that onHandleIntent
 * waits on, so the worker thread stays alive until an answer arrives or a minute passes.
 */
package appin.apptweather.forecast.service;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationManagerCompat;
import android.widget.RemoteViews;

import appin.apptweather.forecast.MainActivity;
import appin.apptweather.forecast.database.Preference;
import appin.apptweather.forecast.database.PreferenceHelper;
import appin.apptweather.forecast.models.Location.Address;
import appin.apptweather.forecast.models.Weather.Currently;
import appin.apptweather.forecast.models.Weather.WeatherEntity;
import appin.apptweather.forecast.network.GetWeatherDataHelper;
import appin.apptweather.forecast.network.RequestCallback;
import appin.apptweather.forecast.network.TaskType;
import appin.apptweather.forecast.utility.UtilsLib;
import appin.apptweather.forecast.utils.Utils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;

import funapps.weather.R;

import java.lang.reflect.Type;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class NotificationService extends IntentService implements Response.ErrorListener, RequestCallback {
    /**
     * One id is used for every notify and cancel here, so a new notification replaces the old one
     * and cancel removes it.
     */
    public static final int NOTIFICATION_ID = 1122;
    private Address mAddress = new Address();
    /**
     * Filled by onSuccess and read by customNotification, which does nothing while it is null.
     */
    private WeatherEntity weatherEntity;
    /**
     * Formatted address of the chosen location, set in request and shown as the notification's
     * address text.
     */
    private String mTitle;
    /**
     * Set when the weather request goes out and counted down by its answer.
     */
    private CountDownLatch answered;

    public NotificationService() {
        super("NotificationService");
    }

    /**
     * Waits for the weather request's answer (a minute at most), so the service is not stopped
     * before the notification is built.
     */
    @Override
    public void onHandleIntent(Intent i) {
        request();
        try {
            // The latch is null when request sent nothing (no usable address or no network), so
            // the wait is skipped and the service ends at once; await returns after the timeout
            // whether or not an answer came.
            if (answered != null) answered.await(1, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public void request() {
        boolean isCurrentLocation = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        Type addressType = new TypeToken<Address>() {
        }.getType();
        // Cleared first so that an address from a previous run is not reused when neither source
        // yields one.
        mAddress = null;
        // With the current-location setting on, the address is the object stored under
        // KEY_OBJECT_ADDRESS; otherwise it is the first saved address, and a null or empty list
        // leaves it null.
        if (isCurrentLocation) {
            mAddress = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", addressType, this);
        } else {
            if (Preference.getAndress(this) != null && Preference.getAndress(this).size() > 0) {
                mAddress = Preference.getAndress(this).get(0);
            }
        }
        // With no address there is nothing to show, so any earlier notification is removed.
        if (mAddress == null) {
            NotificationManagerCompat.from(this).cancel(NOTIFICATION_ID);
        }
        if (mAddress != null && mAddress.getGeometry() != null && mAddress.getGeometry().getLocation() != null) {
            mTitle = mAddress.getFormatted_address();
            double lng = mAddress.getGeometry().getLocation().getLng();
            double lat = mAddress.getGeometry().getLocation().getLat();
            if (Utils.isNetworkConnected(this)) {
                // The latch is created only when a request is actually sent, with one count for
                // its one answer.
                answered = new CountDownLatch(1);
                new GetWeatherDataHelper(TaskType.NOTIFI_TEMP_WEATHER, this).getWeatherData(lat, lng, -1);
            }
        }
    }

    @TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN)
    public void customNotification() {
        boolean isNotification = PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_SECOND", this);
        // With this setting off, the notification is cancelled instead of built.
        if (isNotification) {
            if (weatherEntity != null) {
                Currently currently = weatherEntity.getCurrently();
                int temp = 0;
                String text = "";
                String status = Utils.getTextWeather(currently.getSummary(), this);
                // parseBoolean gives false for a missing value or any text other than true, so
                // Celsius is the default.
                boolean isFahrenheit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TEMPERATURE", this));
                // negative temperatures are mapped to icon levels above the positive range
                if (isFahrenheit) {
                    temp = (int) Math.round(currently.getTemperature());
                    text = temp + "°F (" + status + ")";
                    // For example, -5°F gives level 140 - (-5) = 145 and -10°C gives 60 - (-10) =
                    // 70; readings below -130°F or -60°C keep their negative value.
                    if (-130 <= temp && temp <= -1) {
                        temp = 140 - temp;
                    }
                } else {
                    temp = (int) Math.round(Utils.convertFtoC(currently.getTemperature()));
                    text = temp + "°C (" + status + ")";
                    if (-60 <= temp && temp <= -1) {
                        temp = 60 - temp;
                    }
                }
                RemoteViews remoteView = new RemoteViews(getPackageName(), R.layout.custom_layout_notification);
                Intent notificationIntent = new Intent(this, MainActivity.class);
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
                Notification.Builder builder = new Notification.Builder(this);
                if (isFahrenheit) {
                    // The second argument picks the level of a level-list drawable, so each
                    // temperature selects its own icon image.
                    builder.setSmallIcon(R.drawable.temp_image_f, temp);
                } else {
                    builder.setSmallIcon(R.drawable.temp_image_c, temp);
                }
                builder.setAutoCancel(true);
                builder.setContentIntent(pendingIntent);
                builder.setContent(remoteView);
                // Ongoing, together with FLAG_NO_CLEAR below, keeps the user from swiping the
                // notification away or clearing it.
                builder.setOngoing(true);

                String time = UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm");
                // A true KEY_TIME_FORMAT switches the clock to 12-hour with AM/PM; otherwise it is
                // 24-hour.
                if (isStatusTimeFormat()) {
                    time = UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a");
                }
                remoteView.setTextViewText(R.id.tv_temperature_second, text);
                remoteView.setTextViewText(R.id.tv_address_second, mTitle);
                remoteView.setImageViewResource(R.id.iv_large_weather, Utils.getIconWeatherDay(currently.getIcon()));
                remoteView.setImageViewResource(R.id.iv_small_weather, Utils.getIconWeatherMin(currently.getIcon()));
                remoteView.setTextViewText(R.id.tv_time_system, time);
                Notification notification = builder.build();
                notification.flags |= Notification.FLAG_NO_CLEAR;
                NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                manager.notify(NOTIFICATION_ID, notification);
            }
        } else {
            NotificationManagerCompat.from(this).cancel(NOTIFICATION_ID);
        }
    }

    public boolean isStatusTimeFormat() {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TIME_FORMAT", this));
    }

    @Override
    public void onSuccess(TaskType type, String data) {
        // Other task types are ignored, but the latch is still counted down so onHandleIntent
        // stops waiting.
        if (type.equals(TaskType.NOTIFI_TEMP_WEATHER)) {
            weatherEntity = Utils.parseJsonData(data);
            customNotification();
        }
        answered.countDown();
    }

    @Override
    public void onFailure(TaskType type, int errorCode, String errorMsg) {
        // No notification is built on failure; counting down only releases the waiting
        // onHandleIntent.
        answered.countDown();
    }

    @Override
    public void onError(TaskType type, int errorCode, String errorMsg) {
        answered.countDown();
    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }

    @Override
    public void onProgress(TaskType type, long currentProgress, int totalSize) {

    }
}
