/*
 * Wraps the hour-by-hour forecast list, which starts as an empty list instead of null.
 */
package appin.apptweather.forecast.models.Weather;

import java.io.Serializable;
import java.util.ArrayList;

public class Hourly implements Serializable {
    private ArrayList<DataHour> data = new ArrayList<>();

    public ArrayList<DataHour> getData() {
        return data;
    }
}
