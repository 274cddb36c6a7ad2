package in.elmeno.pointo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import in.elmeno.pointo.activity.BrowserActivity;
import in.elmeno.pointo.tabs.PageStack;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.PointoServer;

/** Does the host's part in tests: starts activities as Android does, and the app's server. */
final class Host {
    private static HttpServer server;
    private static int port;

    private Host() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return app().getSharedPreferences("myPref", 0);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void setSimCountry(String iso) {
        shadowOf(app().getSystemService(TelephonyManager.class)).setSimCountryIso(iso);
    }

    /** The launcher activity as the manifest starts it, with no tabs left from another test. */
    static BrowserActivity launch() {
        PageStack.clearAll();
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
    }

    static <T extends Activity> ActivityController<T> start(Class<T> activity) {
        return Robolectric.buildActivity(activity, new Intent(app(), activity)).setup();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, as answers from the server arrive. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
            idle();
            Thread.sleep(10);
        }
    }

    /** Starts the server stand-in on 127.0.0.1, on the port it had if it ran before, and points the app's API at it. */
    static synchronized void startServer() throws IOException {
        if (server == null) {
            server = PointoServer.start(port);
            port = server.getAddress().getPort();
            System.setProperty("pointo.api.base", "http://127.0.0.1:" + port + "/");
        }
    }

    static synchronized void stopServer() {
        server.stop(0);
        server = null;
    }
}
