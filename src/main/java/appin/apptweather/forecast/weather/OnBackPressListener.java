/*
 * Lets a screen handle back itself; true means the press was consumed.
 */
package appin.apptweather.forecast.weather;

public interface OnBackPressListener {
    boolean onBackPressed();
}
