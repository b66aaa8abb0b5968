/*
 * Observer called once per registration by Const.publisherTemPerature's notifyObservers.
 */
package appin.apptweather.forecast.weather.observer.temp;

public interface UpdateTemperature {
    void updateTemperature();
}
