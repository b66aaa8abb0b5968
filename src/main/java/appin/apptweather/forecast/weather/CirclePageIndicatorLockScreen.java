package appin.apptweather.forecast.weather;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The lock screen's page dots; the same drawing as the home indicator.
 */
public class CirclePageIndicatorLockScreen extends CirclePageIndicator {

    public CirclePageIndicatorLockScreen(Context context) {
        super(context);
    }

    public CirclePageIndicatorLockScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
