/*
 * Turns a Location from the intent into an address line and sends it back through the
 * ResultReceiver that came with it. The platform Geocoder is asked for one address; if it returns
 * none or throws, a GeoPlace stored by PlaceUtils under the same rounded coordinates is used
 * instead. Utils.isLocationEnable decides whether the full or the short address is sent. After a
 * successful geocode, the result is saved as a GeoPlace under coordinates rounded to four
 * decimals, the same key the fallback looks up.
 */
package appin.apptweather.forecast.service;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import appin.apptweather.forecast.models.GeoPlace;
import appin.apptweather.forecast.utils.Constants;
import appin.apptweather.forecast.utils.PlaceUtils;
import appin.apptweather.forecast.utils.Utils;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FetchAddressIntentService extends IntentService {
    private static final String TAG = "FetchAddressIntentService";
    /**
     * Read from the intent before any result is delivered; deliverResultToReceiver depends on it
     * being set.
     */
    protected ResultReceiver mReceiver;

    public FetchAddressIntentService() {
        super("FetchAddressIntentService");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        String errorMessage = "";
        // Uses the device locale, so address lines come back in the user's language where the
        // geocoder supports it.
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        Location location = intent.getParcelableExtra(
                "funapps.weather.LOCATION_DATA_EXTRA");
        mReceiver = intent.getParcelableExtra("funapps.weather.RECEIVER");
        List<android.location.Address> addresses = null;
        try {
            addresses = geocoder.getFromLocation(
                    location.getLatitude(),
                    location.getLongitude(),
                    // Get just a single address.
                    1);
        } catch (IOException ioException) {
            // A geocoder exception only sets the message; the stored-place fallback below is still
            // tried, and a found place discards the message.
            errorMessage = "Service not available";
        } catch (IllegalArgumentException illegalArgumentException) {
            errorMessage = "Invalid latitude longitude";
        }

        // Formats to at most four decimals with no trailing zeros, so 21.028511 gives "21.0285"
        // and 105.8 gives "105.8". The same format is used both to look up and to save, so the
        // keys match.
        DecimalFormat df = new DecimalFormat("#.####");
        if (addresses == null || addresses.size() == 0) {
            GeoPlace place = PlaceUtils.getPlace(this, df.format(location.getLatitude()), df.format(location.getLongitude()));
            if (place == null) {
                // Keeps the geocoder exception message when one was set; otherwise the generic
                // text is used.
                if (errorMessage.isEmpty()) {
                    errorMessage = "No address found";
                }
                // FAILURE_RESULT carries an error text; SUCCESS_RESULT below carries an address.
                deliverResultToReceiver(Constants.FAILURE_RESULT, errorMessage);
            } else {
                if (Utils.isLocationEnable(this)) {
                    deliverResultToReceiver(Constants.SUCCESS_RESULT,
                            place.full_address_name);
                } else {
                    deliverResultToReceiver(Constants.SUCCESS_RESULT,
                            place.short_address_name);
                }
            }
        } else {
            Address address = addresses.get(0);
            ArrayList<String> addressFragments = new ArrayList<String>();
            ArrayList<String> addressFragmentsShort = new ArrayList<String>();
            int i = 0;
            // Collects the address lines from index 0 through getMaxAddressLineIndex; that index
            // is -1 when the address has no lines, which leaves the list empty.
            while (i <= address.getMaxAddressLineIndex()) {
                try {
                    addressFragments.add(address.getAddressLine(i));
                    i++;
                } catch (Exception e) {
                }
            }

            // The short form is the last two lines, taken only when there are more than two. Four
            // lines such as street, district, city, country give "city, country", while one or two
            // lines leave the short name empty.
            if (addressFragments.size() > 2) {
                addressFragmentsShort.add(addressFragments.get(addressFragments.size() - 2));
                addressFragmentsShort.add(addressFragments.get(addressFragments.size() - 1));
            }

            String full_address_name = TextUtils.join(", ", addressFragments);
            String short_address_name = TextUtils.join(", ", addressFragmentsShort);
            if (Utils.isLocationEnable(this)) {
                deliverResultToReceiver(Constants.SUCCESS_RESULT,
                        full_address_name);
            } else {
                deliverResultToReceiver(Constants.SUCCESS_RESULT,
                        short_address_name);
            }

            // Saved after the result is delivered, under the rounded coordinates, so a later
            // request for this spot can be answered by the fallback even when the geocoder fails.
            GeoPlace geoPlace = new GeoPlace();
            geoPlace.latitude = df.format(location.getLatitude());
            geoPlace.longitude = df.format(location.getLongitude());
            geoPlace.full_address_name = full_address_name;
            geoPlace.short_address_name = short_address_name;

            PlaceUtils.savePlace(this, geoPlace);
        }
    }

    /**
     * Wraps message in a Bundle under the RESULT_DATA_KEY extra and sends it with resultCode; the
     * receiver reads that same key.
     */
    private void deliverResultToReceiver(int resultCode, String message) {
        Bundle bundle = new Bundle();
        bundle.putString("funapps.weather.RESULT_DATA_KEY", message);
        mReceiver.send(resultCode, bundle);
    }
}
