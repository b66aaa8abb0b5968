/*
 * A read-only snapshot of the weather at one instant, exposed only through getters; it is
 * Serializable, so a whole WeatherEntity holding it can be passed in a Bundle.
 */
package appin.apptweather.forecast.models.Weather;

import java.io.Serializable;

/**
 * Current conditions. Temperatures in Fahrenheit, wind speed in mph, precipitation in inches per
 * hour, humidity and cloud cover as fractions, pressure in mbar.
 */
public class Currently implements Serializable {
    /**
     * Epoch seconds, so multiply by 1000 before building a java.util.Date, e.g. 1000 s becomes
     * 1,000,000 ms.
     */
    private long time;
    private String summary;
    private String icon;
    private double temperature;
    private double apparentTemperature;
    private double dewPoint;
    /**
     * A fraction, so 0.65 means 65 % when shown as a percentage.
     */
    private double humidity;
    private double pressure;
    private double windSpeed;
    private double windBearing;
    /**
     * Also a fraction, e.g. 0.25 is a quarter of the sky covered.
     */
    private double cloudCover;
    private double precipIntensity;

    public long getTime() {
        return time;
    }

    public String getSummary() {
        return summary;
    }

    public String getIcon() {
        return icon;
    }

    public double getTemperature() {
        return temperature;
    }

    public double getApparentTemperature() {
        return apparentTemperature;
    }

    public double getDewPoint() {
        return dewPoint;
    }

    public double getHumidity() {
        return humidity;
    }

    public double getPressure() {
        return pressure;
    }

    public double getWindSpeed() {
        return windSpeed;
    }

    public double getWindBearing() {
        return windBearing;
    }

    public double getCloudCover() {
        return cloudCover;
    }

    public double getPrecipIntensity() {
        return precipIntensity;
    }
}
