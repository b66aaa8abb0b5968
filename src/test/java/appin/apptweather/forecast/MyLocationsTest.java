/*
 * Tests of the my-locations list and the place search, chained as the app chains them. The home
 * title opens MyLocationActivity for a result, its add row opens Activity_SearchLocation for a
 * result, and handBack passes each finished screen's result code and intent to its caller. Saved
 * places are read back through Preference.getAndress, so checks compare both the visible rows and
 * the stored order. settle advances the paused main looper in 20 ms steps while polling, which
 * gives posted list updates and search results time to appear.
 */
package appin.apptweather.forecast;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import appin.apptweather.forecast.activities.Activity_SearchLocation;
import appin.apptweather.forecast.activities.MyLocationActivity;
import appin.apptweather.forecast.database.Preference;
import appin.apptweather.forecast.database.PreferenceHelper;
import appin.apptweather.forecast.models.Location.Address;

import funapps.weather.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** My locations and the search that adds a place. */
@RunWith(RobolectricTestRunner.class)
public class MyLocationsTest {
    /**
     * These constants are statically imported by NotificationsTest; PARIS keeps its accented Î
     * because it must equal the formatted address the search returns.
     */
    static final String HANOI = "Hanoi, Vietnam", PARIS = "Paris, Île-de-France, France", TOKYO = "Tokyo, Tokyo, Japan";

    /**
     * Each poll moves the main looper clock on by 20 ms before checking, and the result of
     * TestSupport.waitFor is returned so callers can assert on it.
     */
    static boolean settle(BooleanSupplier condition) {
        return TestSupport.waitFor(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        });
    }

    /**
     * Only rows the RecyclerView has laid out as children are read, in display order, so rows
     * outside the layout are not included.
     */
    static List<String> rows(MyLocationActivity screen) {
        RecyclerView list = screen.findViewById(R.id.rv_my_location);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_my_location_address)).getText().toString());
        }
        return out;
    }

    /**
     * The formatted addresses come back in the order they were saved, so order mistakes show up
     * here as well as in rows.
     */
    static List<String> saved(Context context) {
        return Preference.getAndress(context).stream().map(Address::getFormatted_address).collect(Collectors.toList());
    }

    /** As the system hands a result back. */
    static void handBack(Activity caller, IntentForResult request, Activity done) {
        // The finished screen must have called finish; its result is then delivered to the caller
        // together with the original request intent.
        assertTrue(done.isFinishing());
        shadowOf(caller).receiveResult(request.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    static IntentForResult openFromTitle(MainActivity main) {
        // The title is clicked only after the home page has loaded, and the for-result request is
        // returned so its intent can build the list screen.
        assertTrue(TestSupport.waitFor(() -> HomePagerTest.shownLoadedPage(main) != null));
        main.findViewById(R.id.llTitleToolbar).performClick();
        return shadowOf(main).getNextStartedActivityForResult();
    }

    /**
     * Setting the text starts the search, and the wait requires at least one result row; a query
     * with no results makes the assertion fail.
     */
    static ListView search(Activity_SearchLocation screen, String query) {
        ((EditText) screen.findViewById(R.id.et_search_location)).setText(query);
        ListView results = screen.findViewById(R.id.lv_search_location);
        assertTrue(settle(() -> results.getChildCount() > 0));
        return results;
    }

    @Test
    public void searchAddsAPlaceThatCanBePickedAsTheHomePage() {
        TestSupport.firstRunDone(false, false);
        TestSupport.saveAddress(HANOI, 21.0285, 105.8542);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        IntentForResult toList = openFromTitle(main);
        MyLocationActivity list = Robolectric.buildActivity(MyLocationActivity.class, toList.intent).setup().get();
        list.findViewById(R.id.ll_add_location).performClick();
        IntentForResult toSearch = shadowOf(list).getNextStartedActivityForResult();
        Activity_SearchLocation search = Robolectric.buildActivity(Activity_SearchLocation.class, toSearch.intent).setup().get();

        // The query "par" must list PARIS as its first result.
        ListView results = search(search, "par");
        assertEquals(PARIS, ((TextView) results.getChildAt(0).findViewById(R.id.tv_item_search)).getText().toString());
        results.getChildAt(0).performClick();
        handBack(list, toSearch, search);
        // The picked place is appended after HANOI, both on screen and in storage.
        assertTrue(settle(() -> rows(list).equals(asList(HANOI, PARIS))));
        assertEquals(asList(HANOI, PARIS), saved(list));

        ((RecyclerView) list.findViewById(R.id.rv_my_location)).getChildAt(1).performClick();
        // Tapping the second row finishes the list, and handing its result back must make PARIS
        // the home page's title.
        handBack(main, toList, list);
        assertTrue(TestSupport.waitFor(() -> PARIS.equals(HomePagerTest.title(main))
                && HomePagerTest.shownLoadedPage(main) != null));
    }

    @Test
    public void editModeDeletesARowKeepingTheRestInOrderAndHomeFollows() {
        TestSupport.firstRunDone(false, false);
        TestSupport.saveAddress(HANOI, 21.0285, 105.8542);
        TestSupport.saveAddress(PARIS, 48.8566, 2.3522);
        TestSupport.saveAddress(TOKYO, 35.6762, 139.6503);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        IntentForResult toList = openFromTitle(main);
        MyLocationActivity list = Robolectric.buildActivity(MyLocationActivity.class, toList.intent).setup().get();
        RecyclerView rv = list.findViewById(R.id.rv_my_location);

        list.findViewById(R.id.iv_edit_location).performClick();
        // Edit mode must show a delete control on the middle row before it can be clicked.
        assertTrue(settle(() -> rv.getChildCount() == 3 && rv.getChildAt(1).findViewById(R.id.tv_my_location_delete).isShown()));
        rv.getChildAt(1).findViewById(R.id.tv_my_location_delete).performClick();
        // Storage is checked straight after the click while the rows are polled, so the deletion
        // must be saved at once and shown later.
        assertEquals(asList(HANOI, TOKYO), saved(list));
        assertTrue(settle(() -> rows(list).equals(asList(HANOI, TOKYO))));

        // Back finishes the list with a result that the home screen receives.
        list.onBackPressed();
        handBack(main, toList, list);
        // two places and the ad page, plus a wrap-around page at each end
        assertEquals(5, ((ViewPager) main.findViewById(R.id.pager)).getAdapter().getCount());
    }

    @Test
    public void backIsRefusedWhileNothingIsSavedAndCurrentLocationIsOff() {
        TestSupport.firstRunDone(false, false);
        // Built with nothing saved and the current location off.
        MyLocationActivity list = Robolectric.buildActivity(MyLocationActivity.class).setup().get();
        list.onBackPressed();
        assertFalse(list.isFinishing());
        // Back is refused and the txt_detele_back toast is shown instead.
        assertEquals(list.getString(R.string.txt_detele_back), ShadowToast.getTextOfLatestToast());

        list.findViewById(R.id.tg_current_location).performClick();
        // Turning the current location on sets KEY_CURRENT_LOCATION, after which back is allowed
        // and the result carries KEY_ADDRESS_LIST_BE_CHANGED.
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", list));
        list.onBackPressed();
        assertTrue(list.isFinishing());
        assertTrue(shadowOf(list).getResultIntent().hasExtra("KEY_ADDRESS_LIST_BE_CHANGED"));
    }

    @Test
    public void closeClearsThenClosesAndAPlaceSavedUnderAnyCaseIsNotAddedAgain() {
        TestSupport.firstRunDone(false, false);
        // The place is saved in upper case so that picking the normal-case result tests whether
        // the match ignores case.
        TestSupport.saveAddress(PARIS.toUpperCase(), 48.8566, 2.3522);
        Activity_SearchLocation search = Robolectric.buildActivity(Activity_SearchLocation.class).setup().get();
        ListView results = search(search, "par");
        // close clears the query first; the emptied query asks nothing, so the results stay
        search.findViewById(R.id.iv_close).performClick();
        assertEquals(0, ((EditText) search.findViewById(R.id.et_search_location)).length());
        assertFalse(search.isFinishing());
        // Picking the result finishes the search with RESULT_CANCELED, and storage still holds
        // only the upper-case entry.
        results.getChildAt(0).performClick();
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(search).getResultCode());
        assertEquals(asList(PARIS.toUpperCase()), saved(search));

        Activity_SearchLocation empty = Robolectric.buildActivity(Activity_SearchLocation.class).setup().get();
        // With an empty query, close finishes the screen at once.
        empty.findViewById(R.id.iv_close).performClick();
        assertTrue(empty.isFinishing());
    }
}
