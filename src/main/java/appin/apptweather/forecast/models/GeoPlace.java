package appin.apptweather.forecast.models;

import java.io.Serializable;

/**
 * Serializable place record; the address names default to empty strings, and latitude and
 * longitude are kept as strings defaulting to "0".
 */
public class GeoPlace implements Serializable {
	public String full_address_name = "";
	public String short_address_name = "";
	public String latitude = "0";
	public String longitude = "0";
	
	public GeoPlace(){
		
	}
}
