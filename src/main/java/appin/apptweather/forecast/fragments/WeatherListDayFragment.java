/*
 * Shows a list of daily forecast entries passed in through the fragment arguments. onCreateView
 * inflates the layout, sets the shared Const flags and calls init. init reads the "KEY_DAY" list
 * and the "KEY_TIMEZONE" string, copies the days into the adapter's backing list and binds an
 * AdapterWeatherRootList to the ListView. When a unit setting changes, updateTemperature and
 * updateDistance build a fresh adapter over that same backing list so the new isStatus values take
 * effect.
 */
package appin.apptweather.forecast.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import appin.apptweather.forecast.adapters.AdapterWeatherRootList;
import appin.apptweather.forecast.models.Weather.DataDay;
import appin.apptweather.forecast.weather.Const;

import funapps.weather.R;

import java.util.ArrayList;

public class WeatherListDayFragment extends BaseFragment {
    private View view;

    private ListView lvDay;

    private AdapterWeatherRootList adapter;
    /**
     * The adapter's backing list, holding days as plain Objects; it is refilled in place rather
     * than replaced, so the adapter always points at this same instance.
     */
    private ArrayList<Object> arrDataDay = new ArrayList<>();
    private ArrayList<DataDay> arrDataDayWeather = new ArrayList<>();
    private String mTimeZone;

    private LinearLayout llBannerBottom;


    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_list_day, container, false);
        Const.isDay = true;
        Const.countAds++;
        init();

        return view;
    }

    /**
     * Clears and copies into the same list object, which is why refreshList only needs
     * notifyDataSetChanged and no new adapter.
     */
    private void refillList() {
        arrDataDay.clear();
        arrDataDay.addAll(arrDataDayWeather);
    }

    public void refreshList() {
        refillList();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    private void init() {
        lvDay = view.findViewById(R.id.lvDay);

        mainActivity.changeTitleToolbar(getResources().getString(R.string.title_daily_weather));

        mainActivity.changeToobarIcon(getResources().getDrawable(R.drawable.ic_back));

        Bundle bundle = getArguments();
        arrDataDayWeather = (ArrayList<DataDay>) bundle.getSerializable("KEY_DAY");

        refillList();

        mTimeZone = bundle.getString("KEY_TIMEZONE");

        // The hourly slot is null and the days go in the daily slot; the temperature, distance and
        // time format flags are read only here, at construction.
        adapter = new AdapterWeatherRootList(getActivity(), null, arrDataDay, mTimeZone, Const.TAG_WeatherListDayFragment, isStatusTemperature(), isStatusDistance(), isStatusTimeFormat());
        lvDay.setAdapter(adapter);

        // With no days the list is hidden and the activity background is switched to bg3 instead.
        if (arrDataDay.size() == 0) {
            lvDay.setVisibility(View.GONE);
            mainActivity.setBackground(R.drawable.bg3);
        } else {
            lvDay.setVisibility(View.VISIBLE);
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void updateTemperature() {
        super.updateTemperature();
        // The adapter takes the unit flags only when built, so notifying the old one would keep
        // the old units; a new one is created and set.
        adapter = new AdapterWeatherRootList(getActivity(), null, arrDataDay, mTimeZone, Const.TAG_WeatherListDayFragment, isStatusTemperature(), isStatusDistance(), isStatusTimeFormat());
        lvDay.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void updateDistance() {
        super.updateDistance();
        adapter = new AdapterWeatherRootList(getActivity(), null, arrDataDay, mTimeZone, Const.TAG_WeatherListDayFragment, isStatusTemperature(), isStatusDistance(), isStatusTimeFormat());
        lvDay.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

}
