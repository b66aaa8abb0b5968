/*
 * Process-wide static state: plain flags shared between screens and three observer lists, one per
 * settings change. An observer registers with the matching publisher, and whoever changes the
 * setting calls notifyObservers, which calls that observer type's single method. removeObserver is
 * the only way out, because the static list keeps every registered observer reachable.
 */
package appin.apptweather.forecast.weather;

import appin.apptweather.forecast.weather.observer.distance.UpdateDistance;
import appin.apptweather.forecast.weather.observer.formattime.UpdateTime;
import appin.apptweather.forecast.weather.observer.temp.UpdateTemperature;

import java.util.ArrayList;

/**
 * Shared flags and the publishers that tell every open screen a unit or time format changed.
 */
public class Const {
    public static final String TAG_WeatherListDayFragment = "WeatherListDayFragment";
    public static final String TAG_WeartherListHourFragment = "WeatherListHourFragment";

    /**
     * Static and mutable with no synchronization; the values last until the process ends and start
     * from these defaults in each new process.
     */
    public static int countAds = 0;
    public static boolean isDay = false;
    public static boolean isHour = false;
    public static boolean isCheckTgLockScreen = false;

    public static final Publisher<UpdateTemperature> publisherTemPerature = new Publisher<UpdateTemperature>() {
        @Override
        protected void notify(UpdateTemperature observer) {
            observer.updateTemperature();
        }
    };

    public static final Publisher<UpdateDistance> publisherDistance = new Publisher<UpdateDistance>() {
        @Override
        protected void notify(UpdateDistance observer) {
            observer.updateDistance();
        }
    };

    public static final Publisher<UpdateTime> publisherTimeFormat = new Publisher<UpdateTime>() {
        @Override
        protected void notify(UpdateTime observer) {
            observer.updateTimeFormat();
        }
    };

    public abstract static class Publisher<T> {
        private final ArrayList<T> observers = new ArrayList<>();

        public void registerObserver(T observer) {
            // Duplicates are skipped, so an observer registered twice is notified once; the check
            // uses equals.
            if (!observers.contains(observer)) {
                observers.add(observer);
            }
        }

        public void removeObserver(T observer) {
            // Removing an observer that is not in the list does nothing.
            observers.remove(observer);
        }

        /**
         * Works on a copy, so an observer may register or remove itself while being notified.
         */
        public void notifyObservers() {
            for (T observer : new ArrayList<>(observers)) {
                notify(observer);
            }
        }

        protected abstract void notify(T observer);
    }
}
