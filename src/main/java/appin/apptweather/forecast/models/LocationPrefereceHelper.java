package appin.apptweather.forecast.models;

import android.content.Context;

import appin.apptweather.forecast.database.PreferenceHelper;

/**
 * Saves and reads one integer position under the preference key "POSITION" through
 * PreferenceHelper; the Context comes with each call and the class keeps no state.
 */
public class LocationPrefereceHelper {

    public void setLocationPosition(int position, Context context) {
        PreferenceHelper.saveIntSPR("POSITION", position,context);
    }

    public int getLocationPosition(Context context) {
        return PreferenceHelper.getIntSPR("POSITION",context);
    }
}
