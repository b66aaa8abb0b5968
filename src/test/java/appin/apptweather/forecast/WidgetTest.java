/*
 * Exercises the home-screen widget from the provider down to its pages. addWidget creates a widget
 * for WidgetsProvider, finds the flipper in its host view, builds WidgetsService from the intent
 * of the flipper's adapter and primes the factory. page renders one factory item into the
 * flipper's context, and pages polls until all pages show weather. The first test sends a page's
 * tap through the flipper's PendingIntent and follows it into the app; the second switches on the
 * current location in MyLocationActivity and checks the page order after the refresh.
 */
package appin.apptweather.forecast;

import static appin.apptweather.forecast.MyLocationsTest.HANOI;
import static appin.apptweather.forecast.MyLocationsTest.PARIS;
import static appin.apptweather.forecast.MyLocationsTest.TOKYO;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterViewFlipper;
import android.widget.RemoteViews;
import android.widget.RemoteViewsAdapter;
import android.widget.RemoteViewsService.RemoteViewsFactory;

import appin.apptweather.forecast.activities.Activity_Setting;
import appin.apptweather.forecast.activities.MyLocationActivity;
import appin.apptweather.forecast.database.PreferenceHelper;
import appin.apptweather.forecast.widgets.WidgetsProvider;
import appin.apptweather.forecast.widgets.WidgetsService;

import funapps.weather.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The widget; Robolectric's host loads no collection, so the test drives the factory as a launcher does. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    /**
     * Filled by addWidget, so page and pages need addWidget to run first.
     */
    AdapterViewFlipper flipper;
    RemoteViewsFactory factory;

    void addWidget() {
        AppWidgetManager manager = AppWidgetManager.getInstance(TestSupport.context());
        shadowOf(manager).setAlwaysRecreateViewsDuringUpdate(true); // applied in an AppWidgetHostView
        int id = shadowOf(manager).createWidget(WidgetsProvider.class, R.layout.widget_layout);
        flipper = shadowOf(manager).getViewFor(id).findViewById(R.id.adapter_view_flipper);
        // The adapter is the RemoteViewsAdapter the flipper received; its intent is what a
        // launcher would bind to.
        Intent service = ((RemoteViewsAdapter) flipper.getAdapter()).getRemoteViewsServiceIntent();
        factory = Robolectric.buildService(WidgetsService.class, service).create().get().onGetViewFactory(service);
        // Calls onCreate and then onDataSetChanged, the order a launcher uses, so getCount and
        // getViewAt have data to return.
        factory.onCreate();
        factory.onDataSetChanged();
    }

    View page(int position) {
        RemoteViews views = factory.getViewAt(position);
        views.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD); // as the host marks collection items
        // Inflates the item with the flipper as parent, just as a launcher adds items to the
        // flipper.
        return views.apply(flipper.getContext(), flipper);
    }

    /** The pages' texts once every page shows its weather. */
    List<String> pages() {
        List<String> pages = new ArrayList<>();
        assertTrue(TestSupport.waitFor(() -> {
            // Cleared on each try, so texts from an earlier attempt don't pile up.
            pages.clear();
            for (int i = 0; i < factory.getCount(); i++) {
                pages.add(TestSupport.texts(page(i)));
            }
            // "--" is taken to mean a page still waiting for its weather. The list is returned
            // only once no page shows it; otherwise the assertion fails after waitFor's 20 s.
            return !String.join("", pages).contains("--");
        }));
        return pages;
    }

    @Test
    public void aPagePerSavedPlaceAndATapOpensTheAppOnIt() throws Exception {
        TestSupport.firstRunDone(false, false);
        Context context = TestSupport.context();
        // Time format "true" gives the 12-hour clock that the time pattern expects, and
        // firstRunDone's fahrenheit false gives °C.
        PreferenceHelper.saveStringSPR("KEY_TIME_FORMAT", "true", context);
        TestSupport.saveAddress(HANOI, 21.0285, 105.8542);
        TestSupport.saveAddress(PARIS, 48.8566, 2.3522);
        addWidget();
        List<String> pages = pages();
        assertEquals(2, pages.size());
        // A page reads like "09:30 PM | <place> | 24°C | Clear sky | ", and the pages come in the
        // order the addresses were saved.
        String time = "\\d\\d:\\d\\d [AP]M \\| ", weather = " \\| -?\\d+°C \\| [A-Z][a-z ]+ \\| ";
        assertTrue(pages.get(0), pages.get(0).matches(time + HANOI + weather));
        assertTrue(pages.get(1), pages.get(1).matches(time + PARIS + weather));

        // a tap: the launcher fills the page's intent into the flipper's template and sends it
        View paris = page(1);
        // The RemoteResponse stored on the page under fillInIntent yields, through
        // getLaunchOptions, this page's fill-in intent. The flipper's tag holds the PendingIntent
        // template that the fill-in is merged into on send.
        Intent fillIn = ((RemoteViews.RemoteResponse) paris.getTag(com.android.internal.R.id.fillInIntent)).getLaunchOptions(paris).first;
        ((PendingIntent) flipper.getTag()).send(context, 0, fillIn);
        Intent launch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The tap starts Activity_Setting, which in turn starts the activity built here as
        // MainActivity. The wait passes only once that activity shows a loaded Paris page.
        Activity_Setting start = Robolectric.buildActivity(Activity_Setting.class, launch).setup().get();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
        assertTrue(TestSupport.waitFor(() -> HomePagerTest.shownLoadedPage(main) != null && PARIS.equals(HomePagerTest.title(main))));
    }

    @Test
    public void theCurrentLocationSwitchedOnComesFirstAfterTheRefresh() {
        TestSupport.firstRunDone(true, false);
        Context context = TestSupport.context();
        TestSupport.saveAddress(TOKYO, 35.6762, 139.6503);
        TestSupport.saveAddress(PARIS, 48.8566, 2.3522);
        // Saves a separate current-location address. With the switch off it is not among the
        // pages, hence 2 below.
        PreferenceHelper.saveObjectSPR(TestSupport.address("Hanoi,Vietnam", 21.0285, 105.8542), "KEY_OBJECT_ADDRESS", context);
        addWidget();
        assertEquals(2, pages().size());

        MyLocationActivity list = Robolectric.buildActivity(MyLocationActivity.class).setup().get();
        // Turns on the current location; the broadcast checked next is how the widget learns of
        // the change.
        list.findViewById(R.id.tg_current_location).performClick();
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(WidgetsProvider.ACTION_UPDATE, sent.get(sent.size() - 1).getAction());
        // Robolectric delivers it to the provider, which has the launcher reload the pages
        factory.onDataSetChanged();
        List<String> pages = pages();
        assertEquals(3, pages.size());
        // The time is 24-hour here because firstRunDone saved time format "false", and the unit is
        // °F because fahrenheit is true. The current location comes before the saved places, which
        // keep their saved order.
        assertTrue(pages.get(0), pages.get(0).matches("\\d\\d:\\d\\d \\| Hanoi,Vietnam \\| -?\\d+°F .*"));
        assertTrue(pages.get(1), pages.get(1).contains("| " + TOKYO + " | "));
        assertTrue(pages.get(2), pages.get(2).contains("| " + PARIS + " | "));
    }
}
