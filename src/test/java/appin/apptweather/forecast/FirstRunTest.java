/*
 * Robolectric tests of the first-run settings screen and of MainActivity's start-up. The first
 * test sets three switches, clicks Done, and checks the saved preferences, the armed alarms and
 * the handoff to MainActivity. It then starts the screen again within the same test, with the
 * choices now saved, to see it forward a widget's location. The second test checks that building
 * MainActivity installs the crash handler.
 */
package appin.apptweather.forecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ToggleButton;

import appin.apptweather.forecast.activities.Activity_Setting;
import appin.apptweather.forecast.database.PreferenceHelper;
import appin.apptweather.forecast.utility.others.UnCaughtException;

import funapps.weather.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The first-run screen saves every choice on Done and opens the home screen; later starts skip it. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    @Test
    public void doneSavesTheChoicesArmsTheAlarmsAndOpensHome() {
        Context context = TestSupport.context();
        // Robolectric starts each test with empty preferences, so the screen shows its switches.
        Activity_Setting setting = Robolectric.buildActivity(Activity_Setting.class).setup().get();
        ((ToggleButton) setting.findViewById(R.id.tgTemperature_setting)).setChecked(true);
        ((ToggleButton) setting.findViewById(R.id.tg_format_time_setting)).setChecked(true);
        ((ToggleButton) setting.findViewById(R.id.tgNotifi_settings)).setChecked(true);

        setting.findViewById(R.id.tvDone).performClick();
        // the interstitial stand-in answers "no fill", so the screen goes on by itself
        assertTrue(TestSupport.waitFor(setting::isFinishing));

        // getNextStartedActivity returns the intent that Done started.
        Intent next = shadowOf(setting).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("true", PreferenceHelper.getStringKey("KEY_REMEMBER", context));
        assertEquals("true", PreferenceHelper.getStringKey("KEY_TEMPERATURE", context));
        assertEquals("true", PreferenceHelper.getStringKey("KEY_TIME_FORMAT", context));
        // The distance switch was left off and is still written, as "false".
        assertEquals("false", PreferenceHelper.getStringKey("KEY_DISTANCE", context));
        assertEquals("true", PreferenceHelper.getStringKey("KEY_NOTIFICATION", context));
        // Set on Done although no switch for it was touched.
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", context));
        // the daily notification's three alarms (6, 12, 18); the half-hourly one stays off
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Exactly three: an armed half-hourly alarm would make four.
        assertEquals(3, shadowOf(alarms).getScheduledAlarms().size());

        // any later start passes straight on to the home screen, with a widget's location
        Intent fromWidget = new Intent().putExtra("KEY_LOCATION_WIDGET", "Paris, Ile-de-France, France");
        Activity_Setting again = Robolectric.buildActivity(Activity_Setting.class, fromWidget).setup().get();
        // Finishes right after setup, without any click.
        assertTrue(again.isFinishing());
        Intent home = shadowOf(again).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("Paris, Ile-de-France, France", home.getStringExtra("KEY_LOCATION_WIDGET"));
        // The widget's location is passed on, and KEY_HAS_WIDGET is set true beside it.
        assertTrue(home.getBooleanExtra("KEY_HAS_WIDGET", false));
    }

    @Test
    public void homeInstallsTheCrashReporter() {
        TestSupport.firstRunDone(false, false);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof UnCaughtException);
    }
}
