/*
 * Gathers the helpers the Robolectric tests share. context() starts the StubServer before it
 * returns the application, and every helper here that saves settings or addresses goes through
 * context(), so the server is always up before the app reads data. waitFor polls a condition while
 * draining the main looper. behindProxy routes the JVM's plain HTTP through a local proxy that
 * gives one fixed answer, for the length of one step. texts flattens a view tree into one " |
 * "-separated string that tests match with regexes.
 */
package appin.apptweather.forecast;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import appin.apptweather.forecast.database.PreferenceHelper;
import appin.apptweather.forecast.database.Preference;
import appin.apptweather.forecast.models.Location.Address;
import appin.apptweather.forecast.models.Location.Geometry;
import appin.apptweather.forecast.models.Location.Location;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** What the tests share: the stub server, a bounded wait on the main looper, saved settings. */
public final class TestSupport {
    private TestSupport() {
    }

    public static Context context() {
        StubServer.ensureStarted();
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds; false after 20 s. */
    public static boolean waitFor(BooleanSupplier condition) {
        // The budget is 20000 ms; with 20 ms sleeps between tries, the condition is checked
        // roughly a thousand times.
        long deadline = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < deadline) {
            // Runs the tasks already queued on the main looper, so work the app posted there, such
            // as callbacks or fragment changes, has happened before the condition is read.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Keeps the interrupt visible to the caller and treats it like a timeout.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        // Makes one last check after the deadline, without idling again, so a condition that
        // turned true during the final sleep still passes.
        return condition.getAsBoolean();
    }

    /**
     * Runs the step with every HTTP request sent through a proxy on this machine that answers each
     * one with 200 and the body; with a null body the proxy is a dead port.
     */
    public static void behindProxy(String body, Runnable step) throws IOException {
        HttpServer proxy = null;
        String port = "1";
        if (body != null) {
            // Port 0 lets the system pick a free port, which is read back below; a backlog of 0
            // means the system default.
            proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            // The root context matches every path, so whatever URL the app asks for, it gets the
            // same body.
            proxy.createContext("/", ex -> {
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                ex.sendResponseHeaders(200, bytes.length);
                ex.getResponseBody().write(bytes);
                ex.close();
            });
            proxy.start();
            port = String.valueOf(proxy.getAddress().getPort());
        }
        // Clearing http.nonProxyHosts removes the JVM's default bypass for localhost, so even
        // requests to this machine go through the proxy. Only http.* keys are set, so HTTPS
        // traffic is not routed.
        String[] settings = {"http.proxyHost", "127.0.0.1", "http.proxyPort", port, "http.nonProxyHosts", ""};
        for (int i = 0; i < settings.length; i += 2) {
            System.setProperty(settings[i], settings[i + 1]);
        }
        try {
            step.run();
        } finally {
            // Runs even when the step throws. The keys are removed rather than restored, so any
            // value set before the call is lost.
            for (int i = 0; i < settings.length; i += 2) {
                System.clearProperty(settings[i]);
            }
            if (proxy != null) {
                proxy.stop(0);
            }
        }
    }

    /** The settings the first-run screen leaves: remembered, all units as given, current location as given. */
    public static void firstRunDone(boolean fahrenheit, boolean currentLocation) {
        Context c = context();
        PreferenceHelper.saveStringSPR("KEY_REMEMBER", "true", c);
        // "" + fahrenheit stores "true" or "false" as text; the current-location flag is the only
        // value here saved as a boolean.
        PreferenceHelper.saveStringSPR("KEY_TEMPERATURE", "" + fahrenheit, c);
        PreferenceHelper.saveStringSPR("KEY_DISTANCE", "false", c);
        PreferenceHelper.saveStringSPR("KEY_TIME_FORMAT", "false", c);
        PreferenceHelper.saveStringSPR("KEY_NOTIFICATION", "false", c);
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", currentLocation, c);
    }

    public static Address address(String name, double lat, double lng) {
        Address address = new Address();
        address.setFormatted_address(name);
        address.setGeometry(new Geometry(new Location(lat, lng)));
        return address;
    }

    /**
     * Unlike address, this also stores the address in the app's saved list through
     * Preference.addDataBase.
     */
    public static Address saveAddress(String name, double lat, double lng) {
        Address address = address(name, lat, lng);
        Preference.addDataBase(context(), address);
        return address;
    }

    /** The texts of the shown TextViews under a view, in layout order. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A hidden or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out. Each kept text is followed by " | ", so the result ends with
        // that separator, for example "Paris | 12°C | ".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append(" | ");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
