/*
 * Serves both detail lists. The tag, compared once in the constructor, decides which list getList
 * returns, and getView casts each item to DataHour or DataDay to match. Each row's views are
 * looked up once and kept in a ViewHolder stored in the row's tag. Hour rows hide the date line
 * and show one temperature. Day rows show the date and a min/max pair. The temperature, wind and
 * percentage helpers turn raw values into rounded text in the chosen units.
 */
package appin.apptweather.forecast.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import appin.apptweather.forecast.models.Weather.DataDay;
import appin.apptweather.forecast.models.Weather.DataHour;
import appin.apptweather.forecast.utils.Utils;
import appin.apptweather.forecast.weather.Const;

import funapps.weather.R;

import java.util.ArrayList;

/**
 * Rows of the hourly or the daily detail list; tag names which (Const.TAG_WeartherListHourFragment
 * or Const.TAG_WeatherListDayFragment) and the other list is null. Temperatures arrive in
 * Fahrenheit and wind in miles per hour, converted when isF or isKm say so.
 */
public class AdapterWeatherRootList extends BaseAdapter {
    private Context mContext;
    private ArrayList<Object> arrHours;
    private ArrayList<Object> arrDays;
    private String mTimezone;
    private boolean isHour;
    private boolean isF;
    private boolean isKm;
    private boolean is12h;

    public AdapterWeatherRootList(Context context, ArrayList<Object> hours, ArrayList<Object> days, String timezone, String tag,
                                  boolean isF, boolean isKm, boolean is12h) {
        this.mContext = context;
        this.arrHours = hours;
        this.arrDays = days;
        this.mTimezone = timezone;
        // equals is called on the constant, so a null tag works; any tag other than the hour tag
        // selects the day list.
        this.isHour = Const.TAG_WeartherListHourFragment.equals(tag);
        this.isF = isF;
        this.isKm = isKm;
        this.is12h = is12h;
    }

    private ArrayList<Object> getList() {
        return isHour ? arrHours : arrDays;
    }

    @Override
    public int getCount() {
        // A null list for the chosen mode shows no rows.
        return getList() == null ? 0 : getList().size();
    }

    @Override
    public Object getItem(int position) {
        return getList().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The holder is created only when a new row is inflated and is kept in its tag, so
        // recycled rows skip the findViewById calls.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_weather_root_list, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (isHour) {
            // The cast needs the chosen list to contain only items of the matching type; any other
            // item throws ClassCastException.
            bindHour(holder, (DataHour) getItem(position));
        } else {
            bindDay(holder, (DataDay) getItem(position));
        }
        return convertView;
    }

    private void bindHour(ViewHolder holder, DataHour hour) {
        if (is12h) {
            holder.tvTime.setText(Utils.getHourAndMutineFormat(hour.getTime(), mTimezone) + " " + Utils.formatTimeHour(hour.getTime(), mTimezone));
        } else {
            holder.tvTime.setText(Utils.getHourAndMutine(hour.getTime(), mTimezone));
        }
        holder.tvDate.setVisibility(View.GONE);
        holder.ivIcon.setImageResource(Utils.getIconWeatherMin(hour.getIcon()));
        holder.tvSummary.setText(summary(hour.getSummary()));
        holder.tvTemperature.setText(temperature(hour.getTemperature()));
        // Each string resource takes the already-formatted value, such as "12 km", as its format
        // argument.
        holder.tvWind.setText(mContext.getString(R.string.adapter_wind, wind(hour.getWindSpeed())));
        holder.tvHumidity.setText(mContext.getString(R.string.adapter_humidity, percent(hour.getHumidity())));
        holder.tvPrecipitation.setText(mContext.getString(R.string.adapter_precipitation, percent(hour.getPrecipProbability())));
    }

    private void bindDay(ViewHolder holder, DataDay day) {
        holder.tvTime.setText(Utils.getDayOfWeekString(day.getTime(), mTimezone, mContext));
        // Set explicitly because hour rows hide this view.
        holder.tvDate.setVisibility(View.VISIBLE);
        holder.tvDate.setText(Utils.getDayAndMonth(day.getTime(), mTimezone));
        holder.ivIcon.setImageResource(Utils.getIconWeatherMin(day.getIcon()));
        holder.tvSummary.setText(summary(day.getSummary()));
        // For example, a minimum of 50 and a maximum of 68 with isF true give "50°F / 68°F".
        holder.tvTemperature.setText(temperature(day.getTemperatureMin()) + " / " + temperature(day.getTemperatureMax()));
        holder.tvWind.setText(mContext.getString(R.string.adapter_wind, wind(day.getWindSpeed())));
        holder.tvHumidity.setText(mContext.getString(R.string.adapter_humidity, percent(day.getHumidity())));
        holder.tvPrecipitation.setText(mContext.getString(R.string.adapter_precipitation, percent(day.getPrecipProbability())));
    }

    /**
     * A null summary clears the text instead of leaving what a recycled row showed before.
     */
    private String summary(String summary) {
        return summary == null ? "" : Utils.getTextWeather(summary, mContext);
    }

    private String temperature(double fahrenheit) {
        double value = isF ? fahrenheit : Utils.convertFtoC(fahrenheit);
        // The unit letter follows the same flag as the conversion, so a Celsius value never
        // carries an F.
        return Math.round(value) + "\u00b0" + (isF ? "F" : "C");
    }

    private String wind(double milesPerHour) {
        if (isKm) {
            // Both branches round to a whole number before adding the unit label from resources.
            return Math.round(Utils.convertMitoKm(milesPerHour)) + " " + mContext.getString(R.string.distance_km);
        }
        return Math.round(milesPerHour) + " " + mContext.getString(R.string.distance_mi);
    }

    private String percent(double fraction) {
        // Fractions as percentages: 0.63 becomes "63%".
        return Math.round(fraction * 100) + "%";
    }

    class ViewHolder {
        TextView tvTime;
        TextView tvDate;
        ImageView ivIcon;
        TextView tvSummary;
        TextView tvTemperature;
        TextView tvWind;
        TextView tvHumidity;
        TextView tvPrecipitation;

        ViewHolder(View view) {
            tvTime = view.findViewById(R.id.tv_root_time);
            tvDate = view.findViewById(R.id.tv_root_date);
            ivIcon = view.findViewById(R.id.iv_root_icon);
            tvSummary = view.findViewById(R.id.tv_root_summary);
            tvTemperature = view.findViewById(R.id.tv_root_temperature);
            tvWind = view.findViewById(R.id.tv_root_wind);
            tvHumidity = view.findViewById(R.id.tv_root_humidity);
            tvPrecipitation = view.findViewById(R.id.tv_root_precipitation);
        }
    }
}
