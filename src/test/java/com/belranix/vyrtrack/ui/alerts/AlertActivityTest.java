/*
 * Opens AlertActivity against the rule's server with a logged-in session and checks each outcome
 * of loading alerts. On success, rows are shown and reloaded on pull-to-refresh. When the request
 * is refused, returns no body or fails, the empty text is shown instead. Back must finish the
 * screen.
 */
package com.belranix.vyrtrack.ui.alerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belranix.appvectorgps.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.remote.api.ApiProvider;
import testsupport.StandIn;

@RunWith(RobolectricTestRunner.class)
public class AlertActivityTest {
    @Rule
    public final StandIn standIn = new StandIn();
    private final SharedPreferences prefs = standIn.prefs;

    @Before
    public void setUp() {
        // Runs before every test, so the alert request carries stored credentials; one test then
        // overrides the password.
        standIn.logIn();
    }

    private static AlertActivity openWithEmptyText() {
        AlertActivity activity = Robolectric.buildActivity(AlertActivity.class).setup().get();
        // Waits on the empty text, since every failure path here ends with it visible.
        StandIn.await(() -> activity.findViewById(R.id.textListAlerts).getVisibility() == View.VISIBLE);
        return activity;
    }

    @Test
    public void listsTheAlertsAndRefreshesThem() {
        AlertActivity activity = Robolectric.buildActivity(AlertActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_list_alerts);
        // The awaited adapter marks the first load as finished before any row is read.
        StandIn.await(() -> list.getAdapter() != null);

        View first = StandIn.row(list, 0);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Exceso de velocidad", ((TextView) first.findViewById(R.id.alert_subject)).getText().toString());
        assertEquals("Placa: ABC-123", ((TextView) first.findViewById(R.id.alert_message)).getText().toString());
        // The timestamp is expected day first, followed by a 24-hour time.
        assertEquals("15/12/2026 08:12:00", ((TextView) first.findViewById(R.id.alert_timestamp)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.textListAlerts).getVisibility());

        RecyclerView.Adapter<?> before = list.getAdapter();
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeRefreshAlerts);
        StandIn.pullToRefresh(swipe);
        // Comparing to the saved adapter proves the refresh swapped in a new adapter instead of
        // keeping the first one.
        StandIn.await(() -> !swipe.isRefreshing() && list.getAdapter() != before);
    }

    @Test
    public void refusedRequestShowsTheEmptyText() {
        // The server refuses this password, which takes the refused branch rather than a transport
        // failure.
        prefs.edit().putString("KEY_CURRENT_PASSWORD", "wrong").apply();

        AlertActivity activity = openWithEmptyText();

        assertEquals(View.GONE, activity.findViewById(R.id.recycler_list_alerts).getVisibility());
    }

    @Test
    public void missingBodyShowsTheEmptyTextAndSaysSo() {
        // Changing baseUrl drops ApiProvider's cached client, so this activity's request goes
        // under the /missing/ path.
        ApiProvider.setBaseUrl("http://127.0.0.1:" + standIn.server.getPort() + "/missing/");

        openWithEmptyText();

        assertEquals("No se obtuvieron datos del servidor", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedRequestShowsTheEmptyText() {
        // With the server stopped, the request fails outright, and the swipe indicator must then
        // be off.
        standIn.server.stop();

        AlertActivity activity = openWithEmptyText();

        assertTrue(!((SwipeRefreshLayout) activity.findViewById(R.id.swipeRefreshAlerts)).isRefreshing());
    }

    @Test
    public void backClosesTheScreen() {
        AlertActivity activity = Robolectric.buildActivity(AlertActivity.class).setup().get();

        activity.onBackPressed();

        assertTrue(activity.isFinishing());
    }
}
