/*
 * Wraps the day-by-day forecast list, which starts as an empty list instead of null.
 */
package appin.apptweather.forecast.models.Weather;

import java.io.Serializable;
import java.util.ArrayList;

public class Daily implements Serializable {
    private ArrayList<DataDay> data = new ArrayList<>();

    public ArrayList<DataDay> getData() {
        return data;
    }
}
