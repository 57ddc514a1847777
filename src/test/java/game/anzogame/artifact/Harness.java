package game.anzogame.artifact;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cardserver.CardServer;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Brings up the card server stand-in once per JVM, and runs Robolectric's paused main looper while
 * the app's background work (HTTP calls, Glide) goes on.
 */
public final class Harness {

    private Harness() {
    }

    private static HttpServer server;
    private static int port;

    /**
     * Starts the server and points the app at it, unless it runs already. The app builds its
     * Retrofit once, so a restarted server takes the port it had.
     */
    public static synchronized void startServer(int wanted) throws Exception {
        if (server == null) {
            server = CardServer.start(new File("stubs"), port != 0 ? port : wanted);
            port = server.getAddress().getPort();
            System.setProperty("artifact.server", "http://127.0.0.1:" + port + "/");
        }
    }

    /** Stops the server, so that the app's calls fail until startServer runs again. */
    public static synchronized void stopServer() {
        server.stop(0);
        server = null;
    }

    /**
     * Runs the main looper, its clock kept in step with real time so that delayed posts come due,
     * until the condition holds; fails after 15 seconds.
     */
    public static void until(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The texts of the shown TextViews under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.isShown()) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return texts;
    }
}
