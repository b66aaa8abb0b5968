package appin.apptweather.forecast.models;

import appin.apptweather.forecast.models.Weather.WeatherEntity;

import java.io.Serializable;

/**
 * Serializable record pairing a WeatherEntity with an id, a location name and a time, all set and
 * read through plain getters and setters.
 */
public class WeatherUpdate implements Serializable {
    private int _id;
    private String location_name;
    private WeatherEntity weatherData;
    /**
     * Stored as a long and 0 until setTime is called; nothing in this class checks its value.
     */
    private long time;


    public WeatherUpdate() {
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getLocation_name() {
        return location_name;
    }

    public void setLocation_name(String location_name) {
        this.location_name = location_name;
    }

    public WeatherEntity getWeatherData() {
        return weatherData;
    }

    public void setWeatherData(WeatherEntity weatherData) {
        this.weatherData = weatherData;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
