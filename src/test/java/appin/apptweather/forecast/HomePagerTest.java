package appin.apptweather.forecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import appin.apptweather.forecast.fragments.HomeFragment;

import funapps.weather.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Jobs 2 and 3: the home pager loads the shown page's forecast from the server. */
@RunWith(RobolectricTestRunner.class)
public class HomePagerTest {

    /** The HomeFragment the pager shows now, once its weather has arrived; else null. */
    static HomeFragment shownLoadedPage(MainActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment && f.getUserVisibleHint() && f.getView() != null
                    && ((TextView) f.getView().findViewById(R.id.tvSummary)).length() > 0) {
                return (HomeFragment) f;
            }
        }
        return null;
    }

    static String title(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString();
    }

    @Test
    public void savedAddressPageShowsItsForecast() {
        TestSupport.firstRunDone(false, false);
        TestSupport.saveAddress("Paris, Ile-de-France, France", 48.8566, 2.3522);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(TestSupport.waitFor(() -> shownLoadedPage(activity) != null));
        HomeFragment page = shownLoadedPage(activity);
        assertEquals("Paris, Ile-de-France, France", title(activity));
        String temperature = ((TextView) page.getView().findViewById(R.id.tvTemperature)).getText().toString();
        assertTrue(temperature, temperature.matches("-?\\d+"));
        assertEquals("C", ((TextView) page.getView().findViewById(R.id.tvTypeTemperature)).getText().toString());
        assertTrue(((TextView) page.getView().findViewById(R.id.tvHumidity)).getText().toString().endsWith("%"));
        assertTrue(((TextView) page.getView().findViewById(R.id.tvSunrise)).getText().toString().matches("\\d\\d:\\d\\d"));
        RecyclerView hours = page.getView().findViewById(R.id.rvHour);
        RecyclerView days = page.getView().findViewById(R.id.rvDay);
        assertEquals(48, hours.getAdapter().getItemCount());
        assertEquals(8, days.getAdapter().getItemCount());
    }

    @Test
    public void currentLocationComesFromTheIpLookup() {
        TestSupport.firstRunDone(true, true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // the key request (type 1), then the lookup of this machine's loopback address
        assertTrue(TestSupport.waitFor(() -> shownLoadedPage(activity) != null));
        assertEquals("Hanoi,Vietnam", title(activity));
        assertEquals("F", ((TextView) shownLoadedPage(activity).getView().findViewById(R.id.tvTypeTemperature)).getText().toString());
    }
}
