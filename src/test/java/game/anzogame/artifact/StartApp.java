/*
 * main starts the server through Harness, then hands the nested Screen class to JUnitCore, so that
 * RobolectricTestRunner builds the Android environment. The result becomes the process exit code.
 * Screen launches the activity, lets the looper and image loading run, and draws the decor view
 * twice into one bitmap.
 */
package game.anzogame.artifact;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.anzogame.support.lib.pullToRefresh.PullToRefreshGridView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/**
 * The start: brings up the card server stand-in, launches the app's launcher activity under
 * Robolectric as Android would, waits for the first page, prints the texts the screen shows and
 * writes a picture of the screen to target/screen.png. Optional argument: the server's port.
 */
public class StartApp {

    public static void main(String[] args) throws Exception {
        // Set before JUnitCore creates the Robolectric runner, so the setting is in place for the
        // run below.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // Without an argument, 0 goes to startServer as the wanted port.
        Harness.startServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("card server: " + System.getProperty("artifact.server"));
        Result result = JUnitCore.runClasses(Screen.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Exits with 1 if any failure was printed above, else 0. Exiting also ends the process
        // while the server is still running.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * 360 by 640 dp at xhdpi, twice the baseline density, gives a 720 by 1280 px window and
     * picture.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public static class Screen {

        @Test
        public void launch() throws Exception {
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager()
                    .queryIntentActivities(intent, 0);
            // The first activity that answers MAIN with LAUNCHER in the app's own package is
            // taken; an empty result would make get(0) throw.
            Class<? extends Activity> launcher = Class.forName(launchers.get(0).activityInfo.name)
                    .asSubclass(Activity.class);
            final Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
            final View root = activity.getWindow().getDecorView();
            final PullToRefreshGridView grid = (PullToRefreshGridView) activity.findViewById(R.id.gridView);
            // A non-empty grid adapter means the first page has arrived.
            Harness.until("the first page", () -> grid.getRefreshableView().getCount() > 0);
            // Lets Glide fetch and show the card images before the picture is taken.
            long end = System.currentTimeMillis() + 2000;
            while (System.currentTimeMillis() < end) {
                // A condition that already holds makes until idle the looper for 20 ms once and
                // return, so this loop turns the looper for about two seconds of real time.
                Harness.until("a looper turn", () -> true);
                Thread.sleep(50);
            }
            System.out.println("== " + activity.getClass().getSimpleName() + " ==");
            for (String text : Harness.texts(root)) {
                System.out.println(text);
            }
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            // The images fade in from their placeholders from the first time they are drawn.
            root.draw(new Canvas(bitmap));
            // Advancing the looper clock 500 ms moves the fade on, so the second draw covers the
            // first with the images further faded in.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            root.draw(new Canvas(bitmap));
            // The target directory must already exist, or opening the file throws.
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen written to target/screen.png");
        }
    }
}
