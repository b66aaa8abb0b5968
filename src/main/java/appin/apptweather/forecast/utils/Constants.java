/*
 * Shared string keys built from PACKAGE_NAME, a coordinate format pattern, and two distinct result
 * codes.
 */
package appin.apptweather.forecast.utils;

public interface Constants {

    String PACKAGE_NAME = "funapps.weather";

    /**
     * As a DecimalFormat pattern it keeps at most four fractional digits, so 12.345678 formats as
     * 12.3457.
     */
    String DECIMAL_FORMAT_LAT_LNG = "#.####";

    String RECEIVER = PACKAGE_NAME + ".RECEIVER";

    String RESULT_DATA_KEY = PACKAGE_NAME + ".RESULT_DATA_KEY";

    String LOCATION_DATA_EXTRA = PACKAGE_NAME + ".LOCATION_DATA_EXTRA";

    public static final int SUCCESS_RESULT = 0;

    public static final int FAILURE_RESULT = 1;

}
