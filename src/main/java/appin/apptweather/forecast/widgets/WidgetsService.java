/*
 * Serves the pages of a home-screen widget's collection, one per location, from weather kept in a
 * process-wide cache. onDataSetChanged rebuilds the address list, with the current location first
 * when that setting is on and the saved addresses after it. It then asks the server for any
 * address whose cached weather is missing or over 30 minutes old. getViewAt draws each page from
 * that cache, with placeholders where no answer has come yet. CACHE and REQUESTING are static, so
 * every factory shares them, and a successful answer stores its entity and calls
 * WidgetsProvider.notifyDataChanged.
 */
package appin.apptweather.forecast.widgets;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import appin.apptweather.forecast.database.Preference;
import appin.apptweather.forecast.database.PreferenceHelper;
import appin.apptweather.forecast.models.Location.Address;
import appin.apptweather.forecast.models.Weather.Currently;
import appin.apptweather.forecast.models.Weather.WeatherEntity;
import appin.apptweather.forecast.network.GetWeatherDataHelper;
import appin.apptweather.forecast.network.RequestCallback;
import appin.apptweather.forecast.network.TaskType;
import appin.apptweather.forecast.utils.Utils;
import funapps.weather.R;

/**
 * Feeds the widget's flipper: one page per location with its weather and the time.
 */
public class WidgetsService extends RemoteViewsService {
    /**
     * A cached answer younger than this is shown without asking the server again.
     */
    private static final long CACHE_TIME = 30 * 60 * 1000;
    /**
     * Weather answers by formatted address, shared by every widget instance.
     */
    private static final Map<String, WeatherEntity> CACHE = new ConcurrentHashMap<>();
    /**
     * Addresses with a request in flight, so each address is asked for once at a time.
     */
    private static final Set<String> REQUESTING = Collections.synchronizedSet(new HashSet<String>());

    /**
     * Each call makes a new factory on the application context, so factories share nothing but the
     * static cache and the in-flight set.
     */
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new WidgetsFactory(getApplicationContext());
    }

    static class WidgetsFactory implements RemoteViewsFactory {
        private final Context mContext;
        /**
         * Replaced whole in onDataSetChanged rather than edited, so getCount and getViewAt read
         * either the old list or the new one.
         */
        private ArrayList<Address> mAddresses = new ArrayList<>();

        WidgetsFactory(Context context) {
            mContext = context;
        }

        @Override
        public void onCreate() {
        }

        /**
         * Rebuilds the list: the current location when that option is on, then the saved
         * addresses. Weather missing or out of date is requested; the answer arrives later on the
         * main thread and redraws the pages, so nothing waits here.
         */
        @Override
        public void onDataSetChanged() {
            ArrayList<Address> addresses = new ArrayList<>();
            if (PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", mContext)) {
                Type type = new TypeToken<Address>() {
                }.getType();
                Address current = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", type, mContext);
                if (current != null) {
                    addresses.add(current);
                }
            }
            // Nothing removes duplicates: a saved address equal to the current one gets its own
            // page, but both share one cache entry through the formatted address.
            ArrayList<Address> saved = Preference.getAndress(mContext);
            if (saved != null) {
                addresses.addAll(saved);
            }
            mAddresses = addresses;
            // Called for every address on each refresh; requestWeather returns early when the
            // answer is fresh or is already being asked for.
            for (Address address : addresses) {
                requestWeather(address);
            }
        }

        private void requestWeather(Address address) {
            final String key = address.getFormatted_address();
            // Without a name or coordinates there is nothing to key the cache on or to send, so
            // such a page keeps its placeholders.
            if (key == null || address.getGeometry() == null || address.getGeometry().getLocation() == null) {
                return;
            }
            WeatherEntity cached = CACHE.get(key);
            // CACHE_TIME is 1,800,000 ms: an entry updated 29 minutes ago (1,740,000 ms) is kept,
            // and one from 31 minutes ago (1,860,000 ms) is asked for again.
            if (cached != null && System.currentTimeMillis() - cached.getUpdatedTime() < CACHE_TIME) {
                return;
            }
            // Set.add returns false when the key is already there, so a second refresh during a
            // request stops here; success, failure and error each remove the key again.
            if (!REQUESTING.add(key)) {
                return;
            }
            // One helper per request: a helper refuses a second request while one is in flight.
            new GetWeatherDataHelper(TaskType.WIDGET_WEATHER, new RequestCallback() {
                @Override
                public void onSuccess(TaskType taskType, String response) {
                    // Removed before parsing, so an answer that can't be read still lets the next
                    // refresh try again.
                    REQUESTING.remove(key);
                    WeatherEntity entity = Utils.parseJsonData(response);
                    // Answers without a currently block are not cached, because getViewAt reads
                    // currently without a null check.
                    if (entity != null && entity.getCurrently() != null) {
                        entity.setAddressFormatted(key);
                        entity.setUpdatedTime(System.currentTimeMillis());
                        CACHE.put(key, entity);
                        WidgetsProvider.notifyDataChanged(mContext);
                    }
                }

                @Override
                public void onFailure(TaskType taskType, int errorCode, String error) {
                    REQUESTING.remove(key);
                }

                @Override
                public void onError(TaskType taskType, int errorCode, String error) {
                    REQUESTING.remove(key);
                }

                @Override
                public void onProgress(TaskType taskType, long uploaded, int percent) {
                }
            }).getWeatherData(address.getGeometry().getLocation().getLat(),
                    address.getGeometry().getLocation().getLng(), 0);
        }

        @Override
        public void onDestroy() {
            mAddresses.clear();
        }

        @Override
        public int getCount() {
            return mAddresses.size();
        }

        @Override
        public RemoteViews getViewAt(int position) {
            RemoteViews views = new RemoteViews(mContext.getPackageName(), R.layout.widget_item);
            // A position outside the list, as when the list shrank between getCount and getViewAt,
            // gets the bare item layout instead of an exception.
            if (position < 0 || position >= mAddresses.size()) {
                return views;
            }
            String address = mAddresses.get(position).getFormatted_address();
            views.setTextViewText(R.id.tv_widget_address, address);
            views.setTextViewText(R.id.tv_widget_time, getTime());

            // ConcurrentHashMap.get throws on a null key, so a nameless address goes straight to
            // the placeholder branch.
            WeatherEntity entity = address == null ? null : CACHE.get(address);
            if (entity != null) {
                Currently currently = entity.getCurrently();
                String icon = currently.getIcon() == null ? "" : currently.getIcon();
                // KEY_TEMPERATURE is kept as a string: only "true" gives Fahrenheit, while a
                // missing or other value parses to false and gives Celsius, converted from the
                // Fahrenheit reading.
                boolean isF = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TEMPERATURE", mContext));
                // For example, a Fahrenheit reading of 71.6 rounds to "72°F".
                String temperature = isF
                        ? Math.round(currently.getTemperature()) + "°F"
                        : Math.round(Utils.convertFtoC(currently.getTemperature())) + "°C";
                views.setTextViewText(R.id.tv_widget_temperature, temperature);
                views.setTextViewText(R.id.tv_widget_summary, currently.getSummary() == null ? ""
                        : Utils.getTextWeather(currently.getSummary(), mContext));
                views.setImageViewResource(R.id.iv_widget_icon, Utils.getIconWeatherDay(icon));
                // Visibility is set in both branches, so the icon's state never depends on the
                // layout's default.
                views.setViewVisibility(R.id.iv_widget_icon, View.VISIBLE);
                views.setImageViewResource(R.id.iv_widget_background, Utils.getBackGroundWidgetsWeather(icon));
            } else {
                // No answer yet: the page shows the address and time until the weather arrives.
                views.setTextViewText(R.id.tv_widget_temperature, "--");
                views.setTextViewText(R.id.tv_widget_summary, "");
                views.setViewVisibility(R.id.iv_widget_icon, View.INVISIBLE);
                views.setImageViewResource(R.id.iv_widget_background, Utils.getBackGroundWidgetsWeather(""));
            }

            // Filled into the provider's template: opens the app on this address's page.
            Intent fillInIntent = new Intent();
            // Holds the formatted address, which may be null for a nameless address.
            fillInIntent.putExtra(WidgetsProvider.KEY_LOCATION_WIDGET, address);
            views.setOnClickFillInIntent(R.id.ll_widget_item, fillInIntent);
            return views;
        }

        /**
         * 12-hour time with AM/PM when the time format setting is "true", else 24-hour.
         */
        private String getTime() {
            long now = System.currentTimeMillis();
            if (Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TIME_FORMAT", mContext))) {
                return Utils.getDateTime(now, "hh:mm") + " " + Utils.formatTimeHourWidgets(now);
            }
            return Utils.getDateTime(now, "HH:mm");
        }

        @Override
        public RemoteViews getLoadingView() {
            return null;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public long getItemId(int position) {
            // Ids follow the position, not the address, so after a list change the same id can
            // stand for a different location.
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }
    }
}
