/*
 * Observer called once per registration by Const.publisherTimeFormat's notifyObservers.
 */
package appin.apptweather.forecast.weather.observer.formattime;

public interface UpdateTime {
    void updateTimeFormat();
}
