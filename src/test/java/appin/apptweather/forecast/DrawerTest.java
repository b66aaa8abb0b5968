/*
 * Robolectric tests that click MainActivity's drawer switches and check what each click saves,
 * redraws and arms in the shadow AlarmManager. The helpers find views inside the drawer fragment,
 * click and then drain the main looper, read all six switches as a string of digits, and list the
 * alarms aimed at one service. Each test sets the first-run state through TestSupport before
 * building the activity, and the last test checks the switches against settings saved beforehand.
 */
package appin.apptweather.forecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import appin.apptweather.forecast.database.PreferenceHelper;
import appin.apptweather.forecast.models.Weather.WeatherEntity;
import appin.apptweather.forecast.service.AlarmService;
import appin.apptweather.forecast.service.NotificationService;

import funapps.weather.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

/** The drawer's switches. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    /**
     * The order of this array is the order of the digits that checked() returns.
     */
    private static final int[] SWITCHES = {R.id.tgTemperature, R.id.tgDistance, R.id.tg_time_format_menu, R.id.tg_alarm,
            R.id.tg_notifi_second, R.id.tg_lock_screen};

    /** A view of the open activity's drawer (the toolbar holds another llLocation). */
    static View drawer(int id) {
        // Reads the static MainActivity.mNavigationDrawerFragment, so an activity must have been
        // built first.
        return MainActivity.mNavigationDrawerFragment.getView().findViewById(id);
    }

    static void tap(int id) {
        drawer(id).performClick();
        // Running the queued main-thread work lets the assertions see everything the click posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String checked() {
        String out = "";
        for (int id : SWITCHES) {
            // For example, with only temperature and lock screen on, this gives "100001".
            out += ((ToggleButton) drawer(id)).isChecked() ? "1" : "0";
        }
        return out;
    }

    /** The alarms armed for a service, as "requestCode@hour/interval". */
    private static List<String> alarms(Class<?> service) {
        List<String> out = new ArrayList<>();
        AlarmManager manager = (AlarmManager) TestSupport.context().getSystemService(Context.ALARM_SERVICE);
        for (ScheduledAlarm alarm : shadowOf(manager).getScheduledAlarms()) {
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.triggerAtTime);
            // Alarms are matched by the class name of the component in their PendingIntent's saved
            // intent.
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(service.getName())) {
                // A daily alarm with request code 111 firing at 6 reads "111@6/86400000", with the
                // interval in milliseconds.
                out.add(shadowOf(alarm.operation).getRequestCode() + "@" + at.get(Calendar.HOUR_OF_DAY) + "/" + alarm.interval);
            }
        }
        // Natural string order makes the list independent of scheduling order: "111@6", "112@12",
        // "113@18".
        out.sort(null);
        return out;
    }

    @Test
    public void temperatureSwitchRedrawsTheOpenPageAndIsSaved() {
        TestSupport.firstRunDone(false, false);
        TestSupport.saveAddress("Paris, Ile-de-France, France", 48.8566, 2.3522);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(TestSupport.waitFor(() -> HomePagerTest.shownLoadedPage(activity) != null));
        TextView unit = HomePagerTest.shownLoadedPage(activity).getView().findViewById(R.id.tvTypeTemperature);
        assertEquals("C", unit.getText().toString());

        tap(R.id.tgTemperature);
        assertEquals("F", unit.getText().toString());
        // In Fahrenheit the dew point is shown as the stored value rounded, with no conversion;
        // HomePagerTest checks the Celsius form.
        WeatherEntity shown = (WeatherEntity) PreferenceHelper.getObjectSPR("KEY_ADD_DATABASE_WEATHER", WeatherEntity.class, activity);
        TextView dewPoint = HomePagerTest.shownLoadedPage(activity).getView().findViewById(R.id.tvDewPoint);
        assertEquals("" + Math.round(shown.getCurrently().getDewPoint()), dewPoint.getText().toString());
        // Saved as the string "true", the same value the widget parses to pick Fahrenheit.
        assertEquals("true", PreferenceHelper.getStringKey("KEY_TEMPERATURE", activity));
    }

    @Test
    public void notificationSwitchesArmAndCancelTheirAlarms() {
        Context context = TestSupport.context();
        TestSupport.firstRunDone(false, false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // daily: AlarmService at 6, 12 and 18, every day
        tap(R.id.tg_alarm);
        long day = AlarmManager.INTERVAL_DAY;
        assertEquals(List.of("111@6/" + day, "112@12/" + day, "113@18/" + day), alarms(AlarmService.class));
        assertEquals("true", PreferenceHelper.getStringKey("KEY_NOTIFICATION", context));
        tap(R.id.tg_alarm);
        // A second tap cancels all three daily alarms and stores "false".
        assertEquals(List.of(), alarms(AlarmService.class));
        assertEquals("false", PreferenceHelper.getStringKey("KEY_NOTIFICATION", context));

        // half-hourly: NotificationService every 30 minutes from now, and once straight away
        tap(R.id.tg_notifi_second);
        // Request code 0, any hour, and an interval of 1,800,000 ms, which is 30 minutes.
        assertTrue(alarms(NotificationService.class).toString().matches("\\[0@\\d+/1800000]"));
        // Besides arming the alarm, the click starts NotificationService directly.
        assertEquals(NotificationService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_SECOND", context));
        tap(R.id.tg_notifi_second);
        assertEquals(List.of(), alarms(NotificationService.class));
        assertEquals(false, PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_SECOND", context));

        // with the app's notifications off in the system: a toast, nothing armed or saved
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // Marks the post-notification app op as ignored for this app's uid and package, which
        // makes the next tap refuse.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_POST_NOTIFICATION, context.getApplicationInfo().uid, context.getPackageName(), AppOpsManager.MODE_IGNORED);
        tap(R.id.tg_notifi_second);
        assertEquals(activity.getString(R.string.txt_enable_notification), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(), alarms(NotificationService.class));
        assertEquals(false, PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_SECOND", context));
    }

    @Test
    public void switchesStartFromTheSavedSettings() {
        Context context = TestSupport.context();
        // The first digit of "111111" comes from firstRunDone(true, ...), and the other five from
        // the values saved below, some as strings and some as booleans.
        TestSupport.firstRunDone(true, false);
        PreferenceHelper.saveStringSPR("KEY_DISTANCE", "true", context);
        PreferenceHelper.saveStringSPR("KEY_TIME_FORMAT", "true", context);
        PreferenceHelper.saveStringSPR("KEY_NOTIFICATION", "true", context);
        PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_SECOND", true, context);
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, context);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("111111", checked());
        // set before their listeners, so showing them arms nothing again
        assertEquals(List.of(), alarms(AlarmService.class));
        assertEquals(List.of(), alarms(NotificationService.class));
    }
}
