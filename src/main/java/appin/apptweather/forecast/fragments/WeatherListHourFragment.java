/*
 * Shows a list of hourly forecast entries passed in through the fragment arguments. onCreateView
 * inflates the layout, sets the shared Const flags and calls init. init reads "KEY_HOURLY" and
 * "KEY_TIMEZONE", copies the hours into the adapter's backing list and binds an
 * AdapterWeatherRootList to the ListView. Each of updateTemperature, updateDistance and
 * updateTimeFormat rebuilds the adapter over the same backing list so the changed setting is
 * picked up.
 */
package appin.apptweather.forecast.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import appin.apptweather.forecast.adapters.AdapterWeatherRootList;
import appin.apptweather.forecast.models.Weather.DataHour;
import appin.apptweather.forecast.weather.Const;

import funapps.weather.R;

import java.util.ArrayList;

public class WeatherListHourFragment extends BaseFragment {
    private View view;
    private LinearLayout llAdBannerHour;
    private ListView lvHourly;
    private AdapterWeatherRootList adapter;
    private ArrayList<DataHour> arrDataHour = new ArrayList<>();
    /**
     * The adapter's backing list, holding hours as plain Objects; it is cleared and refilled
     * rather than replaced.
     */
    private ArrayList<Object> arrHourly = new ArrayList<>();
    private String mTimeZone;

    private LinearLayout llBannerBottom;


    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_list_hourly, container, false);
        Const.isHour = true;
        Const.countAds++;
        init();
        return view;
    }

    private void refillList() {
        // Bundle.getSerializable returns null when the key is absent; the guard then leaves
        // arrHourly as it was, empty on the first call, so the empty-list branch in init hides the
        // list.
        if (arrDataHour != null) {
            arrHourly.clear();
            arrHourly.addAll(arrDataHour);
        }
    }


    private void init() {
        lvHourly = view.findViewById(R.id.lvHour);
        mainActivity.changeTitleToolbar(getResources().getString(R.string.title_hourly_weather));

        mainActivity.changeToobarIcon(getResources().getDrawable(R.drawable.ic_back));

        Bundle bundle = getArguments();
        arrDataHour = (ArrayList<DataHour>) bundle.getSerializable("KEY_HOURLY");

        refillList();

        mTimeZone = bundle.getString("KEY_TIMEZONE");

        // The hours go in the first slot and the daily slot is null, the reverse of the daily
        // fragment; the three isStatus flags are read once at construction.
        adapter = new AdapterWeatherRootList(getActivity(), arrHourly, null, mTimeZone, Const.TAG_WeartherListHourFragment, isStatusTemperature(), isStatusDistance(), isStatusTimeFormat());
        lvHourly.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // The check runs on the copied list, so an absent or empty hourly list both hide the
        // ListView and switch the background to bg3.
        if (arrHourly.size() == 0) {
            lvHourly.setVisibility(View.GONE);
            mainActivity.setBackground(R.drawable.bg3);
        } else {
            lvHourly.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void updateTemperature() {
        super.updateTemperature();
        // The unit flags are fixed when the adapter is built, so a new adapter is created and set
        // instead of only notifying the old one.
        adapter = new AdapterWeatherRootList(getActivity(), arrHourly, null, mTimeZone, Const.TAG_WeartherListHourFragment, isStatusTemperature(), isStatusDistance(), isStatusTimeFormat());
        lvHourly.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void updateDistance() {
        super.updateDistance();
        adapter = new AdapterWeatherRootList(getActivity(), arrHourly, null, mTimeZone, Const.TAG_WeartherListHourFragment, isStatusTemperature(), isStatusDistance(), isStatusTimeFormat());
        lvHourly.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void updateTimeFormat() {
        super.updateTimeFormat();
        // Same rebuild, here so a change between time formats reaches the rows through
        // isStatusTimeFormat.
        adapter = new AdapterWeatherRootList(getActivity(), arrHourly, null, mTimeZone, Const.TAG_WeartherListHourFragment, isStatusTemperature(), isStatusDistance(), isStatusTimeFormat());
        lvHourly.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

}
