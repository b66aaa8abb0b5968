/*
 * Observer called once per registration by Const.publisherDistance's notifyObservers.
 */
package appin.apptweather.forecast.weather.observer.distance;

public interface UpdateDistance {
    void updateDistance();
}
