/*
 * Pins down behaviour of Utils and GetWeatherDataHelper that the home pager depends on. The first
 * test round-trips text through the app's Base64 helpers and the StubServer's encode and decode.
 * The second records each callback of one helper into a list and checks which calls are refused at
 * once with an error and which reach the server. The third checks unit conversions and compass
 * names.
 */
package appin.apptweather.forecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import appin.apptweather.forecast.network.GetWeatherDataHelper;
import appin.apptweather.forecast.network.RequestCallback;
import appin.apptweather.forecast.network.TaskType;
import appin.apptweather.forecast.utils.Utils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The rules the home pager rests on: the proxy's wire format, the request windows, units and wind. */
@RunWith(RobolectricTestRunner.class)
public class WeatherRulesTest {

    @Test
    public void wireFormatIsReadTheSameWayOnBothSides() throws Exception {
        // Mixes non-ASCII letters with characters that URL encoding must escape (&, %, +, =,
        // quotes), so a slip in either the character set or the escaping breaks equality.
        String text = "Hà Nội & São Paulo: 5% + 3 = \"ok\"";
        // the app's request, URL-encoded into param=, as the server reads it
        assertEquals(text, StubServer.decode(URLDecoder.decode(Utils.encodeBase64(text), "UTF-8")));
        // the server's answer as the app reads it
        assertEquals(text, Utils.decodeBase64(StubServer.encode(text)));
        // a body too short for the three paddings reads as nothing
        assertNull(Utils.decodeBase64("not padded"));
        assertNull(Utils.decodeBase64(""));
    }

    @Test
    public void requestsWaitOutTheirWindowsAndNeverOverlap() {
        TestSupport.context();
        final List<String> answers = new ArrayList<>();
        GetWeatherDataHelper helper = new GetWeatherDataHelper(new RequestCallback() {
            public void onSuccess(TaskType taskType, String response) {
                // Success is split into readable and unreadable answers, so a body that
                // parseJsonData rejects still shows up in the record.
                answers.add(Utils.parseJsonData(response) != null ? "forecast" : "unreadable");
            }

            public void onFailure(TaskType taskType, int errorCode, String error) {
                answers.add("failure " + errorCode);
            }

            public void onError(TaskType taskType, int errorCode, String error) {
                answers.add("error " + errorCode);
            }

            public void onProgress(TaskType taskType, long uploaded, int percent) {
            }
        });
        long now = System.currentTimeMillis();

        // A last fetch 4 minutes ago for getWeatherData, and 29 minutes ago for the outside
        // variant, are both expected to be refused synchronously with -101. Below, 6 and 31
        // minutes go through, so the two windows lie between those bounds.
        helper.getWeatherData(48.85, 2.35, now - 4 * 60 * 1000);
        helper.getWeatherDataOutsideApplication(48.85, 2.35, now - 29 * 60 * 1000);
        assertEquals("[error -101, error -101]", answers.toString());

        helper.getWeatherDataOutsideApplication(48.85, 2.35, now - 31 * 60 * 1000);
        // A last-fetch time of 0 lies far outside any window, so only the 31-minute request still
        // in flight can make this call be refused at once.
        helper.getWeatherData(48.85, 2.35, 0);
        assertEquals("error -101", answers.get(2));
        // Waits for the one outstanding request, whose answer must be a parsed forecast.
        assertTrue(TestSupport.waitFor(() -> answers.size() == 4));
        assertEquals("forecast", answers.get(3));

        // still flagged as requesting until the caller clears it
        helper.getWeatherData(48.85, 2.35, now - 6 * 60 * 1000);
        assertEquals("error -101", answers.get(4));
        helper.setRequesting(false);
        helper.getWeatherData(48.85, 2.35, now - 6 * 60 * 1000);
        assertTrue(TestSupport.waitFor(() -> answers.size() == 6));
        assertEquals("forecast", answers.get(5));
    }

    @Test
    public void unitsAndWindDirections() {
        Context context = TestSupport.context();
        // Worked values: (212 − 32) × 5/9 = 100; 10 mi × 1.609 ≈ 16.09 km; 1 in = 25.4 mm.
        assertEquals(100, Utils.convertFtoC(212), 1e-9);
        assertEquals(16.09, Utils.convertMitoKm(10), 0.01);
        assertEquals(25.40, Utils.convertInToMillimet(1), 0.01);

        // The pairs agree with sixteen 22.5° sectors around the compass: 350 lies in North's
        // 348.75–11.25, 340 in north-northwest's 326.25–348.75, and 30 in north-northeast's
        // 11.25–33.75.
        assertEquals("North", Utils.windDirectionFromDegress(350, context));
        assertEquals("North-northeast", Utils.windDirectionFromDegress(30, context));
        assertEquals("South", Utils.windDirectionFromDegress(180, context));
        assertEquals("North-northwest", Utils.windDirectionFromDegress(340, context));
    }
}
