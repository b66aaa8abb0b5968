/*
 * Builds the single lock-screen page and keeps its clock current with a minute-tick broadcast
 * receiver, which the constructor registers at once. A static owner field means only the newest
 * adapter keeps a registered receiver: building a new adapter unregisters the previous owner's
 * receiver first. instantiateItem inflates the page, saves the clock and date views, fills in the
 * address and the optional weather block, and routes taps to the listeners. setTimeClock writes to
 * those saved views, so ticks that arrive before the page is inflated change nothing. Turning the
 * switch off saves the setting, stops the service and unlocks.
 */
package appin.apptweather.forecast.adapters;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import appin.apptweather.forecast.database.PreferenceHelper;
import appin.apptweather.forecast.models.Weather.Currently;
import appin.apptweather.forecast.models.Weather.WeatherEntity;
import appin.apptweather.forecast.service.ServiceLockScreen;
import appin.apptweather.forecast.utility.DebugLog;
import appin.apptweather.forecast.utils.NotificationUtils;
import appin.apptweather.forecast.utils.Utils;
import appin.apptweather.forecast.weather.OnMenuClickListener;
import appin.apptweather.forecast.weather.OnTouchEventLockScreen;

import funapps.weather.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The lock screen's single page: clock and date (kept current by ACTION_TIME_TICK), the address,
 * the weather when there is an entity, an unlock control, a control opening the app and the
 * lock-screen switch.
 */
public class AdapterLockScreen extends PagerAdapter {
    /**
     * The adapter whose clock receiver is registered. LockScreen builds a new adapter on every
     * update, so a new one takes over the receiver from the previous one.
     */
    private static AdapterLockScreen clockOwner;

    private Context mContext;
    private WeatherEntity weatherEntity;
    private String mAddress;
    private OnMenuClickListener onMenuClickListener;
    private OpenListener openListener;
    private OnTouchEventLockScreen onTouchEventLockScreen;
    /**
     * Set in instantiateItem and written by setTimeClock on each tick; both stay null until the
     * page has been inflated.
     */
    private TextView tvClock, tvDate;
    /**
     * True from the constructor until unregisterReceiverClock runs, so a second call to that
     * method does not unregister the same receiver again.
     */
    private boolean isReceiverRegistered;
    /**
     * One receiver per adapter; the same object is passed to both registerReceiver and
     * unregisterReceiver.
     */
    private BroadcastReceiver receiverClock = new ClockReceiver();

    public interface OpenListener {
        void onOpenApp();

        void onUnLock();
    }

    /**
     * Registers the clock receiver right away, so the receiver stays live until
     * unregisterReceiverClock is called on this adapter or a newer adapter takes over.
     */
    public AdapterLockScreen(Context context, WeatherEntity weatherEntity, String address, OnMenuClickListener onMenuClickListener,
                             OpenListener openListener, OnTouchEventLockScreen onTouchEventLockScreen,
                             NotificationUtils notificationUtils, ViewPager viewPager) {
        this.mContext = context;
        this.weatherEntity = weatherEntity;
        this.mAddress = address;
        this.onMenuClickListener = onMenuClickListener;
        this.openListener = openListener;
        this.onTouchEventLockScreen = onTouchEventLockScreen;

        // The previous owner is dropped before registering, so rebuilding the adapter on each
        // update leaves at most one clock receiver registered.
        if (clockOwner != null) {
            clockOwner.unregisterReceiverClock();
        }
        mContext.registerReceiver(receiverClock, new IntentFilter(Intent.ACTION_TIME_TICK));
        isReceiverRegistered = true;
        clockOwner = this;

        // Reports every touch on the pager; returning false leaves the pager free to handle the
        // swipe itself.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                AdapterLockScreen.this.onTouchEventLockScreen.onTouch();
                return false;
            }
        });
    }

    /**
     * The flag is cleared before the call, so a failing unregister is not retried; the exception
     * is only logged. The owner is released only when it is this adapter, so a stale adapter
     * cannot clear a newer one's ownership.
     */
    public void unregisterReceiverClock() {
        if (isReceiverRegistered) {
            isReceiverRegistered = false;
            try {
                mContext.unregisterReceiver(receiverClock);
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
        if (clockOwner == this) {
            clockOwner = null;
        }
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so identity comparison
        // is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = LayoutInflater.from(mContext).inflate(R.layout.page_lock_screen, container, false);
        tvClock = page.findViewById(R.id.tv_clock_lock);
        tvDate = page.findViewById(R.id.tv_date_lock);
        TextView tvAddress = page.findViewById(R.id.tv_address_lock);
        View llWeather = page.findViewById(R.id.ll_weather_lock);
        View llUnlock = page.findViewById(R.id.ll_unlock_lock);
        View tvOpenApp = page.findViewById(R.id.tv_open_app_lock);
        Switch swLockScreen = page.findViewById(R.id.sw_lock_screen);

        // Runs after tvClock and tvDate are assigned, so the page shows the time at once instead
        // of waiting up to a minute for the next tick.
        setTimeClock();
        tvAddress.setText(mAddress == null ? "" : mAddress);
        // The weather block is hidden when there is no entity or the entity has no current
        // conditions.
        Currently currently = weatherEntity == null ? null : weatherEntity.getCurrently();
        if (currently == null) {
            llWeather.setVisibility(View.GONE);
        } else {
            llWeather.setVisibility(View.VISIBLE);
            bindWeather(page, currently);
            llWeather.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMenuClickListener.onClick(v, true);
                }
            });
        }

        llUnlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openListener.onUnLock();
            }
        });
        tvOpenApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openListener.onOpenApp();
            }
        });
        // The listener is attached after setChecked, so showing the saved state does not fire it
        // and unlock the screen.
        swLockScreen.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", mContext));
        swLockScreen.setOnCheckedChangeListener(new LockSwitchListener());

        // PagerAdapter requires the page to be added here; destroyItem removes the same view.
        container.addView(page);
        return page;
    }

    private void bindWeather(View page, Currently currently) {
        ImageView ivWeather = page.findViewById(R.id.iv_weather_lock);
        TextView tvTemperature = page.findViewById(R.id.tv_temperature_lock);
        TextView tvSummary = page.findViewById(R.id.tv_summary_lock);
        // KEY_TEMPERATURE holds "true" for Fahrenheit; unset reads as Celsius.
        boolean isF = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TEMPERATURE", mContext));
        if (isF) {
            // Math.round gives a whole number, so a reading of 71.6 is shown as "72°F"; the
            // Celsius branch rounds whatever convertFtoC returns in the same way.
            tvTemperature.setText(Math.round(currently.getTemperature()) + "\u00b0F");
        } else {
            tvTemperature.setText(Math.round(Utils.convertFtoC(currently.getTemperature())) + "\u00b0C");
        }
        // When the summary or icon is null, that view keeps what the layout defines.
        if (currently.getSummary() != null) {
            tvSummary.setText(Utils.getTextWeather(currently.getSummary(), mContext));
        }
        if (currently.getIcon() != null) {
            ivWeather.setImageResource(Utils.getIconWeatherDay(currently.getIcon()));
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    private void setTimeClock() {
        if (tvClock == null) {
            return;
        }
        // KEY_TIME_FORMAT holds "true" for the 12-hour clock, as on the home page.
        boolean is12h = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TIME_FORMAT", mContext));
        Date now = new Date();
        // The 12-hour pattern gives for example "09:05 PM" and the 24-hour one "21:05"; the date
        // line spells out the weekday and month in the default locale.
        tvClock.setText(new SimpleDateFormat(is12h ? "hh:mm a" : "HH:mm", Locale.getDefault()).format(now));
        tvDate.setText(new SimpleDateFormat("EEEE, MMMM d", Locale.getDefault()).format(now));
    }

    class ClockReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Receivers registered without a handler are called on the main thread, so this can
            // update the text views directly.
            setTimeClock();
        }
    }

    /**
     * Turning the switch off ends the lock screen setting: saved, the service stopped, the app's
     * screens told through "funapps.weather.unlock", and the screen unlocked.
     */
    class LockSwitchListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Only switching off does anything here; switching back on is ignored.
            if (!isChecked) {
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, mContext);
                mContext.stopService(new Intent(mContext, ServiceLockScreen.class));
                mContext.sendBroadcast(new Intent("funapps.weather.unlock"));
                openListener.onUnLock();
            }
        }
    }
}
