/*
 * Checks what happens on a home page whose forecast has loaded. Tapping the hourly or daily "more"
 * row, or an item of the hourly strip, pushes a list fragment over the pager and switches the
 * toolbar title and navigation icon; the toolbar's navigation button pops the list again. tap
 * clicks, idles the main looper and checks the toolbar in one step, so each case reads as a tap
 * and its expected result. A second test shows that without forecast data the same taps change
 * nothing.
 */
package appin.apptweather.forecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.support.v4.app.Fragment;
import android.widget.ImageButton;
import android.widget.ListView;

import appin.apptweather.forecast.database.Preference;
import appin.apptweather.forecast.database.PreferenceHelper;
import appin.apptweather.forecast.fragments.HomeFragment;
import appin.apptweather.forecast.models.Location.Address;

import funapps.weather.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** "more" (or an hour item) on a loaded page pushes the hourly or daily list; the toolbar icon closes it. */
@RunWith(RobolectricTestRunner.class)
public class WeatherListsTest {
    private static final String PARIS = "Paris, Ile-de-France, France";

    /** Taps the view, then returns the list shown over the pager (null when none) after checking the toolbar. */
    private static ListView tap(MainActivity activity, View view, String title, int icon) {
        view.performClick();
        // Idles the main looper so the fragment transaction started by the click has run before
        // the toolbar is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(title, HomePagerTest.title(activity));
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Drawables loaded from the same resource share one ConstantState, while each getDrawable
        // call returns a new Drawable. Comparing the states therefore checks the icon resource
        // without relying on instance identity.
        assertSame(activity.getResources().getDrawable(icon).getConstantState(), toolbar.getNavigationIcon().getConstantState());
        View container = activity.findViewById(R.id.container);
        ListView list = container.findViewById(R.id.lvHour);
        // The hourly list is looked up first; null means neither list is shown under the
        // container.
        return list != null ? list : container.findViewById(R.id.lvDay);
    }

    private static String row(ListView list, int position) {
        // Builds the row's view straight from the adapter, with no recycled view, so rows beyond
        // the screen can be read too.
        return TestSupport.texts(list.getAdapter().getView(position, null, list));
    }

    @Test
    public void hourlyAndDailyListsOpenFromALoadedPageAndClose() {
        TestSupport.firstRunDone(true, false);
        // Overrides the "false" that firstRunDone saved for distance and time format, giving the
        // km and 12-hour clock that the row patterns expect.
        PreferenceHelper.saveStringSPR("KEY_DISTANCE", "true", TestSupport.context());
        PreferenceHelper.saveStringSPR("KEY_TIME_FORMAT", "true", TestSupport.context());
        TestSupport.saveAddress(PARIS, 48.8566, 2.3522);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(TestSupport.waitFor(() -> HomePagerTest.shownLoadedPage(activity) != null));
        View page = HomePagerTest.shownLoadedPage(activity).getView();
        View navigation = null;
        // getTouchables lists the toolbar's tappable views; the loop keeps the last ImageButton,
        // which the test uses as the navigation button.
        for (View v : activity.findViewById(R.id.toolbar).getTouchables()) {
            navigation = v instanceof ImageButton ? v : navigation;
        }

        // every hour, in °F, km and the 12-hour clock
        ListView hours = tap(activity, page.findViewById(R.id.llMoreHour), "Hourly weather", R.drawable.ic_back);
        // There are 48 hourly rows, so position 47 is the last one.
        assertEquals(48, hours.getAdapter().getCount());
        String row = row(hours, 47);
        // Matches a row such as "03:00 PM | ... | Wind: 12 km | ... | 61°F | ".
        assertTrue(row, row.matches("\\d\\d:\\d\\d [AP]M \\| .* \\| Wind: \\d+ km \\| .* \\| -?\\d+°F \\| "));
        assertEquals(null, tap(activity, navigation, PARIS, R.drawable.ic_menu));
        // An empty back stack shows the navigation tap popped the list instead of pushing
        // something else.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());

        // every day, with its date
        ListView days = tap(activity, page.findViewById(R.id.llMoreDay), "Daily weather", R.drawable.ic_back);
        // There are 8 daily rows, the last at position 7.
        assertEquals(8, days.getAdapter().getCount());
        row = row(days, 7);
        assertTrue(row, row.matches("\\w+ \\| \\d+/\\d+ \\| .* km \\| .* \\| -?\\d+°F / -?\\d+°F \\| "));
        assertEquals(null, tap(activity, navigation, PARIS, R.drawable.ic_menu));

        // an item of the hourly strip opens the hourly list too
        RecyclerView strip = page.findViewById(R.id.rvHour);
        // strip.getChildAt(0) is the first laid-out hour item, and it opens the same 48-row list.
        assertEquals(48, tap(activity, strip.getChildAt(0), "Hourly weather", R.drawable.ic_back).getAdapter().getCount());
        assertEquals(null, tap(activity, navigation, PARIS, R.drawable.ic_menu));
        // online, going back warns of nothing
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void withoutDataTheMoreTapsDoNothing() {
        TestSupport.firstRunDone(false, false);
        // an address without coordinates never loads a forecast
        Preference.addDataBase(TestSupport.context(), new Address("Nowhere", false));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View page = null;
        // No waitFor is needed: with nothing to load, the fragments exist right after setup. The
        // loop keeps the visible HomeFragment, or the last one if several match.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            page = f instanceof HomeFragment && f.getUserVisibleHint() ? f.getView() : page;
        }
        // The title stays "Nowhere" and the icon stays ic_menu, which shows no list was pushed.
        assertEquals(null, tap(activity, page.findViewById(R.id.llMoreHour), "Nowhere", R.drawable.ic_menu));
        assertEquals(null, tap(activity, page.findViewById(R.id.llMoreDay), "Nowhere", R.drawable.ic_menu));
    }
}
