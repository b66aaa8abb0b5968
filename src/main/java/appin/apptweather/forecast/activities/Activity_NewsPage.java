/*
 * Shows one news article in a WebView, loading the page whose address arrives as the "url" string
 * extra that CustomAdapter attaches when a news row is tapped.
 */
package appin.apptweather.forecast.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.webkit.WebView;

import funapps.weather.R;

public class Activity_NewsPage extends Activity {

    WebView mWebview;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_news);
        mWebview = findViewById(R.id.newswebview);

        Log.e("Url: ", "Hello");

        Bundle bundle = getIntent().getExtras();
        // With no extras the view stays blank, because nothing is loaded.
        if (bundle != null) {
            String url = (String) bundle.get("url");
            Log.e("Url: ", url);
            mWebview.loadUrl(url);
        }

    }
}
