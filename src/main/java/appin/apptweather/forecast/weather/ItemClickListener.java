/*
 * Reports a tapped item's view, its position and whether it was long-pressed.
 */
package appin.apptweather.forecast.weather;

import android.view.View;

public interface ItemClickListener {
    void onClick(View view, int position, boolean isLongClick);
}
