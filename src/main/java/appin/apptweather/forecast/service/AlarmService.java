/*
 * Fetches current weather for one saved place and shows it as a notification. onHandleIntent calls
 * request, which picks an address: the stored current-location address when KEY_CURRENT_LOCATION
 * is set, otherwise the first saved address. request then creates the answered latch and starts
 * GetWeatherDataHelper with this service as its RequestCallback, and the worker thread blocks on
 * that latch. onSuccess parses the JSON, builds the notification from weatherEntity and mTitle,
 * and counts the latch down, as onError and onFailure also do; these fields persist across intents
 * handled by the same instance.
 */
package appin.apptweather.forecast.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationManagerCompat;

import appin.apptweather.forecast.MainActivity;
import appin.apptweather.forecast.database.Preference;
import appin.apptweather.forecast.database.PreferenceHelper;
import appin.apptweather.forecast.models.Location.Address;
import appin.apptweather.forecast.models.Weather.Currently;
import appin.apptweather.forecast.models.Weather.WeatherEntity;
import appin.apptweather.forecast.network.GetWeatherDataHelper;
import appin.apptweather.forecast.network.RequestCallback;
import appin.apptweather.forecast.network.TaskType;
import appin.apptweather.forecast.utils.Utils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class AlarmService extends IntentService implements Response.ErrorListener, RequestCallback {

    /**
     * A fixed id, so each new alarm notification replaces the previous one and request can cancel
     * it by that same id.
     */
    public static final int NOTIFICATION_ID_ALARM = 1100;
    private Address mAddress = new Address();
    private String mTitle;
    /**
     * Weather parsed from the latest successful answer; setupNotification posts nothing while it
     * is null.
     */
    private WeatherEntity weatherEntity;
    /**
     * Set when the weather request goes out and counted down by its answer.
     */
    private CountDownLatch answered;

    public AlarmService() {
        super("AlarmService");
    }


    /**
     * Runs on the IntentService worker thread. The weather request completes asynchronously
     * through onSuccess, so this waits for its answer (a minute at most) and the service is not
     * stopped before the notification is built.
     */
    @Override
    public void onHandleIntent(Intent intent) {
        request();
        try {
            if (answered != null) answered.await(1, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Tapping the notification opens MainActivity; NEW_TASK together with CLEAR_TOP clears the
     * activities above an existing MainActivity instead of stacking a new copy.
     */
    private void setupNotification() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (weatherEntity != null) {
            Currently currently = weatherEntity.getCurrently();
            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // FLAG_CANCEL_CURRENT with request code 0 replaces any earlier PendingIntent for this
            // intent. The text is the Celsius value rounded by Math.round (20.6 becomes 21),
            // followed by the summary text from Utils.getTextWeather.
            Notification.Builder mBuilder = new Notification.Builder(this)
                    .setContentIntent(PendingIntent.getActivity(this, 0,
                            intent, PendingIntent.FLAG_CANCEL_CURRENT))
                    .setContentTitle(mTitle)
                    .setContentText(Math.round(Utils.convertFtoC(currently.getTemperature())) + "°C (" + Utils.getTextWeather(currently.getSummary(), this) + ")")
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setSmallIcon(Utils.getIconWeatherDay(currently.getIcon()));
            mNotificationManager.notify(NOTIFICATION_ID_ALARM, mBuilder.build());
        }
    }

    private void request() {
        boolean isCurrentLocation = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        Type typeToken = new AddressTypeToken().getType();
        // Reset first, so an address left from an earlier intent on this same instance is not
        // reused when nothing is stored now.
        mAddress = null;
        if (isCurrentLocation) {
            mAddress = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", typeToken, this);
        } else if (Preference.getAndress(this) != null && Preference.getAndress(this).size() != 0) {
            mAddress = Preference.getAndress(this).get(0);
        }
        // With no address at all, an alarm notification already on screen is removed.
        if (mAddress == null)
            NotificationManagerCompat.from(this).cancel(NOTIFICATION_ID_ALARM);
        // The request needs coordinates, so an address without geometry or location sends nothing
        // and creates no latch.
        if (mAddress != null && mAddress.getGeometry() != null && mAddress.getGeometry().getLocation() != null) {
            mTitle = mAddress.getFormatted_address();
            double longitude;
            double latitude;
            longitude = mAddress.getGeometry().getLocation().getLng();
            latitude = mAddress.getGeometry().getLocation().getLat();
            // When offline, no request goes out and no new latch is created, so there is no fresh
            // answer for onHandleIntent to wait for.
            if (!Utils.isNetworkConnected(this)) {
                return;
            } else {
                // The latch must exist before the request starts, because the callback that counts
                // it down may arrive before this method returns.
                answered = new CountDownLatch(1);
                new GetWeatherDataHelper(TaskType.NOTIFI_WEATHER, this).getWeatherData(latitude, longitude, 0L);
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }

    @Override
    public void onFailure(TaskType taskType, int errorCode, String error) {
        answered.countDown();
    }

    @Override
    public void onProgress(TaskType taskType, long uploaded, int percent) {

    }

    @Override
    public void onSuccess(TaskType taskType, String response) {
        // Every answer counts the latch down, but only a NOTIFI_WEATHER answer replaces
        // weatherEntity and posts the notification.
        if (taskType.equals(TaskType.NOTIFI_WEATHER)) {
            weatherEntity = Utils.parseJsonData(response);
            setupNotification();
        }
        answered.countDown();
    }

    @Override
    public void onError(TaskType taskType, int errorCode, String error) {
        answered.countDown();
    }

    class AddressTypeToken extends TypeToken<Address> {
    }
}
