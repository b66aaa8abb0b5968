/*
 * Callback taking the clicked view and a boolean isClick flag.
 */
package appin.apptweather.forecast.weather;

import android.view.View;

public interface OnMenuClickListener {
    void onClick(View v, boolean isClick);
}
