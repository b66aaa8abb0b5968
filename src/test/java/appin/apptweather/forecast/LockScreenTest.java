/*
 * Tests drive the lock-screen feature through Robolectric. The home row turns the preference on
 * and starts ServiceLockScreen, a screen-on broadcast makes that service start LockScreen, and
 * LockScreen adds its views through the window manager. The helpers read what is on screen from
 * the shadow window manager: they find the lock view by its view-pager id and count overlay
 * windows by layout type. Each test calls TestSupport.firstRunDone before building anything, and
 * the overlay permission is set through ShadowSettings before LockScreen is created, because what
 * the service does depends on that permission.
 */
package appin.apptweather.forecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ToggleButton;

import appin.apptweather.forecast.database.PreferenceHelper;
import appin.apptweather.forecast.network.BaseApplication;
import appin.apptweather.forecast.service.LockScreen;
import appin.apptweather.forecast.service.ServiceLockScreen;

import funapps.weather.R;

import com.android.volley.RequestQueue;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The lock screen over everything, with the weather; unlocking, opening the app, stopping. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {

    /**
     * The cast to Application lets shadowOf return the application shadow, whose queues of started
     * and stopped services and activities the tests read.
     */
    private static Application app() {
        return (Application) TestSupport.context();
    }

    private static List<View> windows() {
        // Lists every view currently added through the window manager; lockView and overlays both
        // scan this list, so removed windows drop out of their results.
        return ((ShadowWindowManagerImpl) Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /** The lock screen's full-screen view (the one holding the pages), or null. */
    private static View lockView() {
        // The first view that contains the lock pager wins; returning null instead of throwing
        // lets tests assert that the lock screen has gone.
        for (View v : windows()) {
            if (v.findViewById(R.id.viewpager_lock_screen) != null) {
                return v;
            }
        }
        return null;
    }

    /** How many overlay windows are shown. */
    private static long overlays() {
        // The cast assumes every added view carries WindowManager.LayoutParams; only
        // TYPE_APPLICATION_OVERLAY windows are counted, so the first test expects 2 while locked
        // and 0 after unlocking.
        return windows().stream().filter(v -> ((WindowManager.LayoutParams) v.getLayoutParams()).type
                == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY).count();
    }

    /** The running ServiceLockScreen gets the screen-on broadcast; the LockScreen it starts is run. */
    private static LockScreen screenOnWhileLockServiceRuns() {
        // Creating and starting the service with flags 0 and start id 1 makes it running before
        // the screen-on broadcast is sent.
        Robolectric.buildService(ServiceLockScreen.class).create().startCommand(0, 1);
        // With the queue emptied here, the next started service read below can only be the one
        // caused by the screen-on broadcast.
        shadowOf(app()).clearStartedServices();
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        TestSupport.waitFor(() -> true);
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(LockScreen.class.getName(), started.getComponent().getClassName());
        // LockScreen is built with the very intent ServiceLockScreen started, and get() returns
        // the instance so a caller can check whether it stopped itself.
        return Robolectric.buildService(LockScreen.class, started).create().get();
    }

    @Test
    public void lockRowShowsTheWeatherOverEverythingOnScreenOnAndUnlocks() {
        TestSupport.firstRunDone(false, false);
        TestSupport.saveAddress("Paris, Ile-de-France, France", 48.8566, 2.3522);
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(TestSupport.waitFor(() -> HomePagerTest.shownLoadedPage(activity) != null));
        // Earlier starts from MainActivity are discarded so the service read after the click is
        // the one the lock row started.
        shadowOf(app()).clearStartedServices();

        activity.findViewById(R.id.ll_lock_home).performClick();
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", app()));
        assertEquals(ServiceLockScreen.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());

        screenOnWhileLockServiceRuns();
        // The pattern expects the lock view's texts in this order: a hh:mm time, a
        // weekday-month-day date, the saved address and a whole Celsius figure, possibly negative,
        // e.g. "08:30 | Monday, June 3 | Paris, Ile-de-France, France | 21°C | ...".
        assertTrue(TestSupport.waitFor(() -> lockView() != null && TestSupport.texts(lockView())
                .matches("\\d\\d:\\d\\d \\| \\w+, \\w+ \\d+ \\| Paris, Ile-de-France, France \\| -?\\d+°C \\|.*")));
        // Two overlay windows are up while locked, and the unlock click must remove both, not just
        // the view holding the pager.
        assertEquals(2, overlays());
        lockView().findViewById(R.id.ll_unlock_lock).performClick();
        assertNull(lockView());
        assertEquals(0, overlays());

        // next time, "open the app" while the home screen is in the background brings it back
        Robolectric.buildActivity(MainActivity.class).setup().pause();
        // A fresh ServiceLockScreen and a new screen-on broadcast bring up a second lock screen
        // after the first was unlocked.
        LockScreen lock = screenOnWhileLockServiceRuns();
        lockView().findViewById(R.id.tv_open_app_lock).performClick();
        assertNull(lockView());
        // Opening the app removes the view and also makes LockScreen stop itself rather than being
        // stopped from outside.
        assertTrue(shadowOf(lock).isStoppedBySelf());
        Intent home = shadowOf(app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
    }

    @Test
    public void cachedWeatherComesFirstThenTheServersUnderTheSameAddress() {
        TestSupport.firstRunDone(false, false);
        TestSupport.saveAddress("Paris, Ile-de-France, France", 48.8566, 2.3522);
        ShadowSettings.setCanDrawOverlays(true);
        // The cached JSON holds temperature 212 under the same address; the first wait expects
        // "100°C", i.e. (212 − 32) × 5 / 9 = 100, so the cached figure is shown converted to
        // Celsius.
        PreferenceHelper.saveStringSPR("KEY_ADD_DATABASE_WEATHER", "{\"currently\":{\"temperature\":212,\"icon\":\"clear-day\"},"
                + "\"addressFormatted\":\"Paris, Ile-de-France, France\",\"updatedTime\":1}", app());

        // the request queue is held until the cached page has been seen
        RequestQueue queue = BaseApplication.getInstance().getRequestQueue();
        // Stopping the shared Volley queue keeps any server answer from replacing the cached page
        // before it is checked.
        queue.stop();
        Robolectric.buildService(LockScreen.class).create();
        assertTrue(TestSupport.waitFor(() -> TestSupport.texts(lockView()).contains("Paris, Ile-de-France, France | 100°C")));
        queue.start();
        // After the queue restarts, the address must stay while "100°C" disappears, which tells
        // the server's figure apart from the cached one.
        assertTrue(TestSupport.waitFor(() -> TestSupport.texts(lockView()).matches(".*Paris, Ile-de-France, France \\| -?\\d+°C.*")
                && !TestSupport.texts(lockView()).contains("100°C")));
    }

    @Test
    public void withNoPlaceTheRefreshSpinnerStops() {
        TestSupport.firstRunDone(false, false);
        ShadowSettings.setCanDrawOverlays(true);
        Robolectric.buildService(LockScreen.class).create();
        // With no saved place there is nothing to fetch, and the swipe-refresh spinner must not be
        // left running.
        assertFalse(((SwipeRefreshLayout) lockView().findViewById(R.id.swipe_refresh_lock_screen)).isRefreshing());
    }

    @Test
    public void withoutOverlayPermissionItAsksAndStopsItself() {
        TestSupport.firstRunDone(false, false);
        ShadowSettings.setCanDrawOverlays(false);
        // Without the permission, LockScreen stops itself during create and adds no window.
        assertTrue(shadowOf(Robolectric.buildService(LockScreen.class).create().get()).isStoppedBySelf());
        assertNull(lockView());
        // The next started activity must be the system screen for granting overlay permission.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app()).getNextStartedActivity().getAction());
    }

    @Test
    public void aRingingOrAnsweredCallStopsTheLockScreen() {
        TestSupport.firstRunDone(false, false);
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, app());
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app(), LockScreen.class);
        // The shadow ActivityManager lists LockScreen among running services, so it appears as
        // running while the phone-state broadcast is handled.
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        TelephonyManager telephony = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        // Ringing and off-hook are sent in turn, and each must put one more stopped LockScreen in
        // the stopped-service queue.
        for (int state : new int[] {TelephonyManager.CALL_STATE_RINGING, TelephonyManager.CALL_STATE_OFFHOOK}) {
            shadowOf(telephony).setCallState(state);
            app().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
            TestSupport.waitFor(() -> true);
            assertEquals(LockScreen.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        }

    }

    @Test
    public void lockScreenSwitchOffStopsTheServiceAndResyncsTheApp() {
        TestSupport.firstRunDone(false, false);
        ShadowSettings.setCanDrawOverlays(true);
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, app());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the home screen starts the service when the lock is on (as the first-run screen leaves it)
        assertEquals(ServiceLockScreen.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        ToggleButton drawerLock = activity.findViewById(R.id.tg_lock_screen);
        assertTrue(drawerLock.isChecked());
        // LockScreen is created directly so that its own switch can be clicked.
        Robolectric.buildService(LockScreen.class).create();

        // The lock screen's switch turns the feature off: the preference becomes false,
        // ServiceLockScreen is stopped and the lock view is removed.
        lockView().findViewById(R.id.sw_lock_screen).performClick();
        TestSupport.waitFor(() -> true);
        assertFalse(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", app()));
        assertEquals(ServiceLockScreen.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        assertNull(lockView());
        // "funapps.weather.unlock" resyncs the drawer switch and the home lock icon
        assertFalse(drawerLock.isChecked());
        ImageView homeLock = activity.findViewById(R.id.iv_lock_home);
        // The icon is identified by the resource it was created from, ic_unlock_home, since
        // drawables cannot be compared directly.
        assertEquals(R.drawable.ic_unlock_home, shadowOf(homeLock.getDrawable()).getCreatedFromResId());
    }
}
