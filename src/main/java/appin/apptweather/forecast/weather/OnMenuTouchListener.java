/*
 * Callback taking the touched view and an int named disable.
 */
package appin.apptweather.forecast.weather;

import android.view.View;

public interface OnMenuTouchListener {
    void onTouch(View v, int disable);
}
