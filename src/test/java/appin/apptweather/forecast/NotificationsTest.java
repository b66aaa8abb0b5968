/*
 * Tests start AlarmService and NotificationService as their alarms do and read the posted
 * notifications from the shadow NotificationManager by id: 1100 for the daily notice and 1122 for
 * the ongoing one. run waits until that id's presence matches the expected flag, so one helper
 * checks both posting and removal. The ongoing notice is read by inflating its content view into a
 * FrameLayout. Saved places, the current location, the time format and the on/off preference are
 * set before each run.
 */
package appin.apptweather.forecast;

import static appin.apptweather.forecast.MyLocationsTest.HANOI;
import static appin.apptweather.forecast.MyLocationsTest.PARIS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;

import appin.apptweather.forecast.database.Preference;
import appin.apptweather.forecast.database.PreferenceHelper;
import appin.apptweather.forecast.service.AlarmService;
import appin.apptweather.forecast.service.NotificationService;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The daily weather notification and the half-hourly ongoing one. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    /** Starts the service as its alarm does; waits until notification id is there (or gone). */
    static Notification run(Class<? extends Service> service, int id, boolean posted) {
        NotificationManager manager = (NotificationManager) TestSupport.context().getSystemService(Context.NOTIFICATION_SERVICE);
        // The service gets an empty intent, flags 0 and start id 1.
        Robolectric.buildService(service, new Intent()).create().startCommand(0, 1);
        // Presence is compared with posted, so passing false waits until the notice has been
        // removed.
        assertTrue(TestSupport.waitFor(() -> (shadowOf(manager).getNotification(id) != null) == posted));
        return shadowOf(manager).getNotification(id);
    }

    static String texts(Notification n) {
        // contentView is a RemoteViews, and apply inflates it so its texts can be read like any
        // view.
        return TestSupport.texts(n.contentView.apply(TestSupport.context(), new FrameLayout(TestSupport.context())));
    }

    @Test
    public void dailyAlarmPostsTheFirstSavedPlacesWeatherInCelsius() {
        TestSupport.firstRunDone(true, false);
        TestSupport.saveAddress(PARIS, 48.8566, 2.3522);
        TestSupport.saveAddress(HANOI, 21.0285, 105.8542);
        Notification n = run(AlarmService.class, 1100, true);
        // PARIS is saved before HANOI, so the title shows the first saved place.
        assertEquals(PARIS, n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        String text = n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        // An example match is "21°C (Partly cloudy)": a whole temperature, then a capitalised
        // summary in parentheses.
        assertTrue(text, text.matches("-?\\d+°C \\([A-Z][a-z ]+\\)"));
        assertTrue(n.getSmallIcon().getResId() != 0);
    }

    @Test
    public void dailyAlarmServiceStopsOnlyOnceTheForecastHasAnswered() throws Exception {
        TestSupport.firstRunDone(false, false);
        TestSupport.saveAddress(PARIS, 48.8566, 2.3522);
        AlarmService service = Robolectric.buildService(AlarmService.class, new Intent()).create().startCommand(0, 1).get();
        // the answer is delivered on the main looper, which is held here
        Thread.sleep(500);
        // After half a second the answer has not been handled yet, so the service must still be
        // running.
        assertFalse(shadowOf(service).isStoppedBySelf());
        NotificationManager manager = (NotificationManager) TestSupport.context().getSystemService(Context.NOTIFICATION_SERVICE);
        // The service must both post the notice and stop itself once the answer has been handled.
        assertTrue(TestSupport.waitFor(() -> shadowOf(manager).getNotification(1100) != null && shadowOf(service).isStoppedBySelf()));
    }

    @Test
    public void dailyAlarmTakesTheCurrentLocationWhenOnAndRemovesItsNoticeWithoutOne() {
        TestSupport.firstRunDone(false, true);
        Context context = TestSupport.context();
        TestSupport.saveAddress(PARIS, 48.8566, 2.3522);
        // With a current location stored under KEY_OBJECT_ADDRESS, its address becomes the title
        // instead of the saved PARIS.
        PreferenceHelper.saveObjectSPR(TestSupport.address("Hanoi,Vietnam", 21.0285, 105.8542), "KEY_OBJECT_ADDRESS", context);
        assertEquals("Hanoi,Vietnam", run(AlarmService.class, 1100, true).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        PreferenceHelper.saveObjectSPR(null, "KEY_OBJECT_ADDRESS", context);
        // Without a current location the notice is removed, even though PARIS is still saved.
        run(AlarmService.class, 1100, false);
    }

    @Test
    public void ongoingNotificationShowsTemperatureAddressAndTime() {
        TestSupport.firstRunDone(false, false);
        PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_SECOND", true, TestSupport.context());
        TestSupport.saveAddress(PARIS, 48.8566, 2.3522);
        Notification n = run(NotificationService.class, 1122, true);
        // FLAG_NO_CLEAR keeps the ongoing notice from being swiped away.
        assertTrue((n.flags & Notification.FLAG_NO_CLEAR) != 0);
        String texts = texts(n);
        // A matching text is "21°C (Clear) | Paris, Île-de-France, France | 08:30 | ": temperature
        // and summary, place and time.
        assertTrue(texts, texts.matches("-?\\d+°C \\([A-Z][a-z ]+\\) \\| " + PARIS + " \\| \\d\\d:\\d\\d \\| "));
    }

    @Test
    public void ongoingNotificationFollowsTheUnitsAndGoesWhenOffOrWithoutAPlace() {
        TestSupport.firstRunDone(true, false);
        Context context = TestSupport.context();
        // With KEY_TIME_FORMAT set to "true", the time must end in AM or PM.
        PreferenceHelper.saveStringSPR("KEY_TIME_FORMAT", "true", context);
        PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_SECOND", true, context);
        TestSupport.saveAddress(HANOI, 21.0285, 105.8542);
        String texts = texts(run(NotificationService.class, 1122, true));
        assertTrue(texts, texts.matches("-?\\d+°F \\(.+\\) \\| " + HANOI + " \\| \\d\\d:\\d\\d [AP]M \\| "));

        PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_SECOND", false, context);
        // Turning the preference off removes the notice, and turning it on again posts it.
        run(NotificationService.class, 1122, false);
        PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_SECOND", true, context);
        run(NotificationService.class, 1122, true);
        // Emptying the saved places removes the notice even while the preference is on.
        Preference.saveAndress(context, new ArrayList<>());
        run(NotificationService.class, 1122, false);
    }
}
