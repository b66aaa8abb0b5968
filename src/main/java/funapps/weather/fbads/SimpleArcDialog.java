/*
 * Builds a loading dialog in code: a LinearLayout, horizontal by default and centred vertically,
 * holding a ProgressBar and then a TextView.
 */
package funapps.weather.fbads;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The loading dialog shown while an interstitial is asked for: a spinner and a text.
 */
public class SimpleArcDialog extends Dialog {
    private final TextView textView;

    public SimpleArcDialog(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.addView(new ProgressBar(context));
        textView = new TextView(context);
        layout.addView(textView);
        setContentView(layout);
    }

    /**
     * The text view stays empty until this copies the configuration's text into it.
     */
    public void setConfiguration(ArcConfiguration configuration) {
        textView.setText(configuration.getText());
    }
}
