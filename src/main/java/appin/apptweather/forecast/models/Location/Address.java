package appin.apptweather.forecast.models.Location;

import java.io.Serializable;

/**
 * Serializable address record with public city and country strings and a private id, geometry,
 * formatted address and isAdView flag reached through getters and setters. The two-argument
 * constructor fills only the formatted address and the flag. It leaves id at 0 and geometry null,
 * while the no-argument constructor also leaves formatted_address null.
 */
public class Address implements Serializable {

    public String city = "";
    public String country = "";
    private int id;
    /**
     * Defaults to false; only the two-argument constructor or setAdView turns it on.
     */
    private boolean isAdView = false;
    private Geometry geometry;
    private String formatted_address;

    public Address() {

    }

    public Address(String formatted_address, boolean isAds) {
        this.formatted_address = formatted_address;
        this.isAdView = isAds;
    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isAdView() {
        return isAdView;
    }

    public void setAdView(boolean adView) {
        isAdView = adView;
    }

    public String
    getFormatted_address() {
        return formatted_address;
    }

    public void setFormatted_address(String formatted_address) {
        this.formatted_address = formatted_address;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public void setGeometry(Geometry geometry) {
        this.geometry = geometry;
    }
}
