/*
 * Base fragment that takes the main activity singleton at construction, joins three shared
 * publishers for temperature, distance and time-format changes in onCreate, and leaves them in
 * onDestroy. The update hooks and the network and Volley callbacks do nothing here. The three
 * status methods read boolean settings stored as strings, and back presses go to a helper built in
 * onCreate.
 */
package appin.apptweather.forecast.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.LinearLayout;
import android.widget.Toast;

import appin.apptweather.forecast.MainActivity;
import appin.apptweather.forecast.activities.BaseActivity;
import appin.apptweather.forecast.database.PreferenceHelper;
import appin.apptweather.forecast.network.RequestCallback;
import appin.apptweather.forecast.network.TaskType;
import appin.apptweather.forecast.weather.BackPressListener;
import appin.apptweather.forecast.weather.Const;
import appin.apptweather.forecast.weather.OnBackPressListener;
import appin.apptweather.forecast.weather.observer.distance.UpdateDistance;
import appin.apptweather.forecast.weather.observer.formattime.UpdateTime;
import appin.apptweather.forecast.weather.observer.temp.UpdateTemperature;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class BaseFragment extends Fragment implements OnBackPressListener, RequestCallback,
        Response.ErrorListener, UpdateTemperature, UpdateDistance, UpdateTime {
    /**
     * Set from the activity singleton when the fragment is constructed, so it holds whichever
     * instance existed at that moment.
     */
    public MainActivity mainActivity;
    private BackPressListener backPressListener;
    protected LinearLayout llNativeHome;

    public BaseFragment() {
        this.mainActivity = MainActivity.getIntances();
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here rather than in the constructor, so onBackPressed called before onCreate would
        // dereference a null helper.
        backPressListener = new BackPressListener(this);
        // Each registration pairs with a removal in onDestroy; without the removals the publishers
        // would keep notifying a destroyed fragment.
        Const.publisherTemPerature.registerObserver(this);
        Const.publisherDistance.registerObserver(this);
        Const.publisherTimeFormat.registerObserver(this);
    }

    @Override
    public void onDestroy() {
        Const.publisherTemPerature.removeObserver(this);
        Const.publisherDistance.removeObserver(this);
        Const.publisherTimeFormat.removeObserver(this);
        super.onDestroy();
    }

    @Override
    public Context getContext() {
        // Returns the base activity singleton rather than the attached host, so the result does
        // not depend on attach state.
        return BaseActivity.getInstances();
    }

    @Override
    public void updateTemperature() {

    }

    @Override
    public void updateDistance() {

    }

    @Override
    public void updateTimeFormat() {

    }

    public boolean isStatusTimeFormat() {
        // Any stored value other than "true" in any letter case, including null, reads as false.
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TIME_FORMAT", getContext()));
    }

    public boolean isStatusTemperature() {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TEMPERATURE", getContext()));
    }

    public boolean isStatusDistance() {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DISTANCE", getContext()));
    }


    @Override
    public boolean onBackPressed() {
        return backPressListener.onBackPressed();
    }

    @Override
    public void onSuccess(TaskType taskType, String response) {

    }

    @Override
    public void onError(TaskType taskType, int returnCode, String message) {

    }

    @Override
    public void onFailure(TaskType taskType, int returnCode, String message) {

    }

    @Override
    public void onProgress(TaskType taskType, long progress, int max) {

    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }

    public void showToast(String text) {
        // Prefixing an empty string turns a null text into the word null instead of passing null
        // to makeText.
        Toast.makeText(MainActivity.getIntances(), "" + text, Toast.LENGTH_LONG).show();
    }


}
