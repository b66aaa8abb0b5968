package appin.apptweather.forecast.models.Location;

import java.util.ArrayList;

/**
 * A geocoding answer: the matching places.
 */
public class ResultSearch {
    private ArrayList<Address> results = new ArrayList<>();

    public ArrayList<Address> getResults() {
        return results;
    }
}
