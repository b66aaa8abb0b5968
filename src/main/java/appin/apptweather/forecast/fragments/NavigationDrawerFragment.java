/*
 * Builds the navigation drawer, which holds the app's navigation rows and its settings toggles.
 * The toggles cover temperature, distance and time format, the lock screen, scheduled
 * notifications and a recurring notification. onAttach takes the host as
 * NavigationDrawerCallbacks, onCreate registers an unlock broadcast receiver on the MainActivity
 * host, and onCreateView inflates the layout, wires it through initDrawer and registers the
 * fragment as the host's lock-state listener. Toggle changes go to PreferenceHelper, notify static
 * publishers in Const, and for notifications schedule or cancel AlarmManager alarms. The host must
 * call setUpNavigationDrawer and addListenerSateLockScreen, because the drawer layout, container,
 * toggle and lock listener are used without null checks in several places. Shared static state
 * includes mDrawerLayout, mFragmentContainerView, mDrawerToggle and the Const.isCheckTgLockScreen
 * flag, which links the touch and check listeners of the lock toggle.
 */
package appin.apptweather.forecast.fragments;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import appin.apptweather.forecast.MainActivity;
import appin.apptweather.forecast.activities.NewsActivity;
import appin.apptweather.forecast.database.PreferenceHelper;
import appin.apptweather.forecast.models.Settings;
import appin.apptweather.forecast.service.AlarmService;
import appin.apptweather.forecast.service.NotificationService;
import appin.apptweather.forecast.service.ServiceLockScreen;
import appin.apptweather.forecast.utils.CheckPermissions;
import appin.apptweather.forecast.utils.NotificationUtils;
import appin.apptweather.forecast.utils.Utils;
import appin.apptweather.forecast.weather.Const;
import appin.apptweather.forecast.weather.OnStateLockScreenListener;
import appin.apptweather.forecast.widgets.WidgetsProvider;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.reflect.TypeToken;

import funapps.weather.R;

import java.util.Calendar;

public class NavigationDrawerFragment extends BaseFragment implements View.OnClickListener, OnStateLockScreenListener {

    /**
     * Bundle key under which mCurrentSelectedPosition survives recreation; it is read back in
     * onCreate.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

    /**
     * Default SharedPreferences key that onDrawerOpened sets to true the first time the drawer is
     * opened.
     */
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";

    /**
     * Tag passed to onStateLock so the receiver of the lock-state callback can tell that the
     * change came from this settings drawer.
     */
    private static final String LOCK_SETTINGS = "LOCK_SETTINGS";

    /**
     * Host activity cast in onAttach and cleared in onDetach, which is why selectItem checks it
     * for null before forwarding.
     */
    private NavigationDrawerCallbacks mCallbacks;

    /**
     * Static, so it is shared by every instance; it is created in setUpNavigationDrawer, and
     * onOptionsItemSelected dereferences it without a check.
     */
    private static ActionBarDrawerToggle mDrawerToggle;
    private MainActivity home;
    private ToggleButton tgLockScreen, tgNotifi, tgNotifiSecond;
    /**
     * Static and set only by setUpNavigationDrawer; closeDraw and selectItem null-check it, but
     * the location branch of onClick calls it directly.
     */
    public static DrawerLayout mDrawerLayout;
    public static View mFragmentContainerView;
    private View view;
    private boolean mUserLearnedDrawer;
    /**
     * Its isNotificationEnabled result gates both notification toggles in initDrawer and in their
     * listeners.
     */
    private NotificationUtils notificationsUtils;

    /**
     * Set through addListenerSateLockScreen; both lock-screen paths call it without a null check,
     * so the host must set it before the user can flip the lock toggle.
     */
    private OnStateLockScreenListener onStateLockScreenListener;
    /**
     * Registered on home in onCreate and unregistered on the same object in onDestroy; the two
     * calls must stay paired.
     */
    private BroadcastReceiver broadcastReceiverUnLock = new UnlockReceiver();
    private String tag;
    /**
     * Starts at 1, the home entry; onClick uses 0 for the location entry.
     */
    private int mCurrentSelectedPosition = 1;
    private InterstitialAd mInterstitialAdMob;

    public void addListenerSateLockScreen(OnStateLockScreenListener onStateLockScreenListener) {
        this.onStateLockScreenListener = onStateLockScreenListener;
    }

    @Override
    public void onResume() {
        super.onResume();
        tgLockScreen.setChecked(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION", getActivity()));
        tgNotifi.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_NOTIFICATION", getActivity())));
        tgNotifiSecond.setChecked(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_SECOND", getActivity()));
        tgLockScreen.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before onCreateView, because initDrawer queries it while choosing the initial
        // toggle states.
        notificationsUtils = new NotificationUtils(getContext());
        mUserLearnedDrawer = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(PREF_USER_LEARNED_DRAWER, false);

        if (savedInstanceState != null) {
            mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
        }
        // Casts to MainActivity, so hosting this fragment in any other activity throws
        // ClassCastException here.
        home = (MainActivity) getActivity();
        home.registerReceiver(broadcastReceiverUnLock, new IntentFilter("funapps.weather.unlock"));
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        home.unregisterReceiver(broadcastReceiverUnLock);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // The interstitial is created and its first load is requested before the view exists;
        // later loads come from the listener's onAdClosed.
        mInterstitialAdMob = createAdmobInterstitial();
        loadAdmobAd();
        view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        setHasOptionsMenu(true);
        initDrawer();
        // Lets the host push lock-screen state changes into this fragment through onStateLock.
        home.addLockHomeListener(this);
        return view;
    }

    /**
     * Finds the rows and toggles, picks their initial states and attaches the listeners. Initial
     * states are set before any check listener is attached, so none of these setChecked calls
     * schedules anything. When KEY_REMEMBER is true, the states come from the individual
     * preference keys; otherwise they come from the stored Settings object, and the three unit
     * toggles never persist changes.
     */
    public void initDrawer() {
        LinearLayout llNavigation = view.findViewById(R.id.llNavigation);
        LinearLayout llHome = view.findViewById(R.id.llHome);
        LinearLayout llNew = view.findViewById(R.id.llNews);
        LinearLayout llLocation = view.findViewById(R.id.llLocation);
        LinearLayout llWeatherLive = view.findViewById(R.id.llWeatherLive);
        // The weather-live row is hidden, so its onClick branch cannot be reached by tapping it.
        llWeatherLive.setVisibility(View.GONE);

        ToggleButton tgTemperature = view.findViewById(R.id.tgTemperature);
        ToggleButton tgDistanceMile = view.findViewById(R.id.tgDistance);
        ToggleButton tg24h = view.findViewById(R.id.tg_time_format_menu);
        tgLockScreen = view.findViewById(R.id.tg_lock_screen);
        tgNotifi = view.findViewById(R.id.tg_alarm);
        tgNotifiSecond = view.findViewById(R.id.tg_notifi_second);

        llLocation.setOnClickListener(this);
        llNavigation.setOnClickListener(this);
        llHome.setOnClickListener(this);
        llWeatherLive.setOnClickListener(this);
        llNew.setOnClickListener(this);

        // Deserialized through a Gson type token; it is dereferenced only in the branch where
        // isRemember is false.
        Settings settings = (Settings) PreferenceHelper.getObjectSPR("KEY_SETTINGS", new SettingsTypeToken().getType(), getContext());
        // Boolean.parseBoolean returns true only for the text "true" (any case), so a missing or
        // other value means false.
        final boolean isRemember = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_REMEMBER", getActivity()));

        // Reflects the system notification permission. When it is off, the scheduled-notification
        // toggle is made unclickable and the recurring one unchecked, although the isRemember
        // block below sets the checked states again.
        if (notificationsUtils.isNotificationEnabled()) {
            tgNotifi.setClickable(true);
            tgNotifiSecond.setChecked(true);
        } else {
            tgNotifi.setClickable(false);
            tgNotifiSecond.setChecked(false);
        }

        if (isRemember) {
            tg24h.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TIME_FORMAT", getActivity())));
            tgTemperature.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TEMPERATURE", getActivity())));
            tgDistanceMile.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DISTANCE", getActivity())));

            tgNotifi.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_NOTIFICATION", getActivity())));
            tgNotifiSecond.setChecked(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_SECOND", getActivity()));
            tgLockScreen.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));
        } else {
            tg24h.setChecked(settings.isTimeFormat);
            tgTemperature.setChecked(settings.isTemperature);
            tgDistanceMile.setChecked(settings.isDistance);
            tgNotifi.setChecked(settings.isNotifi);
            tgNotifiSecond.setChecked(settings.isNotifiSecond);
            tgLockScreen.setChecked(settings.isLockScreen);
        }

        tgTemperature.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Values are stored as the strings "true"/"false", matching the parseBoolean reads
                // above. When isRemember is false, the toggle flips visually and nothing is saved.
                if (isRemember) {
                    if (isChecked) {
                        PreferenceHelper.saveStringSPR("KEY_TEMPERATURE", "true", getActivity());
                    } else {
                        PreferenceHelper.saveStringSPR("KEY_TEMPERATURE", "false", getActivity());
                    }
                    // Restarting the recurring notification re-runs NotificationService at once,
                    // so its content can follow the new unit.
                    if (tgNotifiSecond.isChecked() == true) {
                        cancelNotificationSecond();
                        startNotificationSecond();
                    }
                    // Notifies the observers registered on this Const publisher that the setting
                    // changed.
                    Const.publisherTemPerature.notifyObservers();
                }
            }
        });

        tgDistanceMile.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isRemember) {
                    if (isChecked) {
                        PreferenceHelper.saveStringSPR("KEY_DISTANCE", "true", getActivity());
                    } else {
                        PreferenceHelper.saveStringSPR("KEY_DISTANCE", "false", getActivity());
                    }
                    Const.publisherDistance.notifyObservers();
                }
            }
        });

        tg24h.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isRemember) {
                    if (isChecked) {
                        PreferenceHelper.saveStringSPR("KEY_TIME_FORMAT", "true", getActivity());
                    } else {
                        PreferenceHelper.saveStringSPR("KEY_TIME_FORMAT", "false", getActivity());
                    }
                    Const.publisherTimeFormat.notifyObservers();
                    // Pushes the change to every home-screen widget; startNotificationSecond then
                    // also reruns the service immediately.
                    updateWidget();
                    if (tgNotifiSecond.isChecked() == true) {
                        startNotificationSecond();
                    }
                }
            }
        });
        // The touch listener runs before the check change it causes, so it marks the next change
        // of the lock toggle as coming from the user rather than from setChecked in code.
        tgLockScreen.setOnTouchListener(new LockScreenTouchListener());
        tgLockScreen.setOnCheckedChangeListener(new LockScreenCheckListener());
        tgNotifi.setOnCheckedChangeListener(new NotificationCheckListener());
        tgNotifiSecond.setOnCheckedChangeListener(new NotificationSecondCheckListener());
    }

    /**
     * Drives the recurring notification. With system notifications disabled it only shows a toast,
     * leaving the toggle flipped but the preference unchanged. It saves KEY_NOTIFICATION_SECOND as
     * a boolean, while KEY_NOTIFICATION is a string, so reads must use the matching getter.
     */
    class NotificationSecondCheckListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (!notificationsUtils.isNotificationEnabled()) {
                Toast.makeText(getActivity(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
            } else {
                if (isChecked) {
                    startNotificationSecond();
                    PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_SECOND", true, getActivity());
                } else {
                    cancelNotificationSecond();
                    PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_SECOND", false, getActivity());
                }
            }
        }
    }

    /**
     * Drives the three daily scheduled notifications, persisting KEY_NOTIFICATION as a string; it
     * is gated by the system notification permission in the same way.
     */
    class NotificationCheckListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (!notificationsUtils.isNotificationEnabled()) {
                Toast.makeText(getActivity(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
            } else {
                if (isChecked) {
                    startNotification();
                    PreferenceHelper.saveStringSPR("KEY_NOTIFICATION", "true", getActivity());
                } else {
                    cancelNotification();
                    PreferenceHelper.saveStringSPR("KEY_NOTIFICATION", "false", getActivity());
                }
            }
        }
    }

    /**
     * Returns false so the touch is not consumed and the ToggleButton still flips normally.
     */
    class LockScreenTouchListener implements View.OnTouchListener{
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            Const.isCheckTgLockScreen = true;
            return false;
        }
    }

    /**
     * Acts only when the flag set by a touch is up, and clears it at once. Later setChecked calls
     * from the dialog, onResume, onStateLock or the unlock receiver therefore pass through without
     * reopening the dialog. Turning the toggle off only asks for confirmation. Turning it on needs
     * overlay permission; without it the permission is requested, and neither the preference nor
     * the service changes.
     */
    class LockScreenCheckListener implements CompoundButton.OnCheckedChangeListener{

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (Const.isCheckTgLockScreen == true) {
                Const.isCheckTgLockScreen = false;
                if (!isChecked) {
                    showMenuKeepLock();
                } else {
                    if (Utils.checkOverlayPermission(getActivity())) {
                        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getActivity());
                        onStateLockScreenListener.onStateLock(true, LOCK_SETTINGS);
                        startLockScreen();
                    } else {
                        Utils.requestOverlayPermission(getActivity());
                    }
                }
            }
        }
    }

    /**
     * Starts the lock-screen service, then requests phone-state permission if it is not yet
     * granted.
     */
    private void startLockScreen() {
        Toast.makeText(getContext(), R.string.msg_lock_screen_on , Toast.LENGTH_LONG).show();
        getActivity().startService(new Intent(getActivity(), ServiceLockScreen.class));
        if (!CheckPermissions.getInstant().checkAccessPhoneStatePermission(getContext())) {
            CheckPermissions.getInstant().requestPhoneStatePermission(getContext());
        }
    }

    /**
     * Confirms turning the lock screen off. The dialog is not cancelable, so one of the two
     * buttons must be chosen; "keep" re-checks the toggle, undoing the user's flip.
     */
    private void showMenuKeepLock() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.txt_off_lock_screen);
        builder.setPositiveButton(getString(R.string.txt_turn_off), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getActivity().stopService(new Intent(getActivity(), ServiceLockScreen.class));
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, getActivity());
                onStateLockScreenListener.onStateLock(false, LOCK_SETTINGS);
                tgLockScreen.setChecked(false);
            }
        }).setNegativeButton(getString(R.string.txt_keep), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                tgLockScreen.setChecked(true);
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    private void closeDraw() {
        // Does nothing until setUpNavigationDrawer has stored the drawer layout.
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
    }

    private void updateWidget() {
        ComponentName thisWidget = new ComponentName(getContext(), WidgetsProvider.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getContext());
        // Notifies every WidgetsProvider instance that the data behind its adapter_view_flipper
        // collection view changed, so the widgets reload it.
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetManager.getAppWidgetIds(thisWidget), R.id.adapter_view_flipper);
    }

    @Override
    public void onClick(View v) {
        // Home selects position 1 and location position 0. The location branch also locks the
        // drawer closed, and nothing in this fragment unlocks it again.
        switch (v.getId()) {
            case R.id.llHome:
                selectItem(1, true);
                closeDraw();
                break;
            case R.id.llLocation:
                closeDraw();
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                selectItem(0, true);
                break;
            case R.id.llNews:
                closeDraw();
                startActivity(new Intent(getContext(), NewsActivity.class));
                // The interstitial appears only if a load has already finished; otherwise this tap
                // shows no ad.
                showAdmobInterstitial();
                break;
            case R.id.llWeatherLive:
                closeDraw();
                getWeatherLiveApps();
                break;
        }

    }

    private void getWeatherLiveApps() {
        try {
            // Tries the store app's market URI first; if no activity handles that scheme, it falls
            // back to the web page.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=funapps.weather")));
        } catch (ActivityNotFoundException ex) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=funapps.weather")));
        }
    }

    /**
     * Must be called by the host once the activity layout exists, since it looks up the container
     * view by id on the activity and fills the static drawer fields used by closeDraw, selectItem,
     * onClick and onOptionsItemSelected.
     */
    public void setUpNavigationDrawer(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Drawer callbacks can arrive after the fragment is detached, when getActivity
                // would return null.
                if (!isAdded()) {
                    return;
                }
                getActivity().supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!isAdded()) {
                    return;
                }
                // Saves the "learned" flag only on the first opening, so later openings skip the
                // preference write.
                if (!mUserLearnedDrawer) {
                    mUserLearnedDrawer = true;
                    PreferenceManager.getDefaultSharedPreferences(getActivity())
                            .edit().putBoolean(PREF_USER_LEARNED_DRAWER, true).apply();
                }
                getActivity().supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }
        };
        // Posted to the drawer's message queue so syncState runs after the current layout pass,
        // with the hamburger indicator turned off.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.setDrawerIndicatorEnabled(false);
                mDrawerToggle.syncState();
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement NavigationDrawerCallbacks fails here with a clearer
        // message instead of failing later.
        try {
            mCallbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Gives the drawer toggle the first chance to handle the home/up icon; other items fall
        // through to the default handling.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Records the position so onSaveInstanceState keeps it, optionally closes the drawer, and
     * forwards the position to the host while attached.
     */
    public void selectItem(int position, boolean isCloseDrawer) {
        mCurrentSelectedPosition = position;
        if (mDrawerLayout != null && isCloseDrawer) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
        if (mCallbacks != null) {
            mCallbacks.onNavigationDrawerItemSelected(position);
        }
    }

    /**
     * A named TypeToken subclass keeps the Settings generic type available at runtime for Gson.
     */
    class SettingsTypeToken extends TypeToken<Settings> {
    }

    @Override
    public void onStateLock(boolean isLock, String tag) {
        tgLockScreen.setChecked(isLock);
        this.tag = tag;
    }

    /**
     * Handles the unlock broadcast registered in onCreate by re-reading the lock and notification
     * preferences into their toggles.
     */
    class UnlockReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context);
            tgLockScreen.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));
            tgNotifi.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_NOTIFICATION", getActivity())));

        }
    }

    /**
     * Schedules NotificationService every half hour starting now, and also starts it directly so
     * the first run does not wait for the alarm. Request code 0 with FLAG_CANCEL_CURRENT replaces
     * any earlier PendingIntent for the same intent.
     */
    private void startNotificationSecond() {
        AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        PendingIntent pending = PendingIntent.getService(getActivity(), 0, new Intent(getActivity(), NotificationService.class), PendingIntent.FLAG_CANCEL_CURRENT);
        Calendar calendar = Calendar.getInstance();
        // Repeats every 30 minutes, starting now.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_HALF_HOUR, pending);
        getActivity().startService(new Intent(getActivity(), NotificationService.class));
    }

    private void cancelNotificationSecond() {
        AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        // Rebuilds a PendingIntent with the same request code 0 and the same service intent, so
        // AlarmManager.cancel matches the alarm set in startNotificationSecond.
        PendingIntent pending = PendingIntent.getService(getActivity(), 0, new Intent(getActivity(), NotificationService.class), PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(pending);
        // Also clears the posted notification (NOTIFICATION_ID), not just the schedule.
        NotificationManagerCompat.from(getContext()).cancel(NotificationService.NOTIFICATION_ID);
    }

    /**
     * Three distinct request codes, 111, 112 and 113, keep the 06:00, 12:00 and 18:00 alarms
     * separate; cancelNotification must use the same codes.
     */
    private void startNotification() {
        startANotif(111, 6, 0, 0);
        startANotif(112, 12, 0, 0);
        startANotif(113, 18, 0, 0);
    }

    /**
     * Computes today's target time and moves it forward one day if it has passed. For example, at
     * 14:30 the 6:00 and 12:00 alarms first fire tomorrow, while the 18:00 alarm fires today.
     */
    private void startANotif(int id, int hour, int minute, int seconds) {
        AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        PendingIntent pending = PendingIntent.getService(getActivity(), id, new Intent(getActivity(), AlarmService.class), PendingIntent.FLAG_CANCEL_CURRENT);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, seconds);
        // If the hour has already passed today, the first trigger is tomorrow, since AlarmManager
        // would deliver a time in the past right away. After that it repeats every 24 hours.
        if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pending);

    }

    private void cancelNotification() {
        // The intent must target AlarmService with codes 111–113 to match the three alarms created
        // by startNotification.
        Intent intent = new Intent(getActivity(), AlarmService.class);
        AlarmManager manage = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        manage.cancel(PendingIntent.getService(getActivity(), 111, intent, PendingIntent.FLAG_CANCEL_CURRENT));
        manage.cancel(PendingIntent.getService(getActivity(), 112, intent, PendingIntent.FLAG_CANCEL_CURRENT));
        manage.cancel(PendingIntent.getService(getActivity(), 113, intent, PendingIntent.FLAG_CANCEL_CURRENT));
    }

    /**
     * Implemented by the host activity, which receives the selected position (1 home, 0 location).
     */
    public interface NavigationDrawerCallbacks {

        void onNavigationDrawerItemSelected(int position);
    }


    private InterstitialAd createAdmobInterstitial() {
        InterstitialAd interstitialAdMob = new InterstitialAd(getContext());
        interstitialAdMob.setAdUnitId(getString(R.string.interstitial_full_screen));
        // Reloads after each close, so a fresh ad is ready for the next news tap.
        interstitialAdMob.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadAdmobAd();
            }

            @Override
            public void onAdLoaded() {
                //Ad is ready for display
            }

            @Override
            public void onAdOpened() {
                //Ad is presented or displaying...
            }
        });

        return interstitialAdMob;
    }

    private void loadAdmobAd() {
        // Requires mInterstitialAdMob to be set, which onCreateView does just before its first
        // call.
        mInterstitialAdMob.loadAd(new AdRequest.Builder().build());
    }

    //showingAds
    private void showAdmobInterstitial() {
        // Skips quietly when the ad has not been created or has not finished loading.
        if (mInterstitialAdMob != null && mInterstitialAdMob.isLoaded()) {
            mInterstitialAdMob.show();
        }
    }
}
