/*
 * Shows a full-screen weather lock screen as a system overlay window. It fills the screen first
 * from weather cached in preferences and then from a network refresh. onCreate inflates the layout
 * and calls checkOverlayPermission, which either adds the overlay windows or opens the overlay
 * settings page and lets the service stop itself. request picks coordinates from the
 * current-location address or the first saved address and asks GetWeatherDataHelper for data.
 * onSuccess caches the parsed result and rebuilds the pager adapter through upDateUI, and the
 * adapter's open and unlock callbacks stop the service and remove the windows at once.
 */
package appin.apptweather.forecast.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import appin.apptweather.forecast.MainActivity;
import appin.apptweather.forecast.adapters.AdapterLockScreen;
import appin.apptweather.forecast.database.Preference;
import appin.apptweather.forecast.database.PreferenceHelper;
import appin.apptweather.forecast.models.Location.Address;
import appin.apptweather.forecast.models.Weather.WeatherEntity;
import appin.apptweather.forecast.network.BaseApplication;
import appin.apptweather.forecast.network.GetWeatherDataHelper;
import appin.apptweather.forecast.network.RequestCallback;
import appin.apptweather.forecast.network.TaskType;
import appin.apptweather.forecast.utility.DebugLog;
import appin.apptweather.forecast.utils.NotificationUtils;
import appin.apptweather.forecast.utils.Utils;
import appin.apptweather.forecast.weather.CirclePageIndicatorLockScreen;
import appin.apptweather.forecast.weather.OnMenuClickListener;
import appin.apptweather.forecast.weather.OnTouchEventLockScreen;
import appin.apptweather.forecast.weather.kenburnsview.KenBurnsView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;

import funapps.weather.R;

import java.lang.reflect.Type;

public class LockScreen extends Service implements Response.ErrorListener,RequestCallback,OnMenuClickListener,AdapterLockScreen.OpenListener,OnTouchEventLockScreen {

    private WindowManager windowManager;
    /**
     * view is the full-screen lock layout and emptyOverlayView is a bare view added as a second,
     * zero-size overlay window. onDestroy removes both.
     */
    private View view,emptyOverlayView;
    private AdapterLockScreen adapterLockScreen;
    private Context context;
    /**
     * Address the current request is for; onSuccess copies its formatted name into the parsed
     * weather.
     */
    private Address mAddress = new Address();
    private NotificationUtils notificationsUtils;
    /**
     * Weather on screen, loaded from the cache in onCreate and replaced on each successful
     * refresh. Its updated time is sent as the last sync time.
     */
    private WeatherEntity weatherEntity;
    private ViewPager viewPager;
    private SwipeRefreshLayout swipeRefreshLayout;
    private KenBurnsView ivBackgroundLock;
    private CirclePageIndicatorLockScreen circleIndicatorLockScreen;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onClick(View v, boolean clickMain) {
        switch (v.getId()){

        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    /**
     * When drawing over other apps is allowed, this adds the overlay windows right away, so view
     * and emptyOverlayView must exist before it is called. Below Android 6 the permission comes
     * with installation, so only M and later check canDrawOverlays. Otherwise it opens this
     * package's overlay settings in a new task and returns false, and onCreate then stops the
     * service.
     */
    public boolean checkOverlayPermission() {
        if (Build.VERSION.SDK_INT <  Build.VERSION_CODES.M) {
            displayOverdraw();
            return true;
        }
        if (Settings.canDrawOverlays(this)) {
            displayOverdraw();
            return true;
        }
        String packageName = getPackageName();
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + packageName));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        return false;
    }

    public void displayOverdraw(){
        // Android 8 and later do not accept TYPE_PHONE for app overlays, so
        // TYPE_APPLICATION_OVERLAY is used there.
        int layoutType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        // A 0 by 0 window that takes no focus and passes touches on, added before the lock view.
        WindowManager.LayoutParams localLayoutParams = new WindowManager.LayoutParams(0, 0 , layoutType,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
        WindowManager backWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        backWindowManager.addView(emptyOverlayView, localLayoutParams);
        // Full-screen window. It lacks FLAG_NOT_FOCUSABLE, so it can take focus, and
        // FLAG_WATCH_OUTSIDE_TOUCH reports touches outside it.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, layoutType,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
        windowManager.addView(view, params);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        notificationsUtils = new NotificationUtils(this);
        emptyOverlayView = new View(this);
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because it becomes the root of an overlay window.
        view = inflater.inflate(R.layout.activity_lock_screen, null);
        // Views are set up and data loaded only after the windows are added.
        if (checkOverlayPermission()) {
            init();
            Type type = new WeatherTypeToken().getType();
            // Cache written by onSuccess under the same key. It may be null on first use, which
            // upDateUI handles with an empty adapter.
            weatherEntity = (WeatherEntity) PreferenceHelper.getObjectSPR("KEY_ADD_DATABASE_WEATHER", type, this);
            upDateUI(weatherEntity);
            request();
            // Android 3.x gets only STATUS_BAR_HIDDEN; from 4.0 the flag set hides the navigation
            // bar and lays the view out full screen.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                view.setSystemUiVisibility(View.STATUS_BAR_HIDDEN);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                view.setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        }else {
            stopSelf();
        }
    }

    private void init(){
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_lock_screen);
        viewPager = view.findViewById(R.id.viewpager_lock_screen);
        ivBackgroundLock = view.findViewById(R.id.iv_bg_lock_screen);

        circleIndicatorLockScreen = view.findViewById(R.id.indicator_lock);
        float density = getResources().getDisplayMetrics().density;
        // Radius in pixels from 5 dp; for example, density 2.0 gives 10 px.
        circleIndicatorLockScreen.setRadius(5 * density);

        // Pulling can't start a refresh, so the spinner is shown and hidden only by code.
        swipeRefreshLayout.setEnabled(false);
        swipeRefreshLayout.setOnRefreshListener(new RefreshListener());

        circleIndicatorLockScreen.setOnTouchListener(new TouchListener());
    }

    class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh() {
            request();
        }
    }

    /**
     * Shows the spinner first; the callbacks and the early return below hide it again.
     */
    private void request(){
        swipeRefreshLayout.setRefreshing(true);
        Type type = new AddressTypeToken().getType();
        // Uses either the address LocationService stores under KEY_OBJECT_ADDRESS or the first
        // address from Preference.getAndress.
        boolean isCurrentLocation = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        if (isCurrentLocation) {
            mAddress = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", type,this);
        } else {
            if (Preference.getAndress(context) == null || Preference.getAndress(context).size() == 0) {
                // An empty Address has no geometry, so the check below ends the request.
                mAddress = new Address();
            } else {
                mAddress = Preference.getAndress(context).get(0);
            }
        }
        if (mAddress==null || mAddress.getGeometry() == null || mAddress.getGeometry().getLocation() == null) {
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        double longitude = mAddress.getGeometry().getLocation().getLng();
        double latitude = mAddress.getGeometry().getLocation().getLat();
        if (Utils.isNetworkConnected(this)) {
            // Zero when nothing is cached; passed to the helper as the last sync time.
            long lastTimeSync = weatherEntity!=null? weatherEntity.getUpdatedTime(): 0L;
            new GetWeatherDataHelper(TaskType.LOCK_WEATHER,this).getWeatherDataOutsideApplication(latitude,longitude,lastTimeSync);
        } else {
            Toast.makeText(this, getString(R.string.network), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Gson type tokens used to read typed objects back from preferences.
     */
    class AddressTypeToken extends TypeToken<Address> {
    }
    class WeatherTypeToken extends TypeToken<WeatherEntity> {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // When permission was missing, view and emptyOverlayView were never added and removeView throws. The
        // same happens on a second onDestroy call.
        try {
            if (view != null && windowManager != null) {
                windowManager.removeView(view);
                windowManager.removeView(emptyOverlayView);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            // adapterLockScreen is still null when the service stopped before upDateUI ran. On a
            // second onDestroy the receiver is already unregistered. The catch covers both cases.
            adapterLockScreen.unregisterReceiverClock();
        }catch (Exception e){
            DebugLog.loge(e);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onProgress(TaskType taskType, long bytesTransferred, int totalSize) {
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onSuccess(TaskType taskType, String result) {
        if (taskType.equals(TaskType.LOCK_WEATHER)) {
            // A failed parse sets weatherEntity to null and leaves the screen unchanged; the next
            // request then sends 0 as the last sync time.
            weatherEntity = Utils.parseJsonData(result);
            if(weatherEntity != null) {
                weatherEntity.setAddressFormatted(mAddress.getFormatted_address());
                // Stamped here so the next request reports when this data was fetched.
                weatherEntity.setUpdatedTime(System.currentTimeMillis());
                PreferenceHelper.saveObjectSPR(weatherEntity,"KEY_ADD_DATABASE_WEATHER",context);
                upDateUI(weatherEntity);
            }
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Builds a fresh adapter on every call. With null weather the adapter gets null data and a
     * null address, and the background is left as it was.
     */
    private void upDateUI(WeatherEntity weatherEntity) {
        if(weatherEntity != null) {
            // The background image is picked from the icon of the current conditions.
            ivBackgroundLock.setImageResource(Utils.getBackground(weatherEntity.getCurrently().getIcon()));
            adapterLockScreen = new AdapterLockScreen(this,weatherEntity,weatherEntity.getAddressFormatted(),this,this,this,notificationsUtils,viewPager);
            viewPager.setAdapter(adapterLockScreen);
            circleIndicatorLockScreen.setViewPager(viewPager);
        } else {
            adapterLockScreen = new AdapterLockScreen(this,null,null,this,this,this,notificationsUtils,viewPager);
            viewPager.setAdapter(adapterLockScreen);
            circleIndicatorLockScreen.setViewPager(viewPager);
        }
    }

    @Override
    public void onFailure(TaskType taskType, int statusCode, String result) {
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onError(TaskType taskType, int statusCode, String result) {
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onOpenApp() {
        // If the app is not running, this starts its launch activity. If it is running with no
        // activity visible, it finishes the existing MainActivity and starts a new one. If it is
        // running and visible, nothing is launched.
        if (!Utils.isAppRunning(context,"funapps.weather")) {
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage("funapps.weather");
            if (launchIntent != null) {
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(launchIntent);
            }
        } else {
            if (!BaseApplication.isActivityVisible()) {
                MainActivity.getIntances().finish();
                Intent intent = new Intent(LockScreen.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        }
        // Removes the overlay and the clock receiver directly, and stops the service so the next
        // start shows the lock screen again.
        stopSelf();
        onDestroy();
    }

    @Override
    public void onTouch() {
        // Keeps the pager's parents from taking over the current gesture.
        viewPager.requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public void onUnLock() {
        // Same teardown as onOpenApp, without launching anything.
        stopSelf();
        onDestroy();
    }

    // Consumes touches so the indicator cannot be dragged
    class TouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    }

}
