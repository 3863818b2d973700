package com.belranix.vyrtrack.ui.alerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belranix.appvectorgps.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.remote.api.ApiProvider;
import testsupport.StandIn;
import webservice.TrackingServer;

@RunWith(RobolectricTestRunner.class)
public class AlertActivityTest {
    private TrackingServer server;
    private final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        prefs.edit().putBoolean("KEY_CURRENT_LOGIN", true).putString("KEY_CURRENT_ACCOUNT", "demo")
                .putString("KEY_CURRENT_USER", "ana").putString("KEY_CURRENT_PASSWORD", "ana123").apply();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static AlertActivity openWithEmptyText() {
        AlertActivity activity = Robolectric.buildActivity(AlertActivity.class).setup().get();
        StandIn.await(() -> activity.findViewById(R.id.textListAlerts).getVisibility() == View.VISIBLE);
        return activity;
    }

    @Test
    public void listsTheAlertsAndRefreshesThem() {
        AlertActivity activity = Robolectric.buildActivity(AlertActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_list_alerts);
        StandIn.await(() -> list.getAdapter() != null);

        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 1600);
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Exceso de velocidad", ((TextView) first.findViewById(R.id.alert_subject)).getText().toString());
        assertEquals("Placa: ABC-123", ((TextView) first.findViewById(R.id.alert_message)).getText().toString());
        assertEquals("15/12/2026 08:12:00", ((TextView) first.findViewById(R.id.alert_timestamp)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.textListAlerts).getVisibility());

        RecyclerView.Adapter<?> before = list.getAdapter();
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeRefreshAlerts);
        StandIn.pullToRefresh(swipe);
        StandIn.await(() -> !swipe.isRefreshing() && list.getAdapter() != before);
    }

    @Test
    public void refusedRequestShowsTheEmptyText() {
        prefs.edit().putString("KEY_CURRENT_PASSWORD", "wrong").apply();

        AlertActivity activity = openWithEmptyText();

        assertEquals(View.GONE, activity.findViewById(R.id.recycler_list_alerts).getVisibility());
    }

    @Test
    public void missingBodyShowsTheEmptyTextAndSaysSo() {
        ApiProvider.setBaseUrl("http://127.0.0.1:" + server.getPort() + "/missing/");

        openWithEmptyText();

        assertEquals("No se obtuvieron datos del servidor", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedRequestShowsTheEmptyText() {
        server.stop();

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
