/*
 * Carries the text SimpleArcDialog shows beside its spinner, fixed as the loading message.
 */
package funapps.weather.fbads;

import android.content.Context;

/**
 * What the loading dialog shows.
 */
public class ArcConfiguration {
    private String text;

    public ArcConfiguration(Context context) {
        this.text = "Loading...";
    }

    public String getText() {
        return text;
    }
}
