/*
 * Callback with no arguments for a touch on the lock screen.
 */
package appin.apptweather.forecast.weather;

public interface OnTouchEventLockScreen {
    void onTouch();
}
