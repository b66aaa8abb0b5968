package appin.apptweather.forecast.models.CurrentLocation;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable wrapper for a list of AddressLocation results; the list is null until setResults is
 * called, so getResults can return null.
 */
public class CurrentLocation implements Serializable {
    ArrayList<AddressLocation> results;

    public ArrayList<AddressLocation> getResults() {
        return results;
    }

    public void setResults(ArrayList<AddressLocation> results) {
        this.results = results;
    }
}
