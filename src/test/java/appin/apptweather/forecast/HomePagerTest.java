/*
 * Robolectric tests of MainActivity's pager of HomeFragment pages: a saved address's forecast,
 * wrap-around paging, reuse of a fresh cached forecast, the offline message, and the current
 * location from an IP lookup with its fallback. Each test sets the first-run state and saved
 * addresses through TestSupport, builds the activity and polls with TestSupport.waitFor, since
 * answers arrive asynchronously. shownLoadedPage and title are shared with DrawerTest and
 * GpsLocationTest.
 */
package appin.apptweather.forecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import appin.apptweather.forecast.database.DataCache;
import appin.apptweather.forecast.database.PreferenceHelper;
import appin.apptweather.forecast.fragments.HomeFragment;
import appin.apptweather.forecast.models.Location.Address;
import appin.apptweather.forecast.models.Weather.WeatherEntity;
import appin.apptweather.forecast.models.WeatherUpdate;
import appin.apptweather.forecast.network.BaseApplication;
import appin.apptweather.forecast.utils.Utils;

import funapps.weather.R;

import com.android.volley.RequestQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The home pager loads the shown page's forecast from the server. */
@RunWith(RobolectricTestRunner.class)
public class HomePagerTest {

    /** The HomeFragment the pager shows now, once its weather has arrived; else null. */
    static HomeFragment shownLoadedPage(MainActivity activity) {
        // A page counts when it is the visible HomeFragment, its view exists, and its summary text
        // is not empty, which is how the arrival of the weather is detected.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment && f.getUserVisibleHint() && f.getView() != null
                    && ((TextView) f.getView().findViewById(R.id.tvSummary)).length() > 0) {
                return (HomeFragment) f;
            }
        }
        // Null until then, which is why callers poll it.
        return null;
    }

    static String title(MainActivity activity) {
        // The toolbar title, which is the address on a location page and the advertisement text on
        // the ad page.
        return ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString();
    }

    @Test
    public void savedAddressPageShowsItsForecast() {
        TestSupport.firstRunDone(false, false);
        TestSupport.saveAddress("Paris, Ile-de-France, France", 48.8566, 2.3522);
        // the background image shows before any forecast, cached or from the server
        DataCache.getInstance().push("Paris, Ile-de-France, France", null);
        // Stopping Volley's queue holds back every request, so the background image is checked
        // before any answer; start() lets the requests go.
        RequestQueue queue = BaseApplication.getInstance().getRequestQueue();
        queue.stop();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(TestSupport.waitFor(() -> ((ImageView) activity.findViewById(R.id.ivHome)).getDrawable() != null));
        queue.start();

        assertTrue(TestSupport.waitFor(() -> shownLoadedPage(activity) != null));
        HomeFragment page = shownLoadedPage(activity);
        assertEquals("Paris, Ile-de-France, France", title(activity));
        String temperature = ((TextView) page.getView().findViewById(R.id.tvTemperature)).getText().toString();
        // A whole number, possibly negative; the message shows the text on failure.
        assertTrue(temperature, temperature.matches("-?\\d+"));
        // Celsius, as firstRunDone(false, ...) leaves it; with true the page shows "F".
        assertEquals("C", ((TextView) page.getView().findViewById(R.id.tvTypeTemperature)).getText().toString());
        assertTrue(((TextView) page.getView().findViewById(R.id.tvHumidity)).getText().toString().endsWith("%"));
        assertTrue(((TextView) page.getView().findViewById(R.id.tvSunrise)).getText().toString().matches("\\d\\d:\\d\\d"));
        WeatherEntity shown = (WeatherEntity) PreferenceHelper.getObjectSPR("KEY_ADD_DATABASE_WEATHER", WeatherEntity.class, activity);
        // On a Celsius page the dew point is the stored Fahrenheit value converted and rounded.
        assertEquals("" + Math.round(Utils.convertFtoC(shown.getCurrently().getDewPoint())),
                ((TextView) page.getView().findViewById(R.id.tvDewPoint)).getText().toString());
        RecyclerView hours = page.getView().findViewById(R.id.rvHour);
        RecyclerView days = page.getView().findViewById(R.id.rvDay);
        assertEquals(48, hours.getAdapter().getItemCount());
        assertEquals(8, days.getAdapter().getItemCount());
    }

    @Test
    public void pagingWrapsAroundToTheLastAddress() {
        TestSupport.firstRunDone(false, false);
        TestSupport.saveAddress("Paris, Ile-de-France, France", 48.8566, 2.3522);
        TestSupport.saveAddress("Tokyo, Tokyo, Japan", 35.6762, 139.6503);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(TestSupport.waitFor(() -> shownLoadedPage(activity) != null));

        // pages: 0 = copy of the last (the ad page), 1 Paris, 2 Tokyo, 3 the ad page, 4 = copy of Paris
        activity.getViewpager().setCurrentItem(0, false);
        String ad = activity.getString(R.string.txt_advertisement);
        // Landing on copy page 0 moves the pager to page 3, the real ad page with the
        // advertisement title.
        assertTrue(TestSupport.waitFor(() -> activity.getViewpager().getCurrentItem() == 3 && ad.equals(title(activity))));
        // Page 4, the copy of Paris, moves it back to page 1.
        activity.getViewpager().setCurrentItem(4, false);
        assertTrue(TestSupport.waitFor(() -> activity.getViewpager().getCurrentItem() == 1
                && "Paris, Ile-de-France, France".equals(title(activity))));
    }

    @Test
    public void freshCacheIsReusedAndOfflineSaysSo() {
        TestSupport.firstRunDone(false, false);
        Address paris = TestSupport.saveAddress("Lyon, Auvergne-Rhone-Alpes, France", 45.764, 4.8357);
        WeatherUpdate cached = new WeatherUpdate();
        // A minimal forecast: 50°F converts to exactly 10°C, the "10" expected below, and the
        // summary marks it as coming from the cache.
        cached.setWeatherData(Utils.parseJsonData("{\"timezone\":\"Etc/GMT-1\",\"currently\":{\"summary\":\"Cached sky\","
                + "\"icon\":\"fog\",\"temperature\":50},\"hourly\":{\"data\":[]},"
                + "\"daily\":{\"data\":[{\"icon\":\"fog\",\"temperatureMin\":41,\"temperatureMax\":59}]}}"));
        // 29 minutes is under the 30-minute limit, so this entry is shown without asking the
        // server.
        cached.setTime(System.currentTimeMillis() - 29 * 60 * 1000);
        DataCache.getInstance().push(paris.getFormatted_address(), cached);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(TestSupport.waitFor(() -> shownLoadedPage(activity) != null));
        TextView summary = shownLoadedPage(activity).getView().findViewById(R.id.tvSummary);
        assertEquals("Cached sky", summary.getText().toString());
        assertEquals("10", ((TextView) shownLoadedPage(activity).getView().findViewById(R.id.tvTemperature)).getText().toString());

        // over 30 minutes old: asked again
        cached.setTime(System.currentTimeMillis() - 31 * 60 * 1000);
        // The wait ends once the new page's summary is no longer "Cached sky", that is, once a
        // server answer has replaced it.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(TestSupport.waitFor(() -> shownLoadedPage(again) != null
                && !"Cached sky".equals(((TextView) shownLoadedPage(again).getView().findViewById(R.id.tvSummary)).getText().toString())));

        // offline, the page says so instead
        DataCache.getInstance().push(paris.getFormatted_address(), cached);
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null active network info means no connection at all.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Robolectric.buildActivity(MainActivity.class).setup();
        // The R.string.network toast is read from the latest toast Robolectric recorded.
        assertTrue(TestSupport.waitFor(() -> activity.getString(R.string.network).equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void currentLocationComesFromTheIpLookup() {
        // The first argument gives Fahrenheit, checked below; the second turns on the current
        // location, so the first page comes from the IP lookup.
        TestSupport.firstRunDone(true, true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // the key request (type 1), then the lookup of this machine's loopback address
        assertTrue(TestSupport.waitFor(() -> shownLoadedPage(activity) != null));
        // The title is the name that the lookup answer gives for the location.
        assertEquals("Hanoi,Vietnam", title(activity));
        assertEquals("F", ((TextView) shownLoadedPage(activity).getView().findViewById(R.id.tvTypeTemperature)).getText().toString());
    }

    @Test
    public void anIpLookupAnswerThatCantBeReadShowsTheSavedAddresses() throws Exception {
        TestSupport.firstRunDone(false, true);
        PreferenceHelper.saveApiKeyFindLocation(TestSupport.context(), "key");
        TestSupport.saveAddress("Paris, Ile-de-France, France", 48.8566, 2.3522);
        // Inside behindProxy the answers are this HTML, which can't be read as a location, so the
        // first page is the saved Paris address.
        TestSupport.behindProxy("<html>Bad gateway</html>", () -> {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertTrue(TestSupport.waitFor(() -> "Paris, Ile-de-France, France".equals(title(activity))));
        });
    }
}
