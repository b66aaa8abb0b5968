package appin.apptweather.forecast.network;

import android.util.Log;

import appin.apptweather.forecast.utility.DebugLog;
import appin.apptweather.forecast.utils.Utils;

/**
 * Builds the URLs the network helpers pass to VolleyNetworkService. getApiKey,
 * getAddressFromLocation, searchAddress and getWeatherData each assemble a query starting with
 * "version=1&", a type number, an app id and a nested target URL after request=. That query is
 * encoded with Utils.encodeBase64, logged in plain form and appended to ENDPOINT.
 * getAddressFromNetwork instead appends the key directly to IP_FIND.
 */
public class NetworkServices {
    // Settings (system properties) whose defaults are the production endpoints.
    private static final String ENDPOINT = System.getProperty("weather.endpoint", "https://weatherapi.example/public/api.php?param=");
    /**
     * Static final, so the property is read once when the class loads; setting it afterwards
     * changes nothing.
     */
    private static final String IP_FIND = System.getProperty("weather.ipfind", "https://ipfind.co/me?auth=");
    private static final String API_VERSION = "version=1&";

    public static String getAddressFromNetwork(String apiKey){
        return IP_FIND + apiKey;
    }

    public static String getApiKey() {
        StringBuilder url;
        url =new StringBuilder(API_VERSION);
        // Type 1 is used only for this key request; the geocode builders use 4 and the weather
        // builder uses 2.
        url.append("type=1");
        url.append("&app_id=");
        url.append("YOUR_APP_ID");
        url.append("&request=");
        url.append(IP_FIND + "TOH_KEY");
        // The whole query, nested URL included, is encoded as one value and placed after
        // ENDPOINT's param=.
        String encoded = Utils.encodeBase64(url.toString());
        StringBuilder sb = new StringBuilder();
        sb.append("URL: ");
        sb.append(url);
        Log.d("LOGTAG", "getApiKey: "+sb.toString());
        DebugLog.loge(sb.toString());
        return (ENDPOINT + encoded).trim();
    }

    public static String getAddressFromLocation(double lat, double lng) {
        StringBuilder url;
        url =new StringBuilder(API_VERSION);
        url.append("type=4");
        url.append("&app_id=");
        url.append("YOUR_APP_ID");
        url.append("&request=");
        url.append("https://maps.googleapis.com/maps/api/geocode/"+"json?");
        url.append("latlng=");
        // Coordinates use Java's default double text, so lat 21.0 and lng 105.8 give
        // latlng=21.0,105.8.
        url.append(lat).append(",").append(lng);
        url.append("&key=");
        url.append("TOH_KEY");
        String encoded = Utils.encodeBase64(url.toString());
        StringBuilder sb = new StringBuilder();
        sb.append("URL: ");
        sb.append(url);
        DebugLog.loge(sb.toString());
        return (ENDPOINT + encoded).trim();
    }

    public static String searchAddress(String location) {
        StringBuilder url;
        url =new StringBuilder(API_VERSION);
        // Same type 4 and geocode target as getAddressFromLocation; only the address= parameter
        // differs from its latlng=.
        url.append("type=4");
        url.append("&app_id=");
        url.append("YOUR_APP_ID");
        url.append("&request=");
        url.append("https://maps.googleapis.com/maps/api/geocode/"+"json?");
        url.append("address=");
        url.append(Utils.urlEncodeString(location));
        url.append("&key=");
        url.append("TOH_KEY");
        String encoded = Utils.encodeBase64(url.toString());
        StringBuilder sb = new StringBuilder();
        sb.append("URL: ");
        sb.append(url);
        DebugLog.loge(sb.toString());
        return (ENDPOINT + encoded).trim();
    }

    public static String getWeatherData(double lat, double lon){
        StringBuilder url;
        url =new StringBuilder(API_VERSION);
        url.append("type=2");
        url.append("&app_id=");
        url.append("YOUR_APP_ID");
        url.append("&request=");
        // The coordinates form the last path segment, so lat 10.5 and lon 106.7 end the target
        // with /10.5,106.7.
        url.append("https://api.forecast.io/forecast/" + "TOH_KEY" + "/" + lat + "," + lon);
        String encoded = Utils.encodeBase64(url.toString());
        StringBuilder sb = new StringBuilder();
        sb.append("URL: ");
        sb.append(url);
        DebugLog.loge(sb.toString());
        return (ENDPOINT + encoded).trim();
    }
}
