package appin.apptweather.forecast.models.Weather;

import java.io.Serializable;

/**
 * The forecast answer: timezone, current conditions and the hourly and daily lists. Times are in
 * epoch seconds; updatedTime is set by the app in milliseconds.
 */
public class WeatherEntity implements Serializable {
    private String timezone;
    private Currently currently;
    private Hourly hourly;
    private Daily daily;
    private String addressFormatted;
    private long updatedTime;

    public String getTimezone() {
        return timezone;
    }

    public Currently getCurrently() {
        return currently;
    }

    public Hourly getHourly() {
        return hourly;
    }

    public Daily getDaily() {
        return daily;
    }

    public String getAddressFormatted() {
        return addressFormatted;
    }

    public void setAddressFormatted(String addressFormatted) {
        this.addressFormatted = addressFormatted;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    public void setUpdatedTime(long updatedTime) {
        this.updatedTime = updatedTime;
    }
}
