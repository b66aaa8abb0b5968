package appin.apptweather.forecast.models.CurrentLocation;

import java.util.ArrayList;

/**
 * Holds one address component: a long and a short name plus a list of type strings, all empty
 * rather than null by default.
 */
public class Components {
    public String long_name = "";
    public String short_name = "";
    public ArrayList<String> types = new ArrayList<>();

    public Components() {

    }
}
