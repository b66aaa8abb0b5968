/*
 * Tests open NewsActivity from the drawer and check the list built from the news source named by
 * the "weather.news" system property. loaded waits until the adapter is set and the latest dialog
 * has closed, so counts are read only after the fetch is over. A second test points the property
 * at a missing path and at a local HttpServer whose body has a non-ok status, expects an empty
 * list each time, and restores the property in finally.
 */
package appin.apptweather.forecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import appin.apptweather.forecast.activities.Activity_NewsPage;
import appin.apptweather.forecast.activities.NewsActivity;

import com.sun.net.httpserver.HttpServer;

import funapps.weather.R;

import java.net.InetSocketAddress;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The drawer's News lists the news server's articles; a tap opens one. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    /** The list once the fetch is over and its loader gone. */
    private static ListView loaded(NewsActivity news) {
        ListView list = news.findViewById(R.id.lv);
        // ShadowDialog.getLatestDialog must be non-null here, so this helper depends on the
        // activity having shown its loading dialog.
        assertTrue(TestSupport.waitFor(() -> list.getAdapter() != null && !ShadowDialog.getLatestDialog().isShowing()));
        return list;
    }

    @Test
    public void newsListsTheArticlesAndATapOpensOne() {
        TestSupport.firstRunDone(false, false);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        DrawerTest.tap(R.id.llNews);
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();

        ListView list = loaded(news);
        // The source serves seven articles, and all of them must become rows.
        assertEquals(7, list.getAdapter().getCount());
        assertTrue(TestSupport.texts(list.getAdapter().getView(0, null, list)).startsWith("Heatwave expected to peak this weekend | "));
        View row = list.getAdapter().getView(1, null, list);
        // A row's texts run title, published time, then description.
        assertTrue(TestSupport.texts(row).startsWith("Why morning fog lingers in river valleys | 2024-10-03T06:15:00Z | Cool, calm nights"));
        ImageView picture = row.findViewById(R.id.img_news);
        // Picasso hands its results over in batches after 200 ms of the (paused) clock
        assertTrue(TestSupport.waitFor(() -> {
            // Each poll advances the paused clock by 250 ms, past the 200 ms batching, so the
            // image can arrive.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return picture.getDrawable() != null;
        }));

        row.performClick();
        Intent article = shadowOf(news).getNextStartedActivity();
        Activity_NewsPage page = Robolectric.buildActivity(Activity_NewsPage.class, article).setup().get();
        WebView web = page.findViewById(R.id.newswebview);
        // The row at index 1 opens its article's URL, source plus "/article/2", in the WebView.
        assertEquals(System.getProperty("weather.news") + "/article/2", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void anErrorOrAStatusOtherThanOkLeavesAnEmptyList() throws Exception {
        String source = System.getProperty("weather.news");
        // Port 0 lets the system choose a free port, which is read back when the property is set.
        HttpServer notOk = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        notOk.createContext("/", ex -> {
            // Single quotes are swapped for double quotes to form the JSON; the body holds one
            // valid article but status "error", so a non-empty list would mean the status was
            // ignored.
            byte[] body = ("{'status':'error','articles':[{'author':'a','title':'t','description':'d','url':'u',"
                    + "'urlToImage':'i','publishedAt':'p'}]}").replace('\'', '"').getBytes("UTF-8");
            // HTTP 200 leaves the status field as the only sign of failure.
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        notOk.start();
        try {
            // A path that does not exist on the real source covers the error case.
            System.setProperty("weather.news", source + "/missing");
            TestSupport.context();
            assertEquals(0, loaded(Robolectric.buildActivity(NewsActivity.class).setup().get()).getAdapter().getCount());
            System.setProperty("weather.news", "http://127.0.0.1:" + notOk.getAddress().getPort() + "/news");
            assertEquals(0, loaded(Robolectric.buildActivity(NewsActivity.class).setup().get()).getAdapter().getCount());
        } finally {
            // Restored here so that other tests see the original source even if an assertion
            // failed.
            System.setProperty("weather.news", source);
            notOk.stop(0);
        }
    }
}
