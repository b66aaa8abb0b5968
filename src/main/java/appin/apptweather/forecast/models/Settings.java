package appin.apptweather.forecast.models;

import java.io.Serializable;

/**
 * Serializable set of six boolean flags, each false until assigned, with no behavior of its own.
 */
public class Settings implements Serializable {

    public boolean isNotifi, isNotifiSecond, isTemperature, isLockScreen, isDistance, isTimeFormat;

}
