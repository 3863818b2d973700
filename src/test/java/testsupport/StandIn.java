package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.provider.FirebaseInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import app.remote.api.ApiProvider;
import webservice.TrackingServer;

/** Starts the web-service stand-in for a test and waits for callbacks on the main looper. */
public final class StandIn {
    private StandIn() {
    }

    /**
     * The stand-in with stubs/data.json and ApiProvider pointed at it; the device's part: Google
     * Maps installed and the manifest's Firebase provider started, as Android starts it.
     */
    public static TrackingServer start() throws IOException {
        TrackingServer server = new TrackingServer(0, "stubs/data.json");
        server.start();
        ApiProvider.setBaseUrl("http://127.0.0.1:" + server.getPort() + "/");
        PackageInfo maps = new PackageInfo();
        maps.packageName = "com.google.android.apps.maps";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(maps);
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.belranix.appvectorgps.firebaseinitprovider");
        return server;
    }

    /** What a pull on the list does once the spinner is let go: the layout's refresh listener runs. */
    public static void pullToRefresh(SwipeRefreshLayout layout) {
        layout.setRefreshing(true);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(layout, "mListener").onRefresh();
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void await(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for the app");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
