/*
 * Walks the first-run path, Activity_Setting then MainActivity, with native graphics on a fixed
 * 360×640 dp xhdpi screen, printing each screen's texts and writing a PNG of it. Nothing is
 * asserted: a forecast that does not arrive only prints a note, so the output is for reading
 * rather than for pass or fail.
 */
package appin.apptweather.forecast;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import appin.apptweather.forecast.activities.Activity_Setting;

import funapps.weather.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start: the app from its launcher through Done to the home screen, against the stub
 * server, printing each screen's texts and writing a screenshot of it to screenshots/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTour {

    @Test
    public void launcherThroughDoneToHome() throws IOException {
        TestSupport.context();
        Activity_Setting setting = Robolectric.buildActivity(Activity_Setting.class).setup().get();
        show("1-first-run", setting);

        setting.findViewById(R.id.tvDone).performClick();
        TestSupport.waitFor(setting::isFinishing);
        // The activity Done started is used to build MainActivity, so the home screen gets the
        // same intent and extras.
        Intent next = shadowOf(setting).getNextStartedActivity();
        MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        if (!TestSupport.waitFor(() -> HomePagerTest.shownLoadedPage(home) != null)) {
            System.out.println("(the forecast did not arrive)");
        }
        show("2-home", home);
    }

    private static void show(String name, Activity activity) throws IOException {
        // Drawing from the decor view's root captures the whole window, not only the content
        // layout.
        View root = activity.getWindow().getDecorView().getRootView();
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ")");
        System.out.println(TestSupport.texts(root));
        // The bitmap takes the root's laid-out size; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("screenshots", name + ".png");
        // The screenshots folder is made relative to the working directory, and it does not matter
        // if it already exists.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }
}
