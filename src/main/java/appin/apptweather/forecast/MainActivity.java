/*
 * Runs the app's home screen: a swipeable pager of weather pages, one per address, with a drawer,
 * a toolbar and a lock-screen toggle. The page list lives in arrAddress. When the current-location
 * flag is on, the current-location entry comes first, then the saved favourites, and one
 * advertisement entry is always last. That list is rebuilt from preferences whenever a location
 * broadcast, a connectivity change, an IP-lookup callback or a returning activity result arrives,
 * and each rebuild ends with initViewPager. Dialogs and system settings screens cover missing
 * permission, GPS or network. Opening the location list goes through an interstitial-ad step
 * first.
 */
package appin.apptweather.forecast;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import appin.apptweather.forecast.activities.BaseActivity;
import appin.apptweather.forecast.activities.MyLocationActivity;
import appin.apptweather.forecast.adapters.AdapterPagerWeather;
import appin.apptweather.forecast.database.Preference;
import appin.apptweather.forecast.database.PreferenceHelper;
import appin.apptweather.forecast.fragments.HomeFragment;
import appin.apptweather.forecast.fragments.NavigationDrawerFragment;
import appin.apptweather.forecast.fragments.WeatherListDayFragment;
import appin.apptweather.forecast.fragments.WeatherListHourFragment;
import appin.apptweather.forecast.models.Location.Address;
import appin.apptweather.forecast.models.Location.Geometry;
import appin.apptweather.forecast.models.Location.Location;
import appin.apptweather.forecast.models.LocationNetwork;
import appin.apptweather.forecast.network.BaseApplication;
import appin.apptweather.forecast.network.LocationHelper;
import appin.apptweather.forecast.network.TaskType;
import appin.apptweather.forecast.service.LocationService;
import appin.apptweather.forecast.service.PhoneStateReceiver;
import appin.apptweather.forecast.service.ServiceLockScreen;
import appin.apptweather.forecast.tohsoft.lib.CoreService;
import appin.apptweather.forecast.utility.DebugLog;
import appin.apptweather.forecast.utility.UtilsLib;
import appin.apptweather.forecast.utils.CheckPermissions;
import appin.apptweather.forecast.utils.Utils;
import appin.apptweather.forecast.weather.CirclePageIndicator;
import appin.apptweather.forecast.weather.Const;
import appin.apptweather.forecast.weather.OnSingleClickListener;
import appin.apptweather.forecast.weather.OnStateLockScreenListener;
import appin.apptweather.forecast.weather.customview.CircularViewPagerHandler;
import appin.apptweather.forecast.widgets.WidgetsProvider;

import com.android.volley.VolleyError;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import funapps.weather.R;
import funapps.weather.fbads.ArcConfiguration;
import funapps.weather.fbads.SimpleArcDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks, ActivityCompat.OnRequestPermissionsResultCallback, OnStateLockScreenListener {

    /**
     * Static so other classes can reach the drawer fragment. It is assigned in init from the
     * layout's fragment.
     */
    public static NavigationDrawerFragment mNavigationDrawerFragment;
    /**
     * This code serves two purposes: the location permission request and the Wi-Fi settings
     * result. The two arrive through different callbacks, onRequestPermissionsResult and
     * onActivityResult, so they don't clash.
     */
    private static final int REQUEST_WIFI_SETTINGS = 115;
    private static final int REQUEST_MY_LOCATION = 110;
    private static final int REQUEST_CURRENT_LOCATION_SERVICE = 116;
    public WeatherListHourFragment weatherListHourFragment;
    public WeatherListDayFragment weatherListDayFragment;
    /**
     * Set false in onDestroy. The network callbacks check it so that no UI work runs on a
     * destroyed activity.
     */
    public volatile boolean activityRunning = true;
    private Toolbar mToolbar;
    private ViewPager viewPager;
    private RelativeLayout rlOptionHome;
    private LinearLayout llTitleToolbar, llLocation;
    private ImageView ivBackGroundHome, ivLocation, ivGiftHome;
    private String mTitle;
    private TextView tvTitle, tvLockHome;
    private AdapterPagerWeather adapterPagerWeather;
    private ProgressDialog progressDialog;
    private ConnectivityManager mConnectivityManager;
    private AlertDialog alertDialogNetwork;
    /**
     * Zero means no weather background has been set yet. chageUIToolbar then falls back to bg3.
     */
    private int backGroundHome;
    /**
     * Last current-location address read from the KEY_OBJECT_ADDRESS preference in
     * onActivityResult. It can be null when none is stored.
     */
    private Address address = new Address();
    private CirclePageIndicator indicatorHome;
    /**
     * Backing list for the pager adapter. Its order is: the current location (if enabled), then
     * the favourites, then exactly one advertisement entry appended by addAdsToListAddress.
     */
    private ArrayList<Address> arrAddress = new ArrayList<>();

    /**
     * Rebuilt on every initViewPager call, because it captures the current adapter and list.
     */
    private CircularViewPagerHandler viewPagerHandler;
    /**
     * Formatted address passed by a widget launch. When isHasWidget is true, each list rebuild
     * jumps to its page.
     */
    private String addressWidgets;
    private boolean isHasWidget;

    /**
     * check location is change
     */
    private BroadcastReceiver broadcastReceiverLocationService = new LocationServiceReceiver();
    /**
     * Each of these receivers is registered in onCreate and unregistered in onDestroy, so the two
     * lists must stay matched. unregisterReceiver throws for a receiver that isn't registered.
     */
    private BroadcastReceiver broadcastReceiverConnection = new ConnectionReceiver();
    private BroadcastReceiver broadcastReceiverLocateChanged = new LocateChangedReceiver();
    private BroadcastReceiver broadcastReceiverUnLock = new UnlockReceiver();
    private BroadcastReceiver phoneStateReceiver = new PhoneStateReceiver();
    /**
     * Copy of the KEY_CURRENT_LOCATION preference, refreshed each time the list is built.
     */
    private boolean isStateCurrentLocation;
    private OnStateLockScreenListener onStateLockScreenListener;
    private LinearLayout llLockHome;
    private ImageView ivLockHome;
    /**
     * Copy of the KEY_LOCK_SCREEN preference, re-read before each use rather than trusted.
     */
    private boolean isLockScreenOn = false;

    public void addLockHomeListener(OnStateLockScreenListener listener) {
        onStateLockScreenListener = listener;
    }

    /**
     * Set to the running activity in onCreate.
     */
    public static MainActivity instances;

    public static MainActivity getIntances() {
        if (instances == null) {
            instances = new MainActivity();
        }
        return instances;
    }

    @Override
    public void onPause() {
        super.onPause();
        BaseApplication.activityPaused();
    }

    @Override
    public void onStop() {
        Utils.showOrHideKeyboard(this, false);
        super.onStop();

    }

    @Override
    public void onDestroy() {
        // Cleared first, so that callbacks arriving during teardown skip their UI work.
        activityRunning = false;
        unregisterReceiver(broadcastReceiverLocationService);
        unregisterReceiver(broadcastReceiverLocateChanged);
        unregisterReceiver(broadcastReceiverConnection);
        unregisterReceiver(broadcastReceiverUnLock);
        unregisterReceiver(phoneStateReceiver);

        super.onDestroy();
    }


    private boolean isFirtSettingsGPS = false;
    SimpleArcDialog ArcLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Passing null instead of savedInstanceState means the base class gets no saved state, so
        // fragments are not restored from it and the page fragments are built fresh from
        // arrAddress.
        super.onCreate(null);
        setContentView(R.layout.activity_home);
        ArcLoader = new SimpleArcDialog(this);
        UtilsLib.preventCrashError(this);
        // The KEY_FIRT_SETTINGS flag gates the GPS-settings prompt. Each place that shows the
        // prompt from this flag first saves it as false, so the prompt appears at most once on
        // that path.
        isFirtSettingsGPS = PreferenceHelper.getBooleanSPR("KEY_FIRT_SETTINGS", this);
        // Receivers are registered before any service is started, so a location broadcast that
        // comes back quickly is not missed.
        registerReceiver(broadcastReceiverConnection, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registerReceiver(broadcastReceiverLocateChanged, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
        registerReceiver(broadcastReceiverLocationService, new IntentFilter("com.droidteam.weather.location.service"));
        registerReceiver(broadcastReceiverUnLock, new IntentFilter("funapps.weather.unlock"));
        registerPhoneStateReceiver();
        // check permission, tọa độ
        if (Utils.isNetworkConnected(this)) {
            if (checkPermisstion()) {
                startService(new Intent(this, LocationService.class));
                // The location service starts even with GPS off. The prompt only asks the user to
                // turn the GPS provider on.
                if (!isLocationEnable() && isFirtSettingsGPS) {
                    PreferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", false, getContext());
                    showSettingsAlertGPS();
                }

            } else {
                setPermissions();
            }
        }
        // Starts or stops the lock-screen service to match the saved setting on every launch.
        lockScreen();

        // Stored before init, because init and the callbacks it triggers may reach the activity
        // through getIntances.
        instances = this;
        mConnectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // init needs mConnectivityManager to be set first, because the network dialog it can open
        // leads to goToWifiSettingsIfDisconnected.
        init();
        if (Utils.isNetworkConnected(this)) {
            initRateLib();
        }

        Utils.loadImageWithGlide(this, R.drawable.bg3, ivBackGroundHome);

    }

    /**
     * The registration is wrapped in try/catch, so a failure here is only logged and onCreate
     * continues.
     */
    private void registerPhoneStateReceiver() {
        try {
            IntentFilter intentFilterPhone = new IntentFilter("android.intent.action.PHONE_STATE");
            registerReceiver(phoneStateReceiver, intentFilterPhone);
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
    }


    @SuppressLint("WrongConstant")
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // LocateChangedReceiver sets this flag when the system locale changes. The activity then
        // relaunches itself in a new, cleared task so that every string and layout reloads in the
        // new language.
        if (locateChanged) {
            // The flag is reset before the restart, so the new instance does not restart again.
            locateChanged = false;
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }

    /**
     * method return state location
     */
    public boolean isLocationEnable() {
        // Only the GPS provider is checked. A device with network location on but GPS off still
        // counts as disabled.
        final LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Non-cancelable, so the user must pick Settings or Cancel. Settings returns through
     * onActivityResult with REQUEST_CURRENT_LOCATION_SERVICE.
     */
    private void showSettingsAlertGPS() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        alertDialog.setTitle(R.string.title_gps_settings);
        alertDialog.setMessage(R.string.msg_gps_settings);

        alertDialog.setPositiveButton(R.string.button_settings, new LocationSettingsClickListener());
        alertDialog.setNegativeButton(R.string.button_cancel, new CancelClickListener());
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    class LocationSettingsClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            dialogInterface.dismiss();
            // The result code is what lets onActivityResult start detection once GPS is on.
            startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_CURRENT_LOCATION_SERVICE);
        }
    }

    class CancelClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    /**
     * Checks fine location only. Coarse location alone yields false.
     */
    private boolean checkPermisstion() {
        if ((ContextCompat.checkSelfPermission(this,
                "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * The answer comes back in onRequestPermissionsResult under REQUEST_WIFI_SETTINGS.
     */
    private void setPermissions() {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                REQUEST_WIFI_SETTINGS);
    }

    /**
     * Handles two request codes. Location permission: on grant, either prompt for GPS once or show
     * the detecting dialog, then start the location service. Phone state: on denial, only a toast
     * is shown.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        if (requestCode == REQUEST_WIFI_SETTINGS) {
            Integer response = null;
            // An empty grantResults array, which happens when the request is interrupted, counts
            // as not granted, so nothing starts.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                response = 1;

            }
            if (response != null) {
                if (!isLocationEnable() && isFirtSettingsGPS) {
                    PreferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", false, getContext());
                    showSettingsAlertGPS();
                } else {
                    showLoadingView(getString(R.string.alert_detecting_data));
                }
                startService(new Intent(this, LocationService.class));
            }

        } else if (requestCode == CheckPermissions.REQUEST_CODE_PHONE_STATE) {
            // Denial only produces a toast. The lock-screen service, already started by
            // startLockScreenOn, keeps running.
            if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                UtilsLib.showToast(this, getString(R.string.lbl_alert_phone_state_permission_denied));
                return;
            }
        }
    }

    /**
     * Returns true and opens the Wi-Fi settings screen when there is no connected network. Returns
     * false and does nothing otherwise. The settings result re-enters onActivityResult under
     * REQUEST_WIFI_SETTINGS.
     */
    public boolean goToWifiSettingsIfDisconnected() {
        NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            return false;
        } else {
            // show Settings Netwwork

            startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), REQUEST_WIFI_SETTINGS);
            return true;
        }
    }

    /**
     * Reads the KEY_LOCK_SCREEN preference, which defaults to false when it has never been saved.
     */
    private void lockScreen() {
        if (PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", this)) {
            startLockScreenOn();
        } else {
            stopLockScreenOff();
        }
    }

    private void startLockScreenOn() {
        startService(new Intent(this, ServiceLockScreen.class));
        // The lock-screen service is started before the phone-state permission is asked for. The
        // answer arrives under CheckPermissions.REQUEST_CODE_PHONE_STATE.
        if (!CheckPermissions.getInstant().checkAccessPhoneStatePermission(getContext())) {
            CheckPermissions.getInstant().requestPhoneStatePermission(getContext());
        }
    }

    private void stopLockScreenOff() {
        stopService(new Intent(this, ServiceLockScreen.class));
    }

    /**
     * Runs only when onCreate finds a network. Any exception is printed and onCreate goes on.
     */
    private void initRateLib() {
        try {
            CoreService.initPackageName(this);
        } catch (Exception ex) {
            try {
                ex.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public ViewPager getViewpager() {
        return viewPager;
    }


    /**
     * Method show dialog Loading at home
     */
    private void showLoadingView(String msg) {
        try {
            // A dialog that is already showing is kept and its text is not changed, so repeated
            // calls during one detection never stack dialogs.
            if (progressDialog == null || !progressDialog.isShowing()) {
                progressDialog = ProgressDialog.show(MainActivity.this, "", msg);
                // The stock progress layout is replaced with dialog_location. The message has to
                // be set again on that layout's own TextView.
                progressDialog.setContentView(R.layout.dialog_location);
                TextView tvLoadingMessage = progressDialog.findViewById(R.id.tv_Loadding_Location);
                tvLoadingMessage.setText(msg);

                // Only closeLoadingView removes it, once a location result, a broadcast or an
                // error arrives.
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the first list during init. Saved favourites come first, then the ad entry. The
     * current-location entry is not added here: when that feature is on and the network is up,
     * requestLocationIP fetches it and onSuccess rebuilds the list with it at index 0.
     */
    private void setListAddressLocation() {

        //set current location and favorite list

        arrAddress.clear();
        // Refreshes the current-location flag for later use, e.g. by the widget and list-building
        // paths.
        isStateCurrentLocation = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        if (Preference.getAndress(this) != null) {
            if (Preference.getAndress(this).size() != 0) {
                // Example: two saved favourites give [Hanoi, Paris] here, then [Hanoi, Paris, ad]
                // after addAdsToListAddress.
                arrAddress.addAll(Preference.getAndress(this));
                addAdsToListAddress(arrAddress);
            } else {
                addAdsToListAddress(arrAddress);
            }
        } else {
            addAdsToListAddress(arrAddress);
        }

        // When offline, only the network dialog is shown. The list still holds the favourites and
        // the ad entry.
        if (!Utils.isNetworkConnected(this)) {
            showSettingsNetwork();

        } else {
            if (isStateCurrentLocation) {
                requestLocationIP(true);
            }
        }

    }

    /**
     * Start API CurrentLocation (IP)
     */
    private void requestLocationIP(boolean showProgressDialog) {

        // The loading dialog is shown before the connectivity check. If the device is offline, it
        // is closed again right away.
        if (showProgressDialog) {
            showLoadingView(getString(R.string.alert_detecting_data));
        }

        // call API current location

        if (Utils.isNetworkConnected(this)) {
            // request location current
            LocationHelper helper = new LocationHelper(this);
            // The lookup result arrives asynchronously in onSuccess, onFailure or onError with
            // TaskType.CURRENT_LOCATION_IP.
            helper.getAddressFromNetwork(getContext());
        } else {
            closeLoadingView();
        }
    }

    /**
     * Method show dialog Network connection
     */
    private void showSettingsNetwork() {
        // The dialog is kept in alertDialogNetwork, so that the connection receiver and the Wi-Fi
        // settings result can dismiss it once a network is back.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        alertDialog.setTitle(R.string.network);
        alertDialog.setMessage(R.string.msg_network_setttings);

        alertDialog.setPositiveButton(R.string.button_settings, new SettingsNetworkClickListener());
        alertDialog.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.setCancelable(false);
        alertDialogNetwork = alertDialog.create();
        alertDialogNetwork.show();
    }

    /**
     * Opens Wi-Fi settings only while still disconnected, then closes the dialog either way.
     */
    class SettingsNetworkClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            goToWifiSettingsIfDisconnected();
            dialogInterface.dismiss();
        }
    }

    /**
     * Creates a new adapter and a new circular handler around the current arrAddress. Every list
     * rebuild must end here, or the pager keeps showing the old list. Exceptions are swallowed, so
     * the pager can be left unset.
     */
    private void initViewPager() {
        try {
            adapterPagerWeather = new AdapterPagerWeather(getSupportFragmentManager(), arrAddress);
            viewPager.setAdapter(adapterPagerWeather);
            indicatorHome.setViewPager(viewPager);
            // A 5 dp indicator dot radius converted to pixels, e.g. 5 × 3.0 density = 15 px.
            indicatorHome.setRadius(5 * getResources().getDisplayMetrics().density);
            viewPagerHandler = new CircularViewPagerHandler(this.viewPager, adapterPagerWeather, arrAddress);
            indicatorHome.setOnPageChangeListener(viewPagerHandler);
            // With at least two entries (one address plus the ad), the pager opens at position 1,
            // which shows the first list entry.
            if (arrAddress.size() >= 2) {
                viewPager.setCurrentItem(1);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Matches without regard to case on the formatted address and uses the first match only.
     * Example: with [Hanoi, Paris, ad], "paris" matches index 1, so the pager moves to position 2.
     * If nothing matches, the page stays where it is.
     */
    private void setCurrentPage(String address) {
        if (viewPager != null) {
            for (int i = 0; i < arrAddress.size(); i++) {
                if (arrAddress.get(i).getFormatted_address().equalsIgnoreCase(address)) {
                    // Pager positions are list indices plus one, the same offset initViewPager
                    // uses when it opens at position 1.
                    viewPager.setCurrentItem(i + 1);
                    break;
                }
            }
        }
    }

    /**
     * Rebuilds the whole list from preferences after a location update. The stored
     * current-location address goes first when the flag is on, then the favourites, then the ad
     * entry. The new list replaces arrAddress, and the pager is rebuilt around it.
     */
    public void updateUILocationService() {

        ArrayList<Address> listLocation = new ArrayList<>();
        Type type = new TypeToken<Address>() {
        }.getType();

        // Gson needs the TypeToken to turn the stored JSON back into an Address.
        Address currentLocationAddress = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", type, getContext());

        isStateCurrentLocation = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        // The stored address is added without a null check, so an entry is added whenever the flag
        // is on.
        if (isStateCurrentLocation) {
            listLocation.add(currentLocationAddress);
        }

        if (Preference.getAndress(this) != null) {
            if (Preference.getAndress(this).size() != 0) {
                listLocation.addAll(Preference.getAndress(this));
                addAdsToListAddress(listLocation);
            } else {
                addAdsToListAddress(listLocation);
            }
        } else {
            addAdsToListAddress(listLocation);
        }
        for (int i = 0; i < listLocation.size(); i++) {
            HomeFragment.setRemoveLocation(listLocation.get(i).getFormatted_address());
        }
        // The field now points to a new list object. initViewPager must follow so the adapter and
        // handler pick it up.
        arrAddress = listLocation;
        initViewPager();
        // A widget launch keeps jumping to its address on each refresh until the location icon is
        // tapped, which clears isHasWidget.
        if (isHasWidget) {
            setCurrentPage(addressWidgets);
        }
    }

    private void init() {

        // Widget extras are read before the list is built, so the first rebuild can already jump
        // to that address.
        addressWidgets = getIntent().getStringExtra("KEY_LOCATION_WIDGET");
        isHasWidget = getIntent().getBooleanExtra("KEY_HAS_WIDGET", false);

        // The list is filled before the pager views are looked up. The initViewPager call that
        // follows then has data.
        setListAddressLocation();
        boolean isCurrent = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);

        viewPager = findViewById(R.id.pager);
        indicatorHome = findViewById(R.id.indicatorHome);
        // May be called again later by onSuccess or a receiver with a larger list.
        initViewPager();
        if (isHasWidget) {
            setCurrentPage(addressWidgets);
        }
        llLocation = findViewById(R.id.llLocation);
        DrawerLayout mDrawerLayout = findViewById(R.id.drawer_layout);
        View mNavigationDrawer = findViewById(R.id.navigation_drawer);
        rlOptionHome = findViewById(R.id.rl_option_home);

        llTitleToolbar = findViewById(R.id.llTitleToolbar);
        ivBackGroundHome = findViewById(R.id.ivHome);
        ivLocation = findViewById(R.id.ivLocation);
        ivGiftHome = findViewById(R.id.iv_gift_home);
        ivLockHome = findViewById(R.id.iv_lock_home);
        llLockHome = findViewById(R.id.ll_lock_home);
        tvLockHome = findViewById(R.id.tv_lock_home);
        mToolbar = findViewById(R.id.toolbar);

        mToolbar.setNavigationIcon(R.drawable.ic_menu);
        tvTitle = mToolbar.findViewById(R.id.tvTitle);

        // The title starts as the advertisement label. setTitleToolbar replaces it later.
        tvTitle.setText(getString(R.string.txt_advertisement));

        tvTitle.setSelected(true);

        // The gift icon stays hidden. Its click handler only opens Wi-Fi settings when offline.
        ivGiftHome.setVisibility(View.GONE);

        // The fragment must exist in the layout. The activity registers itself as its lock-state
        // listener so drawer toggles update the home icon.
        mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        mNavigationDrawerFragment.addListenerSateLockScreen(this);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int widthWindow = displayMetrics.widthPixels;
        // The drawer takes 80% of the screen width. Multiplying before dividing keeps the
        // precision: 1080 px gives 1080 × 8 / 10 = 864 px.
        mNavigationDrawer.getLayoutParams().width = widthWindow * 8 / 10;
        // The location icon is shown only while the current-location feature is on.
        if (isCurrent) {
            ivLocation.setVisibility(View.VISIBLE);
        } else {
            ivLocation.setVisibility(View.GONE);
        }
        //setUp Navigation Drawer .
        mNavigationDrawerFragment.setUpNavigationDrawer(R.id.navigation_drawer, mDrawerLayout, mToolbar);

        // The toolbar already has its drawer setup, and the default title is hidden because
        // tvTitle shows the text.
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {

                // While the drawer is open, the pager stops taking clicks.
                MainActivity.this.viewPager.setClickable(false);
            }

            @Override
            public void onDrawerClosed(View drawerView) {

                MainActivity.this.viewPager.setClickable(true);
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNavigationDrawClick();
            }
        });
        // A single-click listener, so a double tap doesn't open the location list twice.
        llTitleToolbar.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Does nothing while the drawer is open, so a tap meant to close the drawer
                // doesn't open the location list.
                if (!NavigationDrawerFragment.mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                    if (Utils.isNetworkConnected(MainActivity.this)) {
                        startActivityForResult(new Intent(MainActivity.this, MyLocationActivity.class), REQUEST_MY_LOCATION);
                        // The drawer is locked closed while the location list activity is in
                        // front.
                        NavigationDrawerFragment.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    } else {
                        showSettingsNetwork();
                    }
                }
            }
        });
        // Forces a fresh current-location fix. Offline, the network dialog opens. Without
        // permission, it is requested. With GPS off, the GPS prompt opens. Otherwise the loading
        // dialog waits for the service's broadcast.
        ivLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cleared, so the coming list rebuild doesn't jump back to the widget's address.
                isHasWidget = false;
                if (!Utils.isNetworkConnected(MainActivity.this)) {
                    showSettingsNetwork();
                } else {
                    if (checkPermisstion()) {
                        // LocationServiceReceiver closes the loading dialog and rebuilds the list
                        // when the service broadcasts.
                        startService(new Intent(MainActivity.this, LocationService.class));
                        if (isLocationEnable()) {
                            showLoadingView(getString(R.string.alert_detecting_data));
                        } else {
                            showSettingsAlertGPS();
                        }
                    } else {
                        setPermissions();
                    }
                }
            }
        });

        ivGiftHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!Utils.isNetworkConnected(getContext())) {
                    goToWifiSettingsIfDisconnected();
                }
            }
        });
        // onStateLockScreenListener is used without a null check, so addLockHomeListener must have
        // been called before this item can be tapped.
        llLockHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isLockScreenOn = PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getContext());
                Const.isCheckTgLockScreen = false;
                // With the lock on, the user must confirm turning it off. With it off, enabling
                // needs the overlay permission. If that is missing, the request goes out and
                // onActivityResult finishes the job under REQUEST_CODE_GRANT_OVERLAY_PERMISSIONS.
                if (isLockScreenOn) {

                    showMenuKeepLock();
                } else {

                    if (Utils.checkOverlayPermission(MainActivity.this)) {
                        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getContext());
                        ivLockHome.setImageResource(R.drawable.ic_lock_home);

                        // Tells the registered listener, tagged "LOCK_HOME", that the lock was
                        // turned on here.
                        onStateLockScreenListener.onStateLock(true, "LOCK_HOME");
                        Toast.makeText(getContext(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
                        startLockScreenOn();
                    } else {
                        Utils.requestOverlayPermission(MainActivity.this);
                    }
                }
            }
        });
        stateIconLockHome();
    }

    public TextView getTvLockHome() {
        return tvLockHome;
    }

    /**
     * Asks before turning the lock off. Turn off clears the preference, swaps the icon, notifies
     * the listener and stops the service. Keep changes nothing.
     */
    private void showMenuKeepLock() {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this);
        dialog.setMessage(R.string.txt_off_lock_screen);
        dialog.setPositiveButton(getString(R.string.txt_turn_off),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // The preference is saved first, so any later stateIconLockHome call shows
                        // the unlocked icon.
                        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, getContext());
                        ivLockHome.setImageResource(R.drawable.ic_unlock_home);
                        onStateLockScreenListener.onStateLock(false, "LOCK_HOME");
                        stopLockScreenOff();
                    }
                });

        dialog.setNegativeButton(getString(R.string.txt_keep),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Syncs the icon with the stored KEY_LOCK_SCREEN value. It runs at the end of init, on every
     * resume and after the overlay-permission result.
     */
    private void stateIconLockHome() {
        isLockScreenOn = PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getContext());
        if (isLockScreenOn) {
            ivLockHome.setImageResource(R.drawable.ic_lock_home);
        } else {
            ivLockHome.setImageResource(R.drawable.ic_unlock_home);
        }
    }

    /**
     * Unlike enableTextTitle, the argument here is the clickable state itself.
     */
    public void clickLocation(boolean clickable) {
        llLocation.setClickable(clickable);
        llTitleToolbar.setClickable(clickable);
    }

    public void changeToobarIcon(Drawable icon) {
        mToolbar.setNavigationIcon(icon);
    }

    public void setTitleToolbar(String title) {
        tvTitle.setText(title);
        mTitle = title;
    }

    /**
     * Also hides the location icon, for screens that show a different title than the home pages.
     */
    public void changeTitleToolbar(String name) {
        tvTitle.setText(name);
        ivLocation.setVisibility(View.GONE);
    }

    /**
     * Full-screen fragment mode. The weather background is swapped and the pager, location icon
     * and options bar are hidden. onNavigationDrawClick shows them again when it pops back to the
     * home pages.
     */
    @TargetApi(16)
    public void setBackground(int resId) {
        ivBackGroundHome.setBackgroundResource(resId);
        ivLocation.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        rlOptionHome.setVisibility(View.GONE);
    }

    /**
     * true always gives bg3. false restores the weather background from setBackGroundHomeWeather,
     * falling back to bg3 when none has been set, i.e. backGroundHome is 0.
     */
    public void chageUIToolbar(boolean day) {

        if (day) {
            ivBackGroundHome.setBackgroundResource(R.drawable.bg3);
        } else {
            if (backGroundHome != 0) {
                ivBackGroundHome.setBackgroundResource(backGroundHome);
            } else {
                ivBackGroundHome.setBackgroundResource(R.drawable.bg3);
            }
        }
    }

    /**
     * This sets the ImageView's foreground image. setBackground and chageUIToolbar set its
     * background, a separate layer.
     */
    public void setBackGroundHomeWeather(int resId) {
        backGroundHome = resId;
        ivBackGroundHome.setImageResource(resId);
    }

    /**
     * Each block below is independent and checks its own request code. At the end, every result is
     * also forwarded to all attached fragments.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Read once here. The Wi-Fi and location-list branches both use it.
        boolean isCurrent = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);

        if (requestCode == REQUEST_WIFI_SETTINGS) {
            Type type = new TypeToken<Address>() {
            }.getType();

            // Re-read so that a current location stored while the user was in settings is used.
            address = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", type, this);
            if (Utils.isNetworkConnected(this)) {
                // Back online: the network dialog is closed, then permission and GPS are checked
                // again before the list is refreshed.
                if (alertDialogNetwork != null && alertDialogNetwork.isShowing()) {
                    alertDialogNetwork.dismiss();
                }
                if (!checkPermisstion()) {
                    setPermissions();
                } else {
                    if (!isLocationEnable() && isFirtSettingsGPS) {
                        showSettingsAlertGPS();
                    }
                }

                // Without a stored current location, the IP lookup fetches one. Otherwise the list
                // is rebuilt from preferences.
                if (address == null && isCurrent) {
                    requestLocationIP(true);
                } else {
                    updateUILocationService();
                }

            } else {
                showSettingsNetwork();
            }


        }

        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_MY_LOCATION) {
                // data is used without a null check, so a RESULT_OK return from the location list
                // must carry an Intent.
                if (data.hasExtra("KEY_ADDRESS_LIST_BE_CHANGED")) {
                    // With current location off, or no network, the list is rebuilt from
                    // favourites alone and the location icon is hidden.
                    if (!isCurrent || !Utils.isNetworkConnected(this)) {
                        ivLocation.setVisibility(View.GONE);
                        arrAddress.clear();
                        setListAddressResult();
                    } else {
                        ivLocation.setVisibility(View.VISIBLE);
                        Type type = new TypeToken<Address>() {
                        }.getType();

                        // A stored current location is put first. If none is stored, the IP lookup
                        // rebuilds the list when it answers, and the pager below is briefly built
                        // from the old list.
                        address = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", type, this);
                        if (address == null) {
                            requestLocationIP(true);
                        } else {
                            arrAddress.clear();
                            // setListAddressResult appends to this one-entry list, giving
                            // [current, favourites…, ad].
                            arrAddress.add(address);
                            setListAddressResult();
                        }
                    }
                    // The home-screen widgets are told the address list may have changed.
                    updateWidget();

                    initViewPager();
                }
                // Comes after the rebuild, so the page index refers to the new list.
                if (data.hasExtra("KEY_FORMATTED_ADDRESS")) {
                    setCurrentPage(data.getStringExtra("KEY_FORMATTED_ADDRESS"));
                }

            }
        }

        // Only when the user actually turned GPS on in settings does detection start. Otherwise
        // nothing happens.
        if (requestCode == REQUEST_CURRENT_LOCATION_SERVICE && isLocationEnable()) {
            showLoadingView(getString(R.string.alert_detecting_data));
            startService(new Intent(this, LocationService.class));
        }
        // result of the overlay permission request
        if (requestCode == Utils.REQUEST_CODE_GRANT_OVERLAY_PERMISSIONS) {
            if (Utils.checkOverlayPermission(MainActivity.this)) {
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getContext());
                ivLockHome.setImageResource(R.drawable.ic_lock_home);
                onStateLockScreenListener.onStateLock(true, "LOCK_HOME");
                Toast.makeText(getContext(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
                startLockScreenOn();
            } else {
                // Overlay permission still missing: the listener is told the lock stays off, and
                // the icon is re-synced below.
                onStateLockScreenListener.onStateLock(false, "LOCK_HOME");
            }
            stateIconLockHome();
        }
        // Forwards every result, including the ones handled above, so fragments that started their
        // own activities for a result get it.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();

        for (Fragment fragment : fragments) {
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }

        }


    }

    /**
     * Appends rather than replaces. Callers clear arrAddress first, or seed it with the current
     * location.
     */
    private void setListAddressResult() {
        if (Preference.getAndress(this) != null) {
            // Adds the saved favourites when the store returns a list.
            arrAddress.addAll(Preference.getAndress(this));
        }
        for (int i = 0; i < arrAddress.size(); i++) {
            HomeFragment.setRemoveLocation(arrAddress.get(i).getFormatted_address());
        }
        // The ad entry is added last, after the loop, so it is not included in that loop.
        addAdsToListAddress(arrAddress);
    }

    private void updateWidget() {
        Intent widgetIntent = new Intent(this, WidgetsProvider.class);
        // An explicit intent with a custom action. WidgetsProvider reacts only if it handles this
        // exact action string.
        widgetIntent.setAction("tohsoft.com.widgetsexample.intent.action.ACTION_UPDATE");
        sendBroadcast(widgetIntent);
    }

    /**
     * Safe to call with no dialog. Setting the field to null lets the next showLoadingView build a
     * new dialog.
     */
    private void closeLoadingView() {
        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fallback when the IP lookup fails. The loading dialog closes and the pager shows only
     * favourites and the ad entry, with no current-location entry. Exceptions are swallowed.
     */
    private void showSreenHomeCurrentLocationIPOff() {
        try {
            closeLoadingView();
            arrAddress.clear();
            if (Preference.getAndress(this) != null) {
                arrAddress.addAll(Preference.getAndress(this));
            }
            for (int i = 0; i < arrAddress.size(); i++) {
                HomeFragment.setRemoveLocation(arrAddress.get(i).getFormatted_address());
            }
            addAdsToListAddress(arrAddress);
            initViewPager();
        } catch (Exception e) {

        }
    }

    /**
     * A Volley error only closes the loading dialog. The list stays as it was.
     */
    @Override
    public void onErrorResponse(VolleyError volleyError) {
        super.onErrorResponse(volleyError);
        closeLoadingView();
    }

    /**
     * Of the TaskType values, only CURRENT_LOCATION_IP failures are handled here, and only while
     * the activity is alive. Other task types go to the base class alone.
     */
    @Override
    public void onFailure(TaskType taskType, int statusCode, String message) {
        super.onFailure(taskType, statusCode, message);

        if (taskType.equals(TaskType.CURRENT_LOCATION_IP) && activityRunning) {
            showSreenHomeCurrentLocationIPOff();
        }
    }

    @Override
    public void onError(TaskType taskType, int statusCode, String message) {
        super.onError(taskType, statusCode, message);
        if (taskType.equals(TaskType.CURRENT_LOCATION_IP) && activityRunning) {
            closeLoadingView();
            showSreenHomeCurrentLocationIPOff();
        }
    }

    /**
     * Handles the IP lookup answer while the activity is alive. Other task types only reach the
     * base class.
     */
    @Override
    public void onSuccess(TaskType taskType, String result) {
        super.onSuccess(taskType, result);
        if (taskType.equals(TaskType.CURRENT_LOCATION_IP) && activityRunning) {
            // Shown first, since a successful lookup means a current-location entry will head the
            // list.
            ivLocation.setVisibility(View.VISIBLE);
            LocationNetwork locationNetwork = parseJsonLocationNetwork(result);
            //check data exits
            Type addressType = new TypeToken<Address>() {
            }.getType();
            Address currentLocationAddress = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", addressType, getContext());
            // The IP lookup builds the current-location entry only when none is stored, e.g.
            // "Paris,France" with the returned coordinates. An entry already saved is reused, and
            // the current-location flag is switched on. An answer that can't be read fails as
            // onFailure does.
            if (currentLocationAddress == null) {
                if (locationNetwork == null) {
                    showSreenHomeCurrentLocationIPOff();
                    return;
                }
                currentLocationAddress = new Address();
                currentLocationAddress.setFormatted_address(locationNetwork.getCity() + "," + locationNetwork.getCountry());

                currentLocationAddress.setGeometry(new Geometry(new Location(locationNetwork.getLatitude(), locationNetwork.getLongitude())));
                PreferenceHelper.saveObjectSPR(currentLocationAddress, "KEY_OBJECT_ADDRESS", getContext());
                PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, this);
            }

            // Rebuilt from scratch: current location at index 0, then favourites, then the ad
            // entry. Example: [Paris,France, Hanoi, ad].
            arrAddress.clear();
            arrAddress.add(0, currentLocationAddress);
            if (Preference.getAndress(this) != null) {
                arrAddress.addAll(Preference.getAndress(this));
            }
            for (int i = 0; i < arrAddress.size(); i++) {
                HomeFragment.setRemoveLocation(arrAddress.get(i).getFormatted_address());
            }
            // The ad entry is appended after the loop over the addresses, so the loop doesn't
            // touch it.
            addAdsToListAddress(arrAddress);
            closeLoadingView();
            // Rebuilt after the loading dialog closes. The pager then opens at position 1, the
            // current location, unless a widget address overrides it.
            initViewPager();
            if (isHasWidget) {
                setCurrentPage(addressWidgets);
            }
        }
    }

    /**
     * Parses in two steps, first to a generic JsonObject and then to LocationNetwork. Any
     * exception, such as malformed JSON, is printed and null is returned, which onSuccess treats
     * as a failed lookup.
     */
    private LocationNetwork parseJsonLocationNetwork(String result) {
        LocationNetwork locationNetwork = null;
        try {
            Gson gson = new Gson();
            JsonObject jsonObject = gson.fromJson(result,
                    JsonObject.class);
            Type locationNetworkType = new TypeToken<LocationNetwork>() {
            }.getType();
            locationNetwork = gson.fromJson(jsonObject, locationNetworkType);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return locationNetwork;
    }

    /**
     * Method push fragment
     *
     * @param f             Fragment
     * @param isAddBackStak boolean
     */
    public void addFragment(Fragment f, Boolean isAddBackStak) {
        // Adds the fragment over the current content of the container. With isAddBackStak false,
        // the back stack is cleared first, so back no longer returns to earlier fragments.
        final FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction();
        ft.add(R.id.container, f);
        if (isAddBackStak) {
            ft.addToBackStack(null);
        } else {
            clearBackStack();
        }
        ft.commit();
    }

    /**
     * Same as addFragment but replaces whatever fragment is in the container. Any exception, such
     * as committing after state was saved, is swallowed and the switch is skipped.
     */
    public void pushFragment(Fragment f, Boolean isAddBackStak) {
        try {
            final FragmentTransaction ft = getSupportFragmentManager()
                    .beginTransaction();
            ft.replace(R.id.container, f);
            if (isAddBackStak) {
                ft.addToBackStack(null);
            } else {
                clearBackStack();
            }
            ft.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Clear back stack.
     */
    private void clearBackStack() {
        // Popping the first entry with POP_BACK_STACK_INCLUSIVE removes it and everything above
        // it, emptying the stack. With no entries, nothing happens.
        FragmentManager manager = getSupportFragmentManager();
        if (manager.getBackStackEntryCount() > 0) {
            FragmentManager.BackStackEntry first = manager
                    .getBackStackEntryAt(0);
            manager.popBackStack(first.getId(),
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Synchronized, and it only delegates to onBack.
     */
    @Override
    public synchronized void back() {
        onBack();
    }

    /**
     * Doesn't navigate. Only when offline with a stored but empty favourites list does it show a
     * toast. A null list shows nothing.
     */
    public void onBack() {
        try {
            if (!Utils.isNetworkConnected(this)) {
                if (Preference.getAndress(getContext()) != null && Preference.getAndress(getContext()).size() == 0) {
                    Toast.makeText(getContext(), R.string.txt_detele_back, Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-enables the title and shows the location icon only while the current-location feature is
     * on.
     */
    private void checkEnableButtonLocation() {
        llTitleToolbar.setEnabled(true);
        if (PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this)) {
            ivLocation.setEnabled(true);
            ivLocation.setVisibility(View.VISIBLE);
        } else {
            ivLocation.setVisibility(View.GONE);
        }


    }

    /**
     * Toolbar navigation click. With fragments on the back stack it acts as back. With none, it
     * toggles the drawer. It is blocked only when offline with a stored, empty favourites list. In
     * that case a toast is shown.
     */
    public void onNavigationDrawClick() {
        try {
            // It proceeds when online, or when the stored list is null, or when the stored list is
            // not empty.
            if (Utils.isNetworkConnected(this) || Preference.getAndress(getContext()) == null || Preference.getAndress(getContext()).size() != 0) {

                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    if (Const.isDay) {
                        // True exactly for positive counts with countAds % 4 == 1. Example: 9 → 9
                        // > 4 and 9 % 4 == 1, so the flag clears. 3 → false, so the flag stays.
                        if ((Const.countAds > 4 && Const.countAds % 4 == 1) || Const.countAds == 1 || Const.countAds == 5) {
                            Const.isDay = false;
                        }

                    }
                    if (Const.isHour) {
                        if ((Const.countAds > 4 && Const.countAds % 4 == 1) || Const.countAds == 1 || Const.countAds == 5) {
                            Const.isHour = false;
                        }
                    }
                    // popBackStack is asynchronous, so the count read just below still includes
                    // the entry being popped.
                    getSupportFragmentManager().popBackStack();
                    viewPager.setVisibility(View.VISIBLE);
                    rlOptionHome.setVisibility(View.VISIBLE);
                    ivBackGroundHome.setBackgroundResource(backGroundHome);
                    Utils.showOrHideKeyboard(this, false);
                    // A count above 1 before the pop means entries remain after it, so the back
                    // arrow stays. Otherwise the home state comes back: drawer unlocked, menu
                    // icon, saved title, location icon.
                    if (getSupportFragmentManager()
                            .getBackStackEntryCount() > 1) {
                        changeToobarIcon(getResources().getDrawable(R.drawable.ic_back));
                        return;

                    } else {
                        // The drawer lock set before opening the location list is released here.
                        NavigationDrawerFragment.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                        chageUIToolbar(false);
                        changeToobarIcon(getResources().getDrawable(R.drawable.ic_menu));
                        checkEnableButtonLocation();
                        setTitleToolbar(mTitle);
                        enableTextTitle(false);
                        rlOptionHome.setVisibility(View.VISIBLE);
                    }

                } else {
                    // No fragments are stacked, so the button opens or closes the drawer.
                    if (NavigationDrawerFragment.mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                        NavigationDrawerFragment.mDrawerLayout.closeDrawer(NavigationDrawerFragment.mFragmentContainerView);
                    } else {
                        NavigationDrawerFragment.mDrawerLayout.openDrawer(NavigationDrawerFragment.mFragmentContainerView);
                    }

                }
            } else {
                Toast.makeText(getContext(), R.string.txt_detele_back, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Position 0 opens the location list, after the ad step, when online. Position 1 jumps to the
     * first address page. Any other position is ignored.
     */
    @Override
    public void onNavigationDrawerItemSelected(int position) {
        switch (position) {
            case 0:
                if (Utils.isNetworkConnected(this)) {
                    startMyLocationActivity();
                } else {
                    showSettingsNetwork();
                }
                break;
            case 1:
                // Position 1 is the first list entry, using the same offset as initViewPager.
                viewPager.setCurrentItem(1);
                break;

        }

    }

    /**
     * Goes through the loader and interstitial step. callNext opens the activity afterwards.
     */
    public void startMyLocationActivity() {
        ShowProgressDialog();
    }

    /**
     * The argument has the inverse meaning: true makes both views unclickable.
     */
    public void enableTextTitle(boolean disable) {
        if (disable) {
            llLocation.setClickable(false);
            llTitleToolbar.setClickable(false);
        } else {
            llLocation.setClickable(true);
            llTitleToolbar.setClickable(true);
        }
    }

    /**
     * Method thêm các quảng cáo vào danh sách tp
     */
    private void addAdsToListAddress(ArrayList<Address> listAddresses) {
        // The try only guards against null. A null list is replaced by a new empty one before the
        // scan.
        try {
            if (listAddresses == null) {
                listAddresses = new ArrayList<>();
            }
        } catch (Exception ex) {
            DebugLog.loge(ex);
            return;
        }

        //remove Ad view of current list
        for (int i = 0; i < listAddresses.size(); i++) {
            // Only the first ad entry is removed before one is appended. A list with at most one
            // ad entry before the call therefore ends with exactly one, in last place.
            if (listAddresses.get(i).isAdView()) {
                listAddresses.remove(i);
                break;
            }
        }
        // The ad entry is built with the advertisement label and its ad flag set. The pager shows
        // it as the final page.
        listAddresses.add(new Address(getString(R.string.txt_advertisement), true));


    }


    /**
     * Called by the drawer fragment when the lock is toggled there. It only swaps the home icon
     * between locked and unlocked.
     */
    @Override
    public void onStateLock(boolean state, String fromMethod) {
        if (state) {
            ivLockHome.setImageResource(R.drawable.ic_lock_home);
        } else {
            ivLockHome.setImageResource(R.drawable.ic_unlock_home);
        }
    }

    /**
     * Broadcast receiver to handle LctionService
     */

    class LocationServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Receives the location broadcast registered in onCreate. It closes the loading
            // dialog, moves to the first entry's page when there is one, and rebuilds the list
            // from the freshly stored location.
            closeLoadingView();

            if (viewPager != null && arrAddress.size() >= 2) {
                viewPager.setCurrentItem(1);
            }

            updateUILocationService();
        }
    }

    /**
     * Reacts to each connectivity change. When a network appears, the network dialog is closed and
     * the list refreshed, with an IP lookup if no current location is stored. When the network is
     * lost, the loading dialog closes and a toast is shown.
     */
    class ConnectionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isConnectToInternet = false;
            try {
                isConnectToInternet = Utils.isNetworkConnected(MainActivity.this);
            } catch (Exception e) {
            }

            // If the connectivity check throws, the change is treated as offline.
            if (isConnectToInternet) {
                // dismiss diaglog
                try {
                    if (alertDialogNetwork != null && alertDialogNetwork.isShowing()) {
                        alertDialogNetwork.dismiss();
                    }

                    Type addressType = new TypeToken<Address>() {
                    }.getType();
                    boolean isCurrent = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", MainActivity.this);

                    Address currentLocationAddress = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", addressType, MainActivity.this);
                    // The same decision as the Wi-Fi settings result: fetch by IP only when the
                    // feature is on and nothing is stored yet.
                    if (currentLocationAddress == null && isCurrent) {
                        requestLocationIP(true);
                    } else {
                        updateUILocationService();
                    }
                } catch (Exception e) {
                }

            } else {
                // The loading dialog closes because no lookup can finish without a network.
                closeLoadingView();
                Toast.makeText(getContext(), getContext().getString(R.string.network), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Broadcast receiver to handleHome Icon lock Screen
     */
    class UnlockReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Syncs the home icon with the saved lock setting whenever the unlock action is
            // broadcast.
            if (PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context)) {
                ivLockHome.setImageResource(R.drawable.ic_lock_home);
            } else {
                ivLockHome.setImageResource(R.drawable.ic_unlock_home);
            }
            // The drawer fragment's onResume is called directly so it re-runs its resume-time work
            // for the new lock state.
            if (mNavigationDrawerFragment != null) {
                mNavigationDrawerFragment.onResume();
            }
        }
    }

    /**
     * Broadcast receiver to locate changed
     */

    public static volatile boolean locateChanged = false;

    /**
     * Only raises the flag. The relaunch happens later in onRestoreInstanceState.
     */
    class LocateChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            locateChanged = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        BaseApplication.activityResumed();
        // The icon is re-synced with the saved lock setting on every resume.
        stateIconLockHome();

    }

    /**
     * A new instance is created on each LoadFBAds call.
     */
    private InterstitialAd interstitialAdFB;

    /**
     * Opens the location list for a result and locks the drawer closed while that activity is in
     * front.
     */
    private void callNext() {
        startActivityForResult(new Intent(MainActivity.this, MyLocationActivity.class), REQUEST_MY_LOCATION);
        mNavigationDrawerFragment.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * Shows a non-cancelable loader, then either loads an interstitial (online) or waits one
     * second (offline). Either way it ends in callNext, so the location list always opens after
     * this step.
     */
    public void ShowProgressDialog() {
        ArcConfiguration configuration = new ArcConfiguration(this);
        ArcLoader.setConfiguration(configuration);
        ArcLoader.setCancelable(false);
        ArcLoader.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });

        ArcLoader.show();
        // isOnline also counts a network that is still connecting.
        if (isOnline()) {
            LoadFBAds();
        } else {
            // Offline, there is nothing to load. After 1000 ms the loader closes and the location
            // list opens.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    HideProgressDialog();
                    callNext();
                }
            }, 1000);
        }
    }

    /**
     * Dismisses the shared loader created in onCreate. It is reused across calls.
     */
    public void HideProgressDialog() {
        ArcLoader.dismiss();
    }

    /**
     * Sets up the ad's listener before loadAd. The loader closes on load or on error. The location
     * list opens only after the ad is dismissed or fails.
     */
    public void LoadFBAds() {
        interstitialAdFB = new InterstitialAd(this, getResources().getString(R.string.fb_intertial_2));
        interstitialAdFB.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                Log.e("TAG", "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                Log.e("TAG", "Interstitial ad dismissed.");
                // The location list opens after the user closes the ad.
                callNext();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("TAG", "Interstitial ad failed to load: " + adError.getErrorMessage());
                HideProgressDialog();
                // A load failure skips the ad and goes straight on to the location list.
                callNext();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.d("TAG",
                        "Interstitial ad is loaded and ready to be displayed!");
                // The loader closes before the ad covers the screen.
                HideProgressDialog();
                interstitialAdFB.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.d("TAG", "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.d("TAG", "Interstitial ad impression logged!");
            }
        });
        interstitialAdFB.loadAd();
    }

    /**
     * Uses the active network only. It returns false when there is none.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }
}
