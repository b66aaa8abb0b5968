/*
 * The wait is kept per listener instance, so if one instance is shared across views, a click on
 * one blocks the others for a second.
 */
package appin.apptweather.forecast.weather;

import android.os.SystemClock;
import android.view.View;

/**
 * Ignores a click that follows the last handled one within a second.
 */
public abstract class OnSingleClickListener implements View.OnClickListener {
    private static final long MIN_CLICK_INTERVAL = 1000;
    private long lastClickTime = 0;

    public abstract void onSingleClick(View v);

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // A tap 400 ms after the last handled one is dropped, and dropped taps do not extend the
        // wait.
        if (lastClickTime != 0 && now - lastClickTime < MIN_CLICK_INTERVAL) {
            return;
        }
        lastClickTime = now;
        onSingleClick(v);
    }
}
