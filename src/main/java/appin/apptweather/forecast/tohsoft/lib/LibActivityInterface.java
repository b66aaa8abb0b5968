/*
 * Declares one callback, doUpdateUI, for a class to refresh its UI.
 */
package appin.apptweather.forecast.tohsoft.lib;

public interface LibActivityInterface {
    void doUpdateUI();
}
