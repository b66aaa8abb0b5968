/*
 * Binds each DataDay into a row. The weekday comes from the day's time read in the location's
 * timezone, the icon comes from the small icon set, and the minimum and maximum are rounded and
 * shown with a degree sign but no unit letter.
 */
package appin.apptweather.forecast.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import appin.apptweather.forecast.models.Weather.DataDay;
import appin.apptweather.forecast.utils.Utils;
import appin.apptweather.forecast.weather.OnMenuClickListener;
import appin.apptweather.forecast.weather.OnMenuTouchListener;

import funapps.weather.R;

import java.util.ArrayList;

/**
 * The home page's daily list: weekday, icon and min/max of each day, in Fahrenheit or converted to
 * Celsius when isF is false.
 */
public class AdapterWeatherDay extends RecyclerView.Adapter<AdapterWeatherDay.DayHolder> {
    private Context mContext;
    private ArrayList<DataDay> arrDataDay;
    /**
     * Passed to Utils with each time, so the weekday follows the location's zone rather than the
     * device's.
     */
    private String mTimezone;
    private boolean isF;

    /**
     * The listeners are those of the hour strip; the home page acts only on hour items, so day rows
     * report nothing.
     */
    public AdapterWeatherDay(Context context, ArrayList<DataDay> arrDataDay, String timezone, boolean isF,
                             OnMenuClickListener onMenuClickListener, OnMenuTouchListener onMenuTouchListener) {
        this.mContext = context;
        this.arrDataDay = arrDataDay;
        this.mTimezone = timezone;
        this.isF = isF;
    }

    @Override
    public DayHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_weather_day, parent, false);
        return new DayHolder(view);
    }

    @Override
    public void onBindViewHolder(DayHolder holder, int position) {
        DataDay day = arrDataDay.get(position);
        holder.tvDay.setText(Utils.getDayOfWeekString(day.getTime(), mTimezone, mContext));
        holder.ivIcon.setImageResource(Utils.getIconWeatherMin(day.getIcon()));
        holder.tvMin.setText(formatTemperature(day.getTemperatureMin()));
        holder.tvMax.setText(formatTemperature(day.getTemperatureMax()));
    }

    /**
     * Rounds after any conversion. With isF true, 71.6 becomes "72°". Math.round rounds halves
     * upward, so -2.5 gives "-2°" and -0.4 gives "0°".
     */
    private String formatTemperature(double fahrenheit) {
        double temperature = isF ? fahrenheit : Utils.convertFtoC(fahrenheit);
        return Math.round(temperature) + "\u00b0";
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return arrDataDay == null ? 0 : arrDataDay.size();
    }

    class DayHolder extends RecyclerView.ViewHolder {
        TextView tvDay;
        ImageView ivIcon;
        TextView tvMin;
        TextView tvMax;

        DayHolder(View itemView) {
            super(itemView);
            tvDay = itemView.findViewById(R.id.tv_day_name);
            ivIcon = itemView.findViewById(R.id.iv_day_icon);
            tvMin = itemView.findViewById(R.id.tv_day_min);
            tvMax = itemView.findViewById(R.id.tv_day_max);
        }
    }
}
