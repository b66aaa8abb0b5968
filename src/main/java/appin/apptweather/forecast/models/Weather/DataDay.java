/*
 * One day's read-only forecast values behind getters; being Serializable, it can travel inside
 * Daily and WeatherEntity.
 */
package appin.apptweather.forecast.models.Weather;

import java.io.Serializable;

/**
 * One day of the forecast, in the units of Currently; sunrise and sunset in epoch seconds.
 */
public class DataDay implements Serializable {
    /**
     * Epoch seconds marking the day; multiply by 1000 for the milliseconds that Date or Calendar
     * expect.
     */
    private long time;
    private String summary;
    private String icon;
    /**
     * Day length is sunsetTime minus sunriseTime, e.g. 64800 - 21600 = 43200 s, which is twelve
     * hours.
     */
    private long sunriseTime;
    private long sunsetTime;
    /**
     * Fahrenheit like Currently; Celsius is (F - 32) * 5 / 9, e.g. 50 F gives 10 C.
     */
    private double temperatureMin;
    private double temperatureMax;
    private double humidity;
    private double windSpeed;
    private double precipProbability;

    public long getTime() {
        return time;
    }

    public String getSummary() {
        return summary;
    }

    public String getIcon() {
        return icon;
    }

    public long getSunriseTime() {
        return sunriseTime;
    }

    public long getSunsetTime() {
        return sunsetTime;
    }

    public double getTemperatureMin() {
        return temperatureMin;
    }

    public double getTemperatureMax() {
        return temperatureMax;
    }

    public double getHumidity() {
        return humidity;
    }

    public double getWindSpeed() {
        return windSpeed;
    }

    public double getPrecipProbability() {
        return precipProbability;
    }
}
