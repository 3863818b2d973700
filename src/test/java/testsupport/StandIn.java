/*
 * A JUnit rule that gives each test its own tracking server, points ApiProvider at it and prepares
 * the device side before the test, then stops the server and clears Firebase after it. Tests share
 * it through its public server and prefs fields and use its static helpers to drive lists and to
 * wait for asynchronous app work by idling the main looper.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import app.remote.api.ApiProvider;
import webservice.TrackingServer;

/**
 * For each test: the web-service stand-in with stubs/data.json and ApiProvider pointed at it, and
 * the device's part (Google Maps installed, the manifest's Firebase provider started as Android
 * starts it). Also waits for callbacks on the main looper.
 */
public final class StandIn extends ExternalResource {
    /**
     * Created in before(); tests stop it themselves to simulate an offline device, and after()
     * calls stop on it as well.
     */
    public TrackingServer server;
    /**
     * Built at construction from the application Robolectric creates for the test, so test field
     * initializers can read it before before() runs.
     */
    public final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Override
    protected void before() throws IOException {
        // Port 0 is passed in and the base URL is built from getPort() after start, so it uses
        // whatever port the server reports.
        server = new TrackingServer(0, "stubs/data.json");
        server.start();
        ApiProvider.setBaseUrl("http://127.0.0.1:" + server.getPort() + "/");
        // A PackageInfo for the Google Maps package is installed into the shadow package manager
        // so code that looks for that app finds it.
        PackageInfo maps = new PackageInfo();
        maps.packageName = "com.google.android.apps.maps";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(maps);
        // Starts Firebase's init provider under the authority the manifest gives it.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.belranix.appvectorgps.firebaseinitprovider");
    }

    @Override
    protected void after() {
        server.stop();
        // Clearing FirebaseApp instances lets the next test's provider set up its default app from
        // scratch.
        FirebaseApp.clearInstancesForTest();
    }

    /** The session that an accepted login of demo / ana saves. */
    public void logIn() {
        prefs.edit().putBoolean("KEY_CURRENT_LOGIN", true).putString("KEY_CURRENT_ACCOUNT", "demo")
                .putString("KEY_CURRENT_USER", "ana").putString("KEY_CURRENT_PASSWORD", "ana123").apply();
    }

    /** What a pull on the list does once the spinner is let go: the layout's refresh listener runs. */
    public static void pullToRefresh(SwipeRefreshLayout layout) {
        // setRefreshing(true) only shows the spinner and does not notify the listener, so
        // onRefresh is called directly; the private field name mListener ties this to
        // SwipeRefreshLayout's internals.
        layout.setRefreshing(true);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(layout, "mListener").onRefresh();
    }

    /** The row at a position, once the list is laid out on a phone-sized screen. */
    public static View row(RecyclerView list, int position) {
        // Exact 800 by 1600 pixel specs give the list a fixed size; a row beyond what fits is not
        // bound, findViewHolderForAdapterPosition then returns null, and the itemView read throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 1600);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void await(BooleanSupplier condition) {
        // The deadline is wall-clock time, not looper time: up to 10,000 ms of polling, each pass
        // running due main-looper tasks, then sleeping 10 ms so background threads can deliver.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for the app");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure.
                throw new AssertionError(e);
            }
        }
    }
}
