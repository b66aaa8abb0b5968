/*
 * Binds each DataHour into an item of the horizontal strip. The time label is built in the
 * location's timezone, in 12-hour or 24-hour form depending on is12h. The temperature is rounded,
 * after conversion when isF is false, and shown with a degree sign only. Click and touch listeners
 * are attached once per holder. Each event is handed to the menu listeners together with the
 * item's R.id.ll_hour view.
 */
package appin.apptweather.forecast.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import appin.apptweather.forecast.models.Weather.DataHour;
import appin.apptweather.forecast.utils.Utils;
import appin.apptweather.forecast.weather.OnMenuClickListener;
import appin.apptweather.forecast.weather.OnMenuTouchListener;

import funapps.weather.R;

import java.util.ArrayList;

/**
 * The home page's hourly strip: time, icon and temperature of each hour. Temperatures arrive in
 * Fahrenheit and are converted when isF is false. A tap or touch on an item goes to the listeners
 * with the item's R.id.ll_hour view.
 */
public class AdapterWeatherHour extends RecyclerView.Adapter<AdapterWeatherHour.HourHolder> {
    private Context mContext;
    private ArrayList<DataHour> arrDataHour;
    private String mTimezone;
    private boolean isF;
    /**
     * Chooses between the two time-label forms in onBindViewHolder.
     */
    private boolean is12h;
    private OnMenuClickListener onMenuClickListener;
    private OnMenuTouchListener onMenuTouchListener;

    public AdapterWeatherHour(Context context, ArrayList<DataHour> arrDataHour, String timezone, boolean isF, boolean is12h,
                              OnMenuClickListener onMenuClickListener, OnMenuTouchListener onMenuTouchListener) {
        this.mContext = context;
        this.arrDataHour = arrDataHour;
        this.mTimezone = timezone;
        this.isF = isF;
        this.is12h = is12h;
        this.onMenuClickListener = onMenuClickListener;
        this.onMenuTouchListener = onMenuTouchListener;
    }

    @Override
    public HourHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_weather_hour, parent, false);
        return new HourHolder(view);
    }

    @Override
    public void onBindViewHolder(HourHolder holder, int position) {
        DataHour hour = arrDataHour.get(position);
        // The 12-hour label joins two Utils results with a space; the 24-hour label comes from a
        // single call.
        if (is12h) {
            holder.tvTime.setText(Utils.getHourAndMutineFormat(hour.getTime(), mTimezone) + " " + Utils.formatTimeHour(hour.getTime(), mTimezone));
        } else {
            holder.tvTime.setText(Utils.getHourAndMutine(hour.getTime(), mTimezone));
        }
        holder.ivIcon.setImageResource(Utils.getIconWeatherMin(hour.getIcon()));
        // For example, 68.4 °F with isF true shows as "68°".
        double temperature = isF ? hour.getTemperature() : Utils.convertFtoC(hour.getTemperature());
        holder.tvTemperature.setText(Math.round(temperature) + "\u00b0");
    }

    @Override
    public int getItemCount() {
        // A null list shows no items.
        return arrDataHour == null ? 0 : arrDataHour.size();
    }

    class HourHolder extends RecyclerView.ViewHolder {
        LinearLayout llHour;
        TextView tvTime;
        ImageView ivIcon;
        TextView tvTemperature;

        HourHolder(View itemView) {
            super(itemView);
            // Listeners are set in the holder's constructor rather than in bind, so a recycled
            // holder keeps them and only its content changes.
            llHour = itemView.findViewById(R.id.ll_hour);
            tvTime = itemView.findViewById(R.id.tv_hour_time);
            ivIcon = itemView.findViewById(R.id.iv_hour_icon);
            tvTemperature = itemView.findViewById(R.id.tv_hour_temperature);
            llHour.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The second argument is always true for hour items.
                    onMenuClickListener.onClick(v, true);
                }
            });
            llHour.setOnTouchListener(new View.OnTouchListener() {
                // Called for every MotionEvent of a gesture, such as down, move and up, so onTouch
                // can run several times for one tap, each time with 0.
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Not consumed, so the tap still reaches the click listener.
                    onMenuTouchListener.onTouch(v, 0);
                    return false;
                }
            });
        }
    }
}
