package appin.apptweather.forecast.network;

import android.content.Context;
import android.os.AsyncTask;

import appin.apptweather.forecast.database.PreferenceHelper;

/**
 * Looks up the device's address by IP, using an API key kept in preferences. getAddressFromNetwork
 * sends the lookup when a key is stored. When none is stored it fetches one through getNewApiKey,
 * whose background callback saves the key and calls getAddressFromNetwork again. apiKeyRequested
 * limits each helper instance to a single key fetch.
 */
public class LocationHelper {
    private static final String REQUEST_TAG = "GET_ADDRESS_FROM_NETWORK";
    private RequestCallback requestCallback;
    private boolean apiKeyRequested = false;
    private TaskType taskType = TaskType.CURRENT_LOCATION_IP;

    public LocationHelper(RequestCallback requestCallback){
        this.requestCallback = requestCallback;
    }

    public void getAddressFromNetwork(final Context context){
        String apiKey = PreferenceHelper.getApiKeyFindLocation(context);
        // Once a fetch has happened, an empty stored key no longer triggers another fetch and the
        // lookup is sent with that empty key.
        if (apiKey.isEmpty() && !apiKeyRequested) {
            getNewApiKey(context);
        } else {
            new VolleyNetworkService().getResponseNoDecodeFromRequestGet(
                    NetworkServices.getAddressFromNetwork(apiKey), REQUEST_TAG, true, requestCallback, taskType);
        }
    }

    private void getNewApiKey(final Context context) {
        apiKeyRequested = true;
        new VolleyNetworkService().getResponseFromRequestGet(NetworkServices.getApiKey(),
                REQUEST_TAG, true, new AsyncTask<Object, Object, Object[]>() {
                    @Override
                    protected Object[] doInBackground(Object... params) {
                        try {
                            String apiKey = String.valueOf(params[0]);
                            // An empty response, or one equal to the key already stored, ends with
                            // onError code -101 and no retry, so the loop cannot repeat on the
                            // same key.
                            if (apiKey.isEmpty() || apiKey.equals(PreferenceHelper.getApiKeyFindLocation(context))) {
                                if (requestCallback != null)
                                    requestCallback.onError(taskType, -101, "Detect current location failed.");
                                return new Object[0];
                            }
                            PreferenceHelper.saveApiKeyFindLocation(context, apiKey);
                            // Retries the lookup. apiKeyRequested is already true, so this cannot
                            // start another key fetch.
                            getAddressFromNetwork(context);
                        } catch (Exception ex) {
                        }
                        return new Object[0];
                    }
                });
    }
}
