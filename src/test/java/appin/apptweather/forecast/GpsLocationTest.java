package appin.apptweather.forecast;

import static android.location.LocationManager.GPS_PROVIDER;
import static android.location.LocationManager.NETWORK_PROVIDER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;

import appin.apptweather.forecast.database.PreferenceHelper;
import appin.apptweather.forecast.models.Location.Address;
import appin.apptweather.forecast.service.FetchAddressIntentService;
import appin.apptweather.forecast.service.LocationService;
import appin.apptweather.forecast.utils.PlaceUtils;

import funapps.weather.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import stubserver.StubServer;

/** The location icon takes one fix, names it and puts it first in the pager. */
@RunWith(RobolectricTestRunner.class)
public class GpsLocationTest {

    /** A geocoder that answers with the test's list (Robolectric's answers nothing). */
    @Implements(Geocoder.class)
    public static class AnsweringGeocoder {
        static List<android.location.Address> answer = new ArrayList<>();

        @Implementation
        protected List<android.location.Address> getFromLocation(double lat, double lng, int max) {
            return answer;
        }
    }

    private static Application app() {
        return (Application) TestSupport.context();
    }

    /** Permissions granted, GPS on or off, the fix the location manager last knew; no service started yet. */
    private static void device(boolean gps, double lat, double lng) {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(GPS_PROVIDER, gps);
        shadowOf(lm).setProviderEnabled(NETWORK_PROVIDER, true);
        Location fix = new Location(gps ? GPS_PROVIDER : NETWORK_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        shadowOf(lm).setLastKnownLocation(fix.getProvider(), fix);
        // services started earlier answer the provider change themselves; only the next one is followed
        TestSupport.waitFor(() -> true);
        shadowOf(app()).clearStartedServices();
    }

    /** Runs the LocationService the app started, then the address lookup that it starts. */
    private static void runLocationService() {
        Robolectric.buildService(LocationService.class, shadowOf(app()).getNextStartedService()).create().startCommand(0, 1);
        TestSupport.waitFor(() -> true);
        Intent fetch = shadowOf(app()).getNextStartedService();
        assertEquals(FetchAddressIntentService.class.getName(), fetch.getComponent().getClassName());
        Robolectric.buildService(FetchAddressIntentService.class, fetch).create().get().onHandleIntent(fetch);
    }

    private static Address stored() {
        return (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", Address.class, app());
    }

    /** The name LocationService stores for this fix. */
    private static String locate(boolean gps, double lat, double lng) {
        device(gps, lat, lng);
        PreferenceHelper.saveObjectSPR(null, "KEY_OBJECT_ADDRESS", app());
        app().startService(new Intent(app(), LocationService.class));
        runLocationService();
        TestSupport.waitFor(() -> stored() != null);
        return stored() == null ? null : stored().getFormatted_address();
    }

    private static void offline() {
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void locationIconPutsTheFixedCityFirst() {
        TestSupport.firstRunDone(false, true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(TestSupport.waitFor(() -> HomePagerTest.shownLoadedPage(activity) != null));

        String[][] fixes = {{"35.70", "139.70", "Tokyo, Tokyo, Japan"}, {"-33.80", "151.20", "Sydney, New South Wales, Australia"}};
        for (String[] fix : fixes) {
            // a second fix elsewhere renames the first page
            device(true, Double.parseDouble(fix[0]), Double.parseDouble(fix[1]));
            activity.findViewById(R.id.ivLocation).performClick();
            runLocationService();
            assertTrue(TestSupport.waitFor(() -> HomePagerTest.shownLoadedPage(activity) != null
                    && HomePagerTest.title(activity).equals(fix[2])));
        }
    }

    @Test
    @Config(shadows = AnsweringGeocoder.class)
    public void geocoderAnswerAndCachedPlaceNeedNoNetwork() {
        offline();
        android.location.Address geocoded = new android.location.Address(null);
        String[] lines = {"1-1 Marunouchi", "Chiyoda City", "Tokyo", "Japan"};
        for (int i = 0; i < lines.length; i++) {
            geocoded.setAddressLine(i, lines[i]);
        }
        AnsweringGeocoder.answer = new ArrayList<>();
        AnsweringGeocoder.answer.add(geocoded);
        try {
            // every line; cached under the coordinates rounded to 4 decimals
            assertEquals("1-1 Marunouchi, Chiyoda City, Tokyo, Japan", locate(true, 35.68951, 139.69172));
            assertTrue(TestSupport.waitFor(() -> PlaceUtils.getPlace(app(), "35.6895", "139.6917") != null));
            // no geocoder answer now: the cached place, short ("region, country") with GPS off
            AnsweringGeocoder.answer = new ArrayList<>();
            assertEquals("Tokyo, Japan", locate(false, 35.68949, 139.69168));
        } finally {
            AnsweringGeocoder.answer = new ArrayList<>();
        }
    }

    @Test
    public void serverNamesTheFixShortWithoutGpsCachesItAndFailureKeepsTheCoordinates() throws Exception {
        // no geocoder answer, nothing cached: the server's reverse geocoding, "region, country" with GPS off
        assertEquals("Île-de-France, France", locate(false, 48.86, 2.35));
        assertTrue(TestSupport.waitFor(() -> PlaceUtils.getPlace(app(), "48.86", "2.35") != null));

        // the server cannot be reached, or answers what can't be read: the fix is kept under the placeholder
        TestSupport.behindProxy(null, () -> {
            assertEquals(app().getString(R.string.txt_advertisement), locate(true, 40.42, -3.7));
            assertEquals(-3.7, stored().getGeometry().getLocation().getLng(), 1e-9);
        });
        TestSupport.behindProxy(StubServer.encode("<html>Bad gateway</html>"), () -> {
            assertEquals(app().getString(R.string.txt_advertisement), locate(true, 41.39, 2.17));
            assertEquals(2.17, stored().getGeometry().getLocation().getLng(), 1e-9);
        });

        // offline, the place the server named comes from the cache, in full with GPS on
        offline();
        assertEquals("Paris, Île-de-France, France", locate(true, 48.86, 2.35));
    }
}
