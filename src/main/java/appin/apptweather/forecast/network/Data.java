package appin.apptweather.forecast.network;

/**
 * One form field of a POST request.
 */
public class Data {
    private String key;
    private Object value;

    public Data(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }
}
