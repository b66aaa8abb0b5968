/*
 * Holds one reverse-geocoding result: the whole display address plus the list of its component
 * parts.
 */
package appin.apptweather.forecast.models.CurrentLocation;

import java.util.ArrayList;

/**
 * One reverse-geocoding result.
 */
public class AddressLocation {
    private String formatted_address;
    public ArrayList<Components> address_components = new ArrayList<>();

    public String getFormatted_address() {
        return formatted_address;
    }
}
