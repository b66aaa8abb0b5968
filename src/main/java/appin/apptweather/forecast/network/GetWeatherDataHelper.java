package appin.apptweather.forecast.network;

import android.util.Log;

import appin.apptweather.forecast.utils.Utils;

/**
 * Throttles weather requests before handing them to VolleyNetworkService. Both public entry points
 * first reject a call made too soon after lastTimeUpdate, and getData then refuses to start while
 * requesting is true. Every rejection calls onError with code -101 and the helper's TaskType.
 * requesting is set true in getData but becomes false again only through setRequesting, so the
 * caller has to reset it once a response arrives.
 */
public class GetWeatherDataHelper {
    private static final String REQUEST_TAG = "GET_WEATHER_DATA";
    private RequestCallback requestCallback;
    private boolean requesting = false;
    /**
     * The one-argument constructor keeps this WEATHER_REQUEST default; the two-argument one
     * replaces it.
     */
    private TaskType taskType = TaskType.WEATHER_REQUEST;

    public GetWeatherDataHelper(RequestCallback callback) {
        this.requestCallback = callback;
    }

    public GetWeatherDataHelper(TaskType taskType, RequestCallback callback) {
        this.requestCallback = callback;
        this.taskType = taskType;
    }

    public void setRequesting(boolean requesting) {
        this.requesting = requesting;
    }

    public void getWeatherData(double lat, double lon, long lastTimeUpdate) {
        // A lastTimeUpdate of 0 or less skips the window. Otherwise, for example, an update 3
        // minutes ago gives 180000 ms, under 300000, so the call is rejected.
        if (lastTimeUpdate > 0 && System.currentTimeMillis() - lastTimeUpdate < (5 * 60 * 1000)) {
            Log.e(getClass().getSimpleName(), "\nRETURN WHEN request lower 5 minutes" + ":: \n" +
                    "Current Time: " + Utils.getDateTime(System.currentTimeMillis(), "HH:mm:ss") + "\n" +
                    "Updated Time: " + Utils.getDateTime(lastTimeUpdate, "HH:mm:ss"));
            if (requestCallback != null) {
                requestCallback.onError(taskType, -101, "");
            }
            return;
        }
        getData(lat, lon);
    }

    public void getWeatherDataOutsideApplication(double lat, double lon, long lastTimeUpdate) {
        // Same check with a 30 minute window: 1800000 ms.
        if (lastTimeUpdate > 0 && System.currentTimeMillis() - lastTimeUpdate < (30 * 60 * 1000)) {
            Log.e(getClass().getSimpleName(), "\nRETURN WHEN request lower 30 minutes" + ":: \n" +
                    "Current Time: " + Utils.getDateTime(System.currentTimeMillis(), "HH:mm:ss") + "\n" +
                    "Updated Time: " + Utils.getDateTime(lastTimeUpdate, "HH:mm:ss"));
            if (requestCallback != null) {
                requestCallback.onError(taskType, -101, "");
            }
            return;
        }
        getData(lat, lon);
    }

    private void getData(double lat, double lon) {
        if (requesting) {
            if (requestCallback != null)
                requestCallback.onError(taskType, -101, "");
            return;
        }
        // Set before the request is sent, so any call arriving while it is in flight takes the
        // rejection branch above.
        requesting = true;
        new VolleyNetworkService().getResponseFromRequestGet(
                NetworkServices.getWeatherData(lat, lon),
                REQUEST_TAG + taskType.toString(), true, requestCallback, taskType);
    }

}
