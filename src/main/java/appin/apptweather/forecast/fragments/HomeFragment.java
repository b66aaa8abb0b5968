/*
 * Shows the weather for one address. It reuses that address's cached forecast while it is fresh,
 * and otherwise asks GetWeatherDataHelper for new data and caches the parsed result. reLoadData is
 * the entry point and needs the views bound by onCreateView and init first. request and the
 * onSuccess, onError and onFailure callbacks end in updateUI, which fills the current-conditions
 * panel and rebuilds the hourly and daily lists. Unit and time-format changes re-render from the
 * stored mCurrently, dataDay, arrDataDay and arrDataHour without a new request. A minute-tick
 * receiver keeps the clock in the location's time zone, and listeners let the scroll view,
 * pull-to-refresh and the activity's pager share touches.
 */
package appin.apptweather.forecast.fragments;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import appin.apptweather.forecast.adapters.AdapterWeatherDay;
import appin.apptweather.forecast.adapters.AdapterWeatherHour;
import appin.apptweather.forecast.database.DataCache;
import appin.apptweather.forecast.database.Preference;
import appin.apptweather.forecast.database.PreferenceHelper;
import appin.apptweather.forecast.models.Location.Address;
import appin.apptweather.forecast.models.Weather.Currently;
import appin.apptweather.forecast.models.Weather.DataDay;
import appin.apptweather.forecast.models.Weather.DataHour;
import appin.apptweather.forecast.models.Weather.WeatherEntity;
import appin.apptweather.forecast.models.WeatherUpdate;
import appin.apptweather.forecast.network.GetWeatherDataHelper;
import appin.apptweather.forecast.network.TaskType;
import appin.apptweather.forecast.utility.DebugLog;
import appin.apptweather.forecast.utility.UtilsLib;
import appin.apptweather.forecast.utils.Utils;
import appin.apptweather.forecast.weather.OnMenuClickListener;
import appin.apptweather.forecast.weather.OnMenuTouchListener;

import com.android.volley.VolleyError;
import com.facebook.ads.InterstitialAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import funapps.weather.R;
import funapps.weather.fbads.SimpleArcDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HomeFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, OnMenuClickListener, OnMenuTouchListener {
    private View view;
    private TextView tvHour, tvTypeTime, tvDate, tvMinTemperature, tvMaxTemperature, tvWindSpeed, tvTemperrature;
    private TextView tvTypeTemperrature, tvWind, tvSpeed, tvSummary, tvHumidityHome, tvPrecipitationHome, tvWindchillHome, tvDewPointHome, tvCloudCoverHome, tvPressureHome, tvSunriseHome, tvSunsetHome;
    private ImageView ivPrecipType, ivWeatherHome;
    private ScrollView scrollWeather, scrollPageAds;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Static, so one list is shared by every HomeFragment instance; setRemoveLocation adds to it
     * and reLoadData removes an address once it shows cached data for it.
     */
    private static List<String> locationToRefresh = new ArrayList<>();
    private RecyclerView recyclerViewHour, recyclerViewDay;
    private GetWeatherDataHelper getWeatherDataHelper;
    private AdapterWeatherDay dayAdapter;
    private AdapterWeatherHour hourAdapter;
    private String mTimezone;
    private InterstitialAd interstitialAdFB;
    private LinearLayout llAddToLocation, adsize;
    private RelativeLayout llAdview;
    private LinearLayout llHomeWeather;
    SimpleArcDialog ArcLoader;


    /**
     * Daily and hourly rows from the last rendered forecast; they stay empty until updateUI runs,
     * which the "more" click handlers check before opening a list.
     */
    private ArrayList<DataDay> arrDataDay = new ArrayList<>();
    private ArrayList<DataHour> arrDataHour = new ArrayList<>();
    private Calendar calendar = Calendar.getInstance();
    /**
     * First daily entry, used for today's min and max so unit changes can re-render without the
     * full list.
     */
    private DataDay dataDay = new DataDay();
    private ProgressDialog progressDialog;
    /**
     * Time of the last freshness check in reLoadData, compared against the cached entry's time.
     */
    private long nowMillis = 0L;
    private Address mAddress = new Address();
    private Currently mCurrently = new Currently();
    /**
     * Set by reLoadData; when true, updateUI also saves the rendered forecast to preferences.
     */
    private boolean isPageFirst;
    /**
     * Registered for minute ticks in onCreateView and unregistered in onDestroy.
     */
    private BroadcastReceiver receiverClock = new ClockReceiver();
    private WeatherEntity weatherEntity = new WeatherEntity();


    private AdView mAdView;

    /**
     * Arguments must be set this way, because onCreateView reads the "Address" entry straight from
     * getArguments().
     */
    public static HomeFragment newIntances(Address address, boolean isPageFirstPosition) {

        HomeFragment myFragment = new HomeFragment();

        Bundle args = new Bundle();
        args.putBoolean("Load", isPageFirstPosition);
        args.putSerializable("Address", address);
        myFragment.setArguments(args);
        return myFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The local name tvHour inside init refers to the "more hours" view, not to the clock
        // field of the same name.
        ArcLoader = new SimpleArcDialog(getContext());
        view = inflater.inflate(R.layout.fragment_home, container, false);
        init();

        adsize= view.findViewById(R.id.adsize);
        mAdView = view.findViewById(R.id.adView);

        //Checking internet is connected or not
        if (isOnline()){
            adsize.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mAdView.loadAd(adRequest);
        }else{
            adsize.setVisibility(View.GONE);
        }



        // More than three saved addresses hides the view returned by getTvLockHome, and three or
        // fewer shows it; with four addresses it is hidden. The list is read twice, once for the
        // null check and once for the size.
        if (Preference.getAndress(getContext()) != null && Preference.getAndress(getContext()).size() > 3) {
            mainActivity.getTvLockHome().setVisibility(View.GONE);
        } else {
            mainActivity.getTvLockHome().setVisibility(View.VISIBLE);
        }
        // Replaces the default empty Address from the field initializer with the one passed to
        // newIntances.
        mAddress = (Address) getArguments().getSerializable("Address");
        getWeatherDataHelper = new GetWeatherDataHelper(this);
        // ACTION_TIME_TICK is delivered once a minute, so the clock text advances without polling.
        getContext().registerReceiver(receiverClock, new IntentFilter(Intent.ACTION_TIME_TICK));

        return view;
    }

    /**
     * Appends without checking for duplicates. Since List.remove(Object) drops only the first
     * match, an address added twice stays listed after one removal.
     */
    public static void setRemoveLocation(String... locations) {
        for (String s : locations) {
            locationToRefresh.add(s);
        }
    }

    @SuppressLint("WrongConstant")
    public void reLoadData(Address address, boolean isPageFirst) {
        mAddress = address;
        this.isPageFirst = isPageFirst;
        boolean isAds = mAddress.isAdView();
        if (Preference.getAndress(getContext()) != null && Preference.getAndress(getContext()).size() > 3) {
            mainActivity.getTvLockHome().setVisibility(View.GONE);
        } else {
            mainActivity.getTvLockHome().setVisibility(View.VISIBLE);
        }

        mainActivity.setTitleToolbar(mAddress.getFormatted_address());
        if (isAds) {

            llHomeWeather.setVisibility(View.GONE);
            llAdview.setVisibility(View.VISIBLE);
            scrollPageAds.fullScroll(ScrollView.FOCUS_UP);
        } else {

            llHomeWeather.setVisibility(View.VISIBLE);
            llAdview.setVisibility(View.GONE);
            scrollWeather.fullScroll(ScrollView.FOCUS_UP);
            WeatherUpdate weatherUpdate = null;
            // Any failure reading or casting the cache entry is treated the same as a missing
            // entry, which leads to a network request.
            try {
                weatherUpdate = (WeatherUpdate) DataCache.getInstance().get(mAddress.getFormatted_address());
            } catch (Exception e) {
            }
            nowMillis = System.currentTimeMillis();

            // cached data older than 30 minutes is requested again
            if (weatherUpdate == null) {
                request();
            } else if (nowMillis - weatherUpdate.getTime() > 1800000L) {
                request();
            } else {
                mainActivity.setBackGroundHomeWeather(Utils.getBackground(weatherUpdate.getWeatherData().getCurrently().getIcon()));
                updateUI(weatherUpdate.getWeatherData());
                // The address is taken off the shared list only on this cache-hit path; request()
                // does not touch the list.
                if (locationToRefresh.contains(mAddress.getFormatted_address())) {
                    locationToRefresh.remove(mAddress.getFormatted_address());
                }
            }
        }
    }

    /**
     * Returns silently when the address has no coordinates, so no spinner or dialog is shown in
     * that case. Every exception is swallowed by the outer catch.
     */
    private void request() {
        if (mAddress == null || mAddress.getGeometry() == null || mAddress.getGeometry().getLocation() == null)
            return;
        double lng = mAddress.getGeometry().getLocation().getLng();
        double lat = mAddress.getGeometry().getLocation().getLat();
        try {
            if (Utils.isNetworkConnected(getContext())) {
                long timeUpdate = 0;
                // The last update time of any cached forecast is passed to the helper; 0 stands
                // for none, including when the cache entry can't be read.
                try {
                    WeatherUpdate weatherUpdate = (WeatherUpdate) DataCache.getInstance().get(mAddress.getFormatted_address());
                    timeUpdate = weatherUpdate.getWeatherData().getUpdatedTime();
                } catch (Exception e) {
                    timeUpdate = 0;
                }
                Utils.showProgress(getContext(), getContext().getString(R.string.alert_loading_data));
                getWeatherDataHelper.getWeatherData(lat, lng, timeUpdate);
            } else {
                // When offline, the generic background is shown and the pull-to-refresh spinner is
                // stopped, so the user isn't left with an endless spinner.
                mainActivity.setBackGroundHomeWeather(R.drawable.bg3);
                swipeRefreshLayout.setRefreshing(false);
                UtilsLib.showToast(getContext(), getContext().getString(R.string.network));
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onRefresh() {
        // The spinner is set explicitly because request() may also be called here from code paths
        // that do not start it.
        swipeRefreshLayout.setRefreshing(true);
        request();
        mainActivity.clickLocation(true);
    }

    /**
     * Binds every view and listener once per inflated layout; it must run before reLoadData or
     * updateUI touch any view field.
     */
    public void init() {
        llAddToLocation = view.findViewById(R.id.ll_click_location);
        llAddToLocation.setOnClickListener(new LocationClickListener());
        llNativeHome = view.findViewById(R.id.ll_native_home_page);
        llHomeWeather = view.findViewById(R.id.ll_home_weather);
        llAdview = view.findViewById(R.id.ll_adsview);

        llHomeWeather.setVisibility(View.VISIBLE);

        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        scrollWeather = view.findViewById(R.id.scrollWeather);
        scrollPageAds = view.findViewById(R.id.scroll_page_ads);
        tvTypeTime = view.findViewById(R.id.tv_type_time);
        tvDate = view.findViewById(R.id.tvDate);
        tvHour = view.findViewById(R.id.tvHour);
        tvTemperrature = view.findViewById(R.id.tvTemperature);
        tvTypeTemperrature = view.findViewById(R.id.tvTypeTemperature);
        tvMaxTemperature = view.findViewById(R.id.tvMaxTemperature);
        tvMinTemperature = view.findViewById(R.id.tvMinTemperature);
        tvWindSpeed = view.findViewById(R.id.tvWindSpeed);
        tvWind = view.findViewById(R.id.tvWind);
        tvSpeed = view.findViewById(R.id.tvSpeed);
        tvSummary = view.findViewById(R.id.tvSummary);
        ivPrecipType = view.findViewById(R.id.ivPrecipType);
        tvHumidityHome = view.findViewById(R.id.tvHumidity);
        tvPrecipitationHome = view.findViewById(R.id.tvPrecipitation);
        tvWindchillHome = view.findViewById(R.id.tvWillHome);
        tvSunriseHome = view.findViewById(R.id.tvSunrise);
        tvDewPointHome = view.findViewById(R.id.tvDewPoint);
        tvCloudCoverHome = view.findViewById(R.id.tvCloudCover);
        tvPressureHome = view.findViewById(R.id.tvPressure);
        tvSunsetHome = view.findViewById(R.id.tvSunset);
        ivWeatherHome = view.findViewById(R.id.ivWeatherHome);
        recyclerViewDay = view.findViewById(R.id.rvDay);
        recyclerViewHour = view.findViewById(R.id.rvHour);
        TextView tvDay = view.findViewById(R.id.llMoreDay);
        TextView tvHour = view.findViewById(R.id.llMoreHour);
        // These two views open the full hourly and daily lists through onClick(View).
        tvHour.setOnClickListener(this);
        tvDay.setOnClickListener(this);
        recyclerViewHour.setOnClickListener(this);
        recyclerViewDay.setOnClickListener(this);
        scrollWeather.fullScroll(ScrollView.FOCUS_UP);
        // Until data arrives, touches on the scroll view leave the refresh layout free to
        // intercept pull-downs.
        scrollWeather.setOnTouchListener(new InitTouchListener());
        scrollWeather.getViewTreeObserver().addOnScrollChangedListener(new InitScrollChangedListener());
    }

    @Override
    public void onSuccess(TaskType taskType, String response) {
        Log.e(getClass().getSimpleName(), "onSuccess: " + mAddress.getFormatted_address());
        closeLoadingView();
        Utils.dismissCurrentDialog();
        swipeRefreshLayout.setRefreshing(false);
        if (taskType.equals(TaskType.WEATHER_REQUEST)) {
            // Clears the helper's in-flight flag so the next request() is not blocked.
            getWeatherDataHelper.setRequesting(false);
            weatherEntity = Utils.parseJsonData(response);
            // A response that fails to parse leaves the cache and the views untouched, but the
            // spinner still stops.
            if (weatherEntity != null) {
                weatherEntity.setAddressFormatted(mAddress.getFormatted_address());
                // Two timestamps are stored. The entity's updated time is what request() sends on
                // the next call, and the wrapper's time is what reLoadData compares for freshness.
                weatherEntity.setUpdatedTime(System.currentTimeMillis());
                WeatherUpdate weatherUpdate = new WeatherUpdate();
                weatherUpdate.setWeatherData(weatherEntity);
                weatherUpdate.setTime(System.currentTimeMillis());
                weatherUpdate.setLocation_name(mAddress.getFormatted_address());
                DataCache.getInstance().push(mAddress.getFormatted_address(), weatherUpdate);
                updateUI(weatherEntity);
            }
            swipeRefreshLayout.setRefreshing(false);
            mainActivity.clickLocation(true);
        }
        super.onSuccess(taskType, response);
    }

    /**
     * Expects the daily list to have at least one entry, since index 0 is read directly for
     * today's values, sunrise and sunset. The raw values are treated as Fahrenheit, miles and
     * inches and are converted when the metric settings are off or on.
     */
    private void updateUI(WeatherEntity weatherEntity) {
        if (isPageFirst) {
            PreferenceHelper.saveObjectSPR(weatherEntity, "KEY_ADD_DATABASE_WEATHER", getContext());
        }

        scrollWeather.fullScroll(ScrollView.FOCUS_UP);
        scrollPageAds.fullScroll(ScrollView.FOCUS_UP);
        mCurrently = weatherEntity.getCurrently();
        mTimezone = weatherEntity.getTimezone();
        tvDate.setText(Utils.getDayOfWeekStringForDetailWeather(System.currentTimeMillis(), mTimezone));
        tvHour.setText(Utils.getHourAndMutine(mCurrently.getTime(), mTimezone));
        tvSummary.setText(Utils.getTextWeather(mCurrently.getSummary(), getContext()));
        arrDataHour = weatherEntity.getHourly().getData();
        arrDataDay = weatherEntity.getDaily().getData();
        dataDay = arrDataDay.get(0);
        // When this flag is true, setTimeClock uses the "hh:mm" pattern with a separate "a"
        // marker. Here the sunrise and sunset text likewise gets a separate suffix from
        // formatTimeHour.
        if (isStatusTimeFormat()) {
            String sunriseAmPm = Utils.formatTimeHour(arrDataDay.get(0).getSunriseTime(), mTimezone);
            String sunsetAmPm = Utils.formatTimeHour(arrDataDay.get(0).getSunsetTime(), mTimezone);
            tvSunriseHome.setText(Utils.getHourAndMutineFormat(weatherEntity.getDaily().getData().get(0).getSunriseTime(), mTimezone) + " " + sunriseAmPm);
            tvSunsetHome.setText(Utils.getHourAndMutineFormat(weatherEntity.getDaily().getData().get(0).getSunsetTime(), mTimezone) + " " + sunsetAmPm);
        } else {
            tvSunriseHome.setText("" + Utils.getHourAndMutine(weatherEntity.getDaily().getData().get(0).getSunriseTime(), mTimezone));
            tvSunsetHome.setText("" + Utils.getHourAndMutine(weatherEntity.getDaily().getData().get(0).getSunsetTime(), mTimezone));
        }
        setTimeClock();
        if (isStatusTemperature()) {
            tvTemperrature.setText("" + Math.round(mCurrently.getTemperature()));
            tvMinTemperature.setText("" + Math.round(dataDay.getTemperatureMin()));
            tvMaxTemperature.setText("" + Math.round(dataDay.getTemperatureMax()));
            tvTypeTemperrature.setText("F");
        } else {
            // The rounded Celsius value is padded only from 1 to 9: 7 becomes "07", while 0,
            // negatives and 10 or more are shown unpadded. The single & evaluates both
            // comparisons.
            boolean needsLeadingZero = Math.round(Utils.convertFtoC(mCurrently.getTemperature())) < 10
                    & Math.round(Utils.convertFtoC(mCurrently.getTemperature())) > 0;

            if (needsLeadingZero) {
                tvTemperrature.setText("0" + Math.round(Utils.convertFtoC(mCurrently.getTemperature())));
            } else {
                tvTemperrature.setText("" + Math.round(Utils.convertFtoC(mCurrently.getTemperature())));
            }
            tvMinTemperature.setText("" + Math.round(Utils.convertFtoC(dataDay.getTemperatureMin())));
            tvMaxTemperature.setText("" + Math.round(Utils.convertFtoC(dataDay.getTemperatureMax())));
            tvTypeTemperrature.setText("C");
        }
        if (isStatusDistance()) {
            tvWindSpeed.setText("" + Math.round(Utils.convertMitoKm(mCurrently.getWindSpeed())));
            tvSpeed.setText(R.string.distance_km);
        } else {
            tvWindSpeed.setText("" + Math.round(mCurrently.getWindSpeed()));
            tvSpeed.setText(R.string.distance_mi);
        }
        // Cloud cover and humidity come as fractions. 0.63 shows as "63%", and 0.635 rounds to
        // "64%".
        tvCloudCoverHome.setText(Math.round(mCurrently.getCloudCover() * 100) + "%");
        ivWeatherHome.setImageResource(Utils.getIconWeatherDay(mCurrently.getIcon()));
        tvHumidityHome.setText(Math.round(mCurrently.getHumidity() * 100) + "%");
        tvPressureHome.setText(Math.round(mCurrently.getPressure()) + " mbar");
        if (isStatusTemperature()) {
            tvDewPointHome.setText("" + Math.round(mCurrently.getDewPoint()));
            tvWindchillHome.setText("" + Math.round(mCurrently.getApparentTemperature()));
        } else {
            tvDewPointHome.setText("" + Math.round(Utils.convertFtoC(mCurrently.getDewPoint())));
            tvWindchillHome.setText("" + Math.round(Utils.convertFtoC(mCurrently.getApparentTemperature())));
        }
        if (isStatusDistance()) {
            // The "#.######" pattern keeps up to six decimals and drops trailing zeros, so 2.54
            // shows as "2.54" and 3.0 shows as "3".
            tvPrecipitationHome.setText(new DecimalFormat("#.######").format(Utils.convertInToMillimet(mCurrently.getPrecipIntensity())) + " mm");
        } else {
            tvPrecipitationHome.setText("" + mCurrently.getPrecipIntensity() + " in");
        }
        // Both adapters are rebuilt rather than updated, because unit and time-format flags are
        // passed at construction. The fragment is passed as both its click and touch listener.
        hourAdapter = new AdapterWeatherHour(getContext(), arrDataHour, mTimezone, isStatusTemperature(), isStatusTimeFormat(), this, this);
        recyclerViewHour.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerViewHour.setItemAnimator(new DefaultItemAnimator());
        recyclerViewHour.setAdapter(hourAdapter);
        hourAdapter.notifyDataSetChanged();
        dayAdapter = new AdapterWeatherDay(getContext(), arrDataDay, mTimezone, isStatusTemperature(), this, this);
        recyclerViewDay.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerViewDay.setItemAnimator(new DefaultItemAnimator());
        // Nested scrolling is turned off so the daily list scrolls with the outer scroll view
        // instead of on its own.
        recyclerViewDay.setNestedScrollingEnabled(false);
        // VERSION_CODES.M is API 23; on older devices no minimum height is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            recyclerViewDay.setMinimumHeight(600);
        }
        recyclerViewDay.setAdapter(dayAdapter);
        dayAdapter.notifyDataSetChanged();
        tvWind.setText(Utils.windDirectionFromDegress(mCurrently.getWindBearing(), getContext()));
        ivPrecipType.setImageResource(Utils.getIconWeatherDay(mCurrently.getIcon()));
        mainActivity.setBackGroundHomeWeather(Utils.getBackground(mCurrently.getIcon()));
        // A view holds one touch listener, so the later call decides which listener stays
        // attached.
        scrollWeather.setOnTouchListener(new UpdateTouchListener());
        scrollWeather.setOnTouchListener(new DisallowInterceptTouchListener());
        scrollWeather.getViewTreeObserver().addOnScrollChangedListener(new UpdateScrollChangedListener());
    }

    @Override
    public void updateTemperature() {
        super.updateTemperature();
        if (isStatusTemperature()) {
            tvDewPointHome.setText("" + Math.round(mCurrently.getDewPoint()));
            tvWindchillHome.setText("" + Math.round(mCurrently.getApparentTemperature()));
            tvTemperrature.setText("" + Math.round(mCurrently.getTemperature()));
            tvMinTemperature.setText("" + Math.round(dataDay.getTemperatureMin()));
            tvMaxTemperature.setText("" + Math.round(dataDay.getTemperatureMax()));
            tvTypeTemperrature.setText("F");
        } else {
            tvDewPointHome.setText("" + Math.round(Utils.convertFtoC(mCurrently.getDewPoint())));
            tvWindchillHome.setText("" + Math.round(Utils.convertFtoC(mCurrently.getApparentTemperature())));
            tvMinTemperature.setText("" + Math.round(Utils.convertFtoC(dataDay.getTemperatureMin())));
            tvMaxTemperature.setText("" + Math.round(Utils.convertFtoC(dataDay.getTemperatureMax())));
            tvTypeTemperrature.setText("C");
            boolean needsLeadingZero = Math.round(Utils.convertFtoC(mCurrently.getTemperature())) < 10
                    & Math.round(Utils.convertFtoC(mCurrently.getTemperature())) > 0;

            if (needsLeadingZero) {
                tvTemperrature.setText("0" + Math.round(Utils.convertFtoC(mCurrently.getTemperature())));
            } else {
                tvTemperrature.setText("" + Math.round(Utils.convertFtoC(mCurrently.getTemperature())));
            }
        }
        hourAdapter = new AdapterWeatherHour(getContext(), arrDataHour, mTimezone, isStatusTemperature(), isStatusTimeFormat(), this, this);
        dayAdapter = new AdapterWeatherDay(getContext(), arrDataDay, mTimezone, isStatusTemperature(), this, this);
        recyclerViewHour.setAdapter(hourAdapter);
        recyclerViewDay.setAdapter(dayAdapter);
        hourAdapter.notifyDataSetChanged();
        dayAdapter.notifyDataSetChanged();
    }

    @Override
    public void updateDistance() {
        super.updateDistance();
        if (isStatusDistance()) {
            tvPrecipitationHome.setText(new DecimalFormat("#.######").format(Utils.convertInToMillimet(mCurrently.getPrecipIntensity())) + " mm");
            tvWindSpeed.setText(String.valueOf(Math.round(Utils.convertMitoKm(mCurrently.getWindSpeed()))));
            tvSpeed.setText(R.string.distance_km);
        } else {
            tvPrecipitationHome.setText("" + mCurrently.getPrecipIntensity() + " in");
            tvWindSpeed.setText(String.valueOf(Math.round(mCurrently.getWindSpeed())));
            tvSpeed.setText(R.string.distance_mi);
        }
    }

    @Override
    public void updateTimeFormat() {
        super.updateTimeFormat();
        if (mTimezone != null) {
            if (isStatusTimeFormat()) {
                String sunriseAmPm = Utils.formatTimeHour(arrDataDay.get(0).getSunriseTime(), mTimezone);
                String sunsetAmPm = Utils.formatTimeHour(arrDataDay.get(0).getSunsetTime(), mTimezone);

                tvSunriseHome.setText(Utils.getHourAndMutineFormat(arrDataDay.get(0).getSunriseTime(), mTimezone) + " " + sunriseAmPm);
                tvSunsetHome.setText(Utils.getHourAndMutineFormat(arrDataDay.get(0).getSunsetTime(), mTimezone) + " " + sunsetAmPm);
            } else {
                tvSunriseHome.setText("" + Utils.getHourAndMutine(arrDataDay.get(0).getSunriseTime(), mTimezone));
                tvSunsetHome.setText("" + Utils.getHourAndMutine(arrDataDay.get(0).getSunsetTime(), mTimezone));
            }
            setTimeClock();
            // Only the hourly adapter takes the time-format flag, so the daily list is left as is.
            hourAdapter = new AdapterWeatherHour(getContext(), arrDataHour, mTimezone, isStatusTemperature(), isStatusTimeFormat(), this, this);
            recyclerViewHour.setAdapter(hourAdapter);
            hourAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFailure(TaskType taskType, int code, String msg) {
        super.onFailure(taskType, code, msg);
        closeLoadingView();
        Utils.dismissCurrentDialog();
        mainActivity.clickLocation(true);
        mainActivity.setBackGroundHomeWeather(R.drawable.bg3);
        swipeRefreshLayout.setRefreshing(false);
        showToast(msg);
    }

    @Override
    public void onError(TaskType taskType, int code, String msg) {
        closeLoadingView();
        Utils.dismissCurrentDialog();
        swipeRefreshLayout.setRefreshing(false);
        Log.e(getClass().getSimpleName(), "onError: " + mAddress.getFormatted_address());
        if (taskType.equals(TaskType.WEATHER_REQUEST)) {
            getWeatherDataHelper.setRequesting(false);
            mainActivity.clickLocation(true);
            // Code -101 keeps the current background; any other code switches to the generic one.
            if (code != -101)
                mainActivity.setBackGroundHomeWeather(R.drawable.bg3);
            swipeRefreshLayout.setRefreshing(false);
            // An empty message produces no toast.
            if (!msg.isEmpty()) {
                showToast(msg);
            }
        }
        super.onError(taskType, code, msg);
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        super.onErrorResponse(volleyError);
        closeLoadingView();
        mainActivity.setBackGroundHomeWeather(R.drawable.bg3);
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Clearing the reference after dismissal makes repeated calls from several callbacks harmless.
     */
    private void closeLoadingView() {
        if (progressDialog != null) {
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llMoreDay: {
                // Clicks before any forecast has loaded are ignored, since the list would be
                // empty.
                if (arrDataDay.size() != 0) {

                    mainActivity.weatherListDayFragment = new WeatherListDayFragment();
                    Bundle bundle = new Bundle();
                    // The whole ArrayList goes into the bundle as a Serializable, together with
                    // the time zone the target list needs to format times.
                    bundle.putSerializable("KEY_DAY", arrDataDay);
                    bundle.putString("KEY_TIMEZONE", mTimezone);
                    mainActivity.weatherListDayFragment.setArguments(bundle);
                    mainActivity.enableTextTitle(true);

                    // The drawer is locked closed before the detail fragment is pushed, so it
                    // can't be swiped open over the list.
                    NavigationDrawerFragment.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    mainActivity.pushFragment(mainActivity.weatherListDayFragment, true);
                }
            }
            break;
            case R.id.llMoreHour: {
                if (arrDataHour.size() != 0) {

                    mainActivity.weatherListHourFragment = new WeatherListHourFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("KEY_HOURLY", arrDataHour);
                    bundle.putString("KEY_TIMEZONE", mTimezone);
                    mainActivity.weatherListHourFragment.setArguments(bundle);
                    mainActivity.enableTextTitle(true);

                    NavigationDrawerFragment.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    mainActivity.pushFragment(mainActivity.weatherListHourFragment, true);
                }
            }
            break;
            default: {
                break;
            }
        }
    }

    /**
     * Each minute tick refreshes only the clock text, not the forecast.
     */
    class ClockReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            setTimeClock();
        }
    }

    class LocationClickListener implements View.OnClickListener {
        LocationClickListener() {

        }

        @Override
        public void onClick(View v) {
            mainActivity.startMyLocationActivity();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    class InitScrollChangedListener implements ViewTreeObserver.OnScrollChangedListener {
        @Override
        public void onScrollChanged() {
            // Pull-to-refresh is enabled only when the scroll view is at the very top; otherwise a
            // downward drag scrolls the content instead of starting a refresh.
            if (scrollWeather.getScrollY() == 0)
                swipeRefreshLayout.setEnabled(true);
            else
                swipeRefreshLayout.setEnabled(false);
        }
    }

    class UpdateScrollChangedListener implements ViewTreeObserver.OnScrollChangedListener {
        @Override
        public void onScrollChanged() {
            if (scrollWeather.getScrollY() == 0)
                swipeRefreshLayout.setEnabled(true);
            else
                swipeRefreshLayout.setEnabled(false);
        }
    }

    class InitTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning false lets the scroll view still handle the touch itself.
            swipeRefreshLayout.requestDisallowInterceptTouchEvent(false);
            return false;
        }
    }

    class UpdateTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            swipeRefreshLayout.requestDisallowInterceptTouchEvent(false);
            return false;
        }
    }

    class DisallowInterceptTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Asks the refresh layout's parents not to intercept the rest of this gesture. The
            // listener returns false, so scrolling still happens normally.
            swipeRefreshLayout.requestDisallowInterceptTouchEvent(true);
            return false;
        }
    }

    @Override
    public void onClick(View v, boolean isClick) {
        if (v.getId() == R.id.ll_hour) {
            mainActivity.weatherListHourFragment = new WeatherListHourFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("KEY_HOURLY", arrDataHour);
            bundle.putString("KEY_TIMEZONE", mTimezone);
            mainActivity.weatherListHourFragment.setArguments(bundle);
            mainActivity.enableTextTitle(true);

            NavigationDrawerFragment.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            mainActivity.pushFragment(mainActivity.weatherListHourFragment, true);
        }
    }

    @Override
    public void onTouch(View v, int disable) {
        if (v.getId() == R.id.ll_hour) {
            mainActivity.getViewpager().requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    public void onDestroy() {
        try {
            // unregisterReceiver throws if the receiver is not registered; the failure is logged
            // and destruction goes on.
            getContext().unregisterReceiver(receiverClock);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        super.onDestroy();
    }

    /**
     * Shows the current time in the forecast's time zone: "hh:mm" plus a separate marker in one
     * mode, "HH:mm" with the marker hidden in the other. Exceptions are logged so a minute tick
     * cannot crash the fragment.
     */
    private void setTimeClock() {
        try {
            if (isStatusTimeFormat()) {
                tvHour.setText(Utils.getDateTime(mTimezone, "hh:mm"));
                tvTypeTime.setText(Utils.getDateTime(mTimezone, "a"));
                tvTypeTime.setVisibility(View.VISIBLE);
            } else {
                tvHour.setText(Utils.getDateTime(mTimezone, "HH:mm"));
                tvTypeTime.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }

    }
    /**
     * getActiveNetworkInfo returns null when there is no active network, which counts as offline.
     * A network that is still connecting counts as online.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

}
