package appin.apptweather.forecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Job 4: the location icon takes one fix, names it and puts it first in the pager. */
@RunWith(RobolectricTestRunner.class)
public class GpsLocationTest {

    /** A geocoder that answers with the list the test gives (Robolectric's answers nothing). */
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

    /** Grants the permissions and sets the providers; the fix is what the location manager last knew. */
    private static void device(boolean gps, double lat, double lng) {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(gps ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(fix.getProvider(), fix);
    }

    /** Runs the started LocationService and the address lookup it starts, as the system would. */
    private static void runLocationService(Intent start) {
        // earlier services answer the provider change themselves; only this one's lookup is run
        TestSupport.waitFor(() -> true);
        shadowOf(app()).clearStartedServices();
        Robolectric.buildService(LocationService.class, start).create().startCommand(0, 1);
        Intent fetch = null;
        for (int i = 0; i < 50 && fetch == null; i++) {
            TestSupport.waitFor(() -> true);
            Intent next = shadowOf(app()).getNextStartedService();
            if (next != null && next.getComponent().getClassName().equals(FetchAddressIntentService.class.getName())) {
                fetch = next;
            }
        }
        Robolectric.buildService(FetchAddressIntentService.class, fetch).create().get().onHandleIntent(fetch);
    }

    private static String locate(boolean gps, double lat, double lng) {
        device(gps, lat, lng);
        PreferenceHelper.saveObjectSPR(null, "KEY_OBJECT_ADDRESS", app());
        runLocationService(new Intent(app(), LocationService.class));
        TestSupport.waitFor(() -> stored() != null);
        return stored() == null ? null : stored().getFormatted_address();
    }

    private static Address stored() {
        return (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", Address.class, app());
    }

    @Test
    public void locationIconPutsTheFixedCityFirst() {
        TestSupport.firstRunDone(false, true);
        device(true, 35.70, 139.70);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(TestSupport.waitFor(() -> HomePagerTest.shownLoadedPage(activity) != null));
        shadowOf(app()).clearStartedServices();

        activity.findViewById(R.id.ivLocation).performClick();
        runLocationService(shadowOf(app()).getNextStartedService());
        assertTrue(TestSupport.waitFor(() -> HomePagerTest.shownLoadedPage(activity) != null
                && HomePagerTest.title(activity).equals("Tokyo, Tokyo, Japan")));

        // a second fix elsewhere renames the first page
        device(true, -33.80, 151.20);
        activity.findViewById(R.id.ivLocation).performClick();
        runLocationService(shadowOf(app()).getNextStartedService());
        assertTrue(TestSupport.waitFor(() -> HomePagerTest.shownLoadedPage(activity) != null
                && HomePagerTest.title(activity).equals("Sydney, New South Wales, Australia")));
    }

    @Test
    @Config(shadows = AnsweringGeocoder.class)
    public void geocoderAnswerAndCachedPlaceNeedNoNetwork() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        android.location.Address geocoded = new android.location.Address(Locale.US);
        geocoded.setAddressLine(0, "1-1 Marunouchi");
        geocoded.setAddressLine(1, "Chiyoda City");
        geocoded.setAddressLine(2, "Tokyo");
        geocoded.setAddressLine(3, "Japan");
        AnsweringGeocoder.answer = new ArrayList<>();
        AnsweringGeocoder.answer.add(geocoded);
        try {
            // the geocoder's lines after the first; the place is cached under the rounded coordinates
            assertEquals("Chiyoda City, Tokyo, Japan", locate(true, 35.68951, 139.69172));
            assertEquals(35.68951, stored().getGeometry().getLocation().getLat(), 1e-9);
            assertTrue(TestSupport.waitFor(() -> PlaceUtils.getPlace(app(), "35.6895", "139.6917") != null));

            // the geocoder has nothing now: the cached place answers, short with GPS off
            AnsweringGeocoder.answer = new ArrayList<>();
            assertEquals("Tokyo, Japan", locate(false, 35.68949, 139.69168));
        } finally {
            AnsweringGeocoder.answer = new ArrayList<>();
        }
    }

    @Test
    public void serverNamesTheFixShortWithoutGpsCachesItAndFailureKeepsTheCoordinates() {
        // no geocoder answer, nothing cached: the reverse geocode request; "region, country" with GPS off
        assertEquals("Île-de-France, France", locate(false, 48.86, 2.35));
        assertTrue(TestSupport.waitFor(() -> PlaceUtils.getPlace(app(), "48.86", "2.35") != null));

        // the server cannot be reached (a dead proxy for every host): the fix is still stored, under
        // the placeholder name
        String[] proxy = {"http.proxyHost", "127.0.0.1", "http.proxyPort", "1", "http.nonProxyHosts", ""};
        String[] saved = new String[proxy.length];
        for (int i = 0; i < proxy.length; i += 2) {
            saved[i] = System.getProperty(proxy[i]);
            System.setProperty(proxy[i], proxy[i + 1]);
        }
        try {
            assertEquals(app().getString(R.string.txt_advertisement), locate(true, 40.42, -3.7));
            assertEquals(-3.7, stored().getGeometry().getLocation().getLng(), 1e-9);
        } finally {
            for (int i = 0; i < proxy.length; i += 2) {
                if (saved[i] == null) {
                    System.clearProperty(proxy[i]);
                } else {
                    System.setProperty(proxy[i], saved[i]);
                }
            }
        }

        // offline, the place the server named is taken from the cache, in full with GPS on
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("Paris, Île-de-France, France", locate(true, 48.86, 2.35));
    }
}
