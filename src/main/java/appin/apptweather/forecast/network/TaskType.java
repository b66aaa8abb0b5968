package appin.apptweather.forecast.network;

/**
 * Labels for requests, passed back to callbacks and used to build Volley request tags.
 */
public enum TaskType {
    ADDRESS_DETAILS, WEATHER_REQUEST, LOCATION_REQUEST, CURRENT_LOCATION_IP , LOCK_WEATHER, NOTIFI_WEATHER, WIDGET_WEATHER, NOTIFI_TEMP_WEATHER,
}
