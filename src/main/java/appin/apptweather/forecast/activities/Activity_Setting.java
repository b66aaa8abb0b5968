/*
 * Collects display and notification choices and then moves on to MainActivity. Each toggle only
 * writes into the in-memory Settings object, and nothing is saved until Done is tapped. Done shows
 * a loading dialog. When online it loads an interstitial ad and continues once the ad is dismissed
 * or fails; when offline it continues after one second. callNext saves every choice through
 * PreferenceHelper and sets KEY_REMEMBER, so later onResume calls forward straight to
 * MainActivity. It also schedules or cancels the alarms and notifies the three publishers in
 * Const, with which this activity is registered from onCreate until onDestroy.
 */
package appin.apptweather.forecast.activities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import appin.apptweather.forecast.MainActivity;
import appin.apptweather.forecast.database.PreferenceHelper;
import appin.apptweather.forecast.models.Settings;
import appin.apptweather.forecast.service.AlarmService;
import appin.apptweather.forecast.service.NotificationService;
import appin.apptweather.forecast.utils.NotificationUtils;
import appin.apptweather.forecast.utils.Utils;
import appin.apptweather.forecast.weather.Const;
import appin.apptweather.forecast.weather.observer.distance.UpdateDistance;
import appin.apptweather.forecast.weather.observer.formattime.UpdateTime;
import appin.apptweather.forecast.weather.observer.temp.UpdateTemperature;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import funapps.weather.R;
import funapps.weather.fbads.ArcConfiguration;
import funapps.weather.fbads.SimpleArcDialog;

import java.util.Calendar;

public class Activity_Setting extends BaseActivity implements UpdateTemperature, UpdateDistance, UpdateTime {
    /**
     * Kept as a field because onActivityResult unchecks it when overlay permission is still
     * missing.
     */
    private ToggleButton tgLockScreenSettings;
    /**
     * Holds the toggle states until callNext saves them; any toggle never touched keeps its
     * Settings default.
     */
    private Settings settings = new Settings();
    private ProgressDialog pd;
    private NotificationUtils notificationsUtils;
    /**
     * Loading dialog shown from the Done tap until the ad loads, the ad fails, or the offline
     * delay ends.
     */
    SimpleArcDialog ArcLoader;
    private InterstitialAd interstitialAdFB;

    @Override
    public void onResume() {
        super.onResume();
        // callNext stores KEY_REMEMBER as the string "true", so it is parsed here. A missing key
        // gives false through parseBoolean and keeps the user on this screen.
        if (Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_REMEMBER", this))) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Passes a widget's location on to MainActivity and marks that the launch came from a
            // widget.
            if (this.getIntent().getExtras() != null && this.getIntent().getExtras().containsKey("KEY_LOCATION_WIDGET")) {
                intent.putExtra("KEY_LOCATION_WIDGET", this.getIntent().getExtras().getString("KEY_LOCATION_WIDGET"));
                intent.putExtra("KEY_HAS_WIDGET", true);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            // Finishing before starting, with no animation, replaces this screen without a visible
            // transition.
            finish();
            startActivity(intent);
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public void onDestroy() {
        if (pd != null && pd.isShowing()) {
            pd.cancel();
        }
        // Unregisters the same three observers that onCreate registered.
        Const.publisherTemPerature.removeObserver(this);
        Const.publisherDistance.removeObserver(this);
        Const.publisherTimeFormat.removeObserver(this);
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ArcLoader = new SimpleArcDialog(this);
        Const.publisherTemPerature.registerObserver(this);
        Const.publisherDistance.registerObserver(this);
        Const.publisherTimeFormat.registerObserver(this);
        TextView tvDone;
        ToggleButton tgDistance, tgTemperature, tgNotifi, tgNotifiSecond, tgTimeFormat;
        notificationsUtils = new NotificationUtils(getContext());
        tvDone = findViewById(R.id.tvDone);
        tgDistance = findViewById(R.id.tgDistance_setting);
        tgTemperature = findViewById(R.id.tgTemperature_setting);
        tgTimeFormat = findViewById(R.id.tg_format_time_setting);
        tgLockScreenSettings = findViewById(R.id.tgLock_settings);
        tgNotifi = findViewById(R.id.tgNotifi_settings);
        tgNotifiSecond = findViewById(R.id.tg_notifi_second_settings);

        tgDistance.setOnCheckedChangeListener(new DistanceCheckedListener());
        tgTemperature.setOnCheckedChangeListener(new TemperatureCheckedListener());
        tgTimeFormat.setOnCheckedChangeListener(new TimeFormatCheckedListener());
        tgLockScreenSettings.setOnCheckedChangeListener(new LockScreenCheckedListener());
        tgNotifi.setOnCheckedChangeListener(new NotifiCheckedListener());
        tgNotifiSecond.setOnCheckedChangeListener(new NotifiSecondCheckedListener());

        // When isNotificationEnabled reports false, both notification toggles stop responding to
        // taps, so their Settings fields keep their defaults.
        if (notificationsUtils.isNotificationEnabled()) {
            tgNotifi.setClickable(true);
            tgNotifiSecond.setClickable(true);
        } else {
            tgNotifi.setClickable(false);
            tgNotifiSecond.setClickable(false);
        }
        tvDone.setOnClickListener(new DoneClickListener());
    }

    class NotifiSecondCheckedListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            settings.isNotifiSecond = b;
        }
    }

    /**
     * The first run is triggered immediately and then repeats every 30 minutes with RTC_WAKEUP.
     * The request code 0 and NotificationService keep this alarm apart from the three daily ones.
     */
    private void startNotificationSecond() {
        Intent alarmIntent = new Intent(getContext(), NotificationService.class);
        AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getService(getContext(), 0, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        Calendar calendar = Calendar.getInstance();
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_HALF_HOUR, pendingIntent);
    }

    private void cancelNotificationSecond() {
        Intent alarmIntent = new Intent(getContext(), NotificationService.class);
        AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        // Builds an intent equal to the one in startNotificationSecond, with the same service and
        // request code 0, so AlarmManager.cancel matches and removes that alarm.
        PendingIntent pendingIntent = PendingIntent.getService(getContext(), 0, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(pendingIntent);
    }

    class NotifiCheckedListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            settings.isNotifi = b;
        }
    }

    /**
     * Three daily alarms at 6:00, 12:00 and 18:00. Their distinct request codes make separate
     * PendingIntents, so the alarms do not replace each other.
     */
    private void startNotification() {
        startANotif(111, 6, 0, 0);
        startANotif(112, 12, 0, 0);
        startANotif(113, 18, 0, 0);
    }

    private void startANotif(int requestId, int hour, int minutes, int second) {
        AlarmManager alarmMgr;
        PendingIntent pendingIntent;

        alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(getContext(), AlarmService.class);
        pendingIntent = PendingIntent.getService(this, requestId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // An hour already past today starts tomorrow, since AlarmManager would deliver a trigger
        // time in the past right away. It then repeats every INTERVAL_DAY.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minutes);
        calendar.set(Calendar.SECOND, second);
        // For example, at 14:30 the 6:00 and 12:00 alarms move to tomorrow, while 18:00 still
        // fires today.
        if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }

        alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    private void cancelNotification() {
        Intent intent = new Intent(this, AlarmService.class);
        AlarmManager alarmMgr = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        // Request codes 111 to 113 with the same AlarmService intent match the PendingIntents from
        // startNotification, so all three alarms are removed.
        alarmMgr.cancel(PendingIntent.getService(this, 111, intent, PendingIntent.FLAG_CANCEL_CURRENT));
        alarmMgr.cancel(PendingIntent.getService(this, 112, intent, PendingIntent.FLAG_CANCEL_CURRENT));
        alarmMgr.cancel(PendingIntent.getService(this, 113, intent, PendingIntent.FLAG_CANCEL_CURRENT));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // If overlay permission is still missing when this request code returns, the lock-screen
        // choice is reverted.
        if (requestCode == Utils.REQUEST_CODE_GRANT_OVERLAY_PERMISSIONS) {
            // Returning here after trying to grant overlay permission
            if (!Utils.checkOverlayPermission(this)) {
                tgLockScreenSettings.setChecked(false);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    class LockScreenCheckedListener implements CompoundButton.OnCheckedChangeListener {
        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            // Opens the system write-settings screen whenever that permission is missing, whether
            // the toggle was turned on or off.
            if (!android.provider.Settings.System.canWrite(Activity_Setting.this)) {
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + Activity_Setting.this.getPackageName()));
                startActivity(intent);
            }

            // Overlay permission is requested only when the toggle is switched on.
            if (b) {
                if (!Utils.checkOverlayPermission(Activity_Setting.this)) {
                    Utils.requestOverlayPermission(Activity_Setting.this);
                }
            }
            // The choice is recorded at once, even while permissions are pending; onActivityResult
            // can later uncheck the toggle, which sets this back to false.
            settings.isLockScreen = b;

        }
    }

    class TimeFormatCheckedListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            settings.isTimeFormat = b;
        }
    }

    class TemperatureCheckedListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            settings.isTemperature = b;
        }
    }

    class DistanceCheckedListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            settings.isDistance = b;
        }
    }


    class DoneClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            ShowProgressDialog();
        }
    }

    /**
     * The activity registers for all three updates but ignores them, so the notifyObservers calls
     * in callNext do nothing here.
     */
    @Override
    public void updateTemperature() {

    }

    @Override
    public void updateDistance() {

    }

    @Override
    public void updateTimeFormat() {

    }

    @Override
    public synchronized void back() {
        finish();
    }

    /**
     * Counts a connection that is still being set up as online; no active network gives false.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Opens MainActivity with a slide animation, then saves every choice. Time format, distance,
     * temperature and notification are also stored as the strings "true" or "false", and
     * KEY_CURRENT_LOCATION is always set to true.
     */
    private void callNext() {
        startActivity(new Intent(getContext(), MainActivity.class));
        overridePendingTransition(R.animator.slidein_left, R.animator.slideout_left);
        PreferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", true, getContext());
        PreferenceHelper.saveStringSPR("KEY_REMEMBER", "true", BaseActivity.getInstances());
        PreferenceHelper.saveObjectSPR(settings, "KEY_SETTINGS", getContext());
        PreferenceHelper.saveStringSPR("KEY_TIME_FORMAT", "" + settings.isTimeFormat, BaseActivity.getInstances());
        PreferenceHelper.saveStringSPR("KEY_DISTANCE", "" + settings.isDistance, BaseActivity.getInstances());
        PreferenceHelper.saveStringSPR("KEY_TEMPERATURE", "" + settings.isTemperature, BaseActivity.getInstances());
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", settings.isLockScreen, getContext());
        PreferenceHelper.saveStringSPR("KEY_NOTIFICATION", "" + settings.isNotifi, getContext());
        PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_SECOND", settings.isNotifiSecond, getContext());
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, getContext());

        // The two alarm groups are checked separately. With system notifications disabled, the
        // reminder toast is posted for each group and no alarm is changed.
        if (!notificationsUtils.isNotificationEnabled()) {
            Toast.makeText(getContext(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
        } else if (settings.isNotifi) {
            startNotification();
        } else {
            cancelNotification();
        }
        if (!notificationsUtils.isNotificationEnabled()) {
            Toast.makeText(getContext(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
        } else if (settings.isNotifiSecond) {
            startNotificationSecond();
        } else {
            cancelNotificationSecond();
        }
        // Observers are notified only after all values are saved.
        Const.publisherDistance.notifyObservers();
        Const.publisherTemPerature.notifyObservers();
        Const.publisherTimeFormat.notifyObservers();
        finish();
    }

    public void ShowProgressDialog() {
        ArcConfiguration config = new ArcConfiguration(this);
        ArcLoader.setConfiguration(config);
        // Not cancelable, so the user cannot dismiss it before one of the continuation paths runs.
        ArcLoader.setCancelable(false);
        ArcLoader.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });

        ArcLoader.show();

        if (isOnline()) {

            LoadFBAds();
        } else {

            // Offline, the dialog stays up for 1000 ms and then continues to callNext.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    HideProgressDialog();
                    callNext();
                }
            }, 1000);
        }
    }

    public void HideProgressDialog() {
        ArcLoader.dismiss();

    }

    /**
     * Every outcome ends in callNext: an error hides the dialog and continues at once, and a
     * loaded ad hides the dialog, is shown, and continues when dismissed.
     */
    public void LoadFBAds() {
        interstitialAdFB = new InterstitialAd(this, getResources().getString(R.string.fb_intertial_1));
        interstitialAdFB.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                Log.e("TAG", "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                Log.e("TAG", "Interstitial ad dismissed.");
                // The dialog was already hidden in onAdLoaded before the ad was shown.
                callNext();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("TAG", "Interstitial ad failed to load: " + adError.getErrorMessage());
                HideProgressDialog();
                callNext();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.d("TAG", "Interstitial ad is loaded and ready to be displayed!");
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


}
