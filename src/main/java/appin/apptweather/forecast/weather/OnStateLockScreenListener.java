/*
 * Callback receiving an isLock flag and a fromMethod string.
 */
package appin.apptweather.forecast.weather;

public interface OnStateLockScreenListener {
    void onStateLock(boolean isLock, String fromMethod);
}
