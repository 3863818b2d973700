package com.belranix.vyrtrack.ui.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belranix.appvectorgps.R;
import com.belranix.vyrtrack.ui.login.LoginActivity;
import com.belranix.vyrtrack.ui.maps.MapsActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.adapters.PanelAdapter;
import app.remote.api.ApiProvider;
import testsupport.StandIn;

@RunWith(RobolectricTestRunner.class)
public class PanelActivityTest {
    @Rule
    public final StandIn standIn = new StandIn();
    /**
     * Relies on standIn being initialized first, as field initializers run in order.
     */
    private final SharedPreferences prefs = standIn.prefs;

    @Before
    public void setUp() {
        standIn.logIn();
    }

    private static PanelActivity open(Intent intent) {
        PanelActivity activity = Robolectric.buildActivity(PanelActivity.class, intent).setup().get();
        // The adapter stays null when the request fails, so waiting for it marks a successful
        // first load.
        StandIn.await(() -> activity.recyclerViewAdapter != null);
        return activity;
    }

    private static View row(PanelActivity activity, int position) {
        // Lays out the panel list at phone size so the row's view holder exists.
        return StandIn.row(activity.findViewById(R.id.recycler_list_panel), position);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void listsEveryUnitsLastReport() {
        PanelActivity activity = open(new Intent());

        // Three units are listed; the first row shows plate, address, date with state, and speed
        // in km/h, and the empty-list text stays gone.
        assertEquals(3, activity.recyclerViewAdapter.getItemCount());
        View first = row(activity, 0);
        assertEquals("ABC-123", text(first, R.id.panel_placa));
        assertEquals("Av. Arequipa 200, Lima", text(first, R.id.panel_direccion));
        assertEquals("Fecha: 15/12/2026 08:15:00 - Estado: En movimiento", text(first, R.id.panel_estados));
        assertEquals("Velocidad: 38.0 km/h", text(first, R.id.panel_estados2));
        assertEquals(View.GONE, activity.findViewById(R.id.textListPanel).getVisibility());
    }

    @Test
    public void searchFiltersAndPullRefreshesTheList() {
        PanelActivity activity = open(new Intent());

        ((SearchView) activity.findViewById(R.id.searchPanelVehicles)).setQuery("mot", false);
        StandIn.await(() -> activity.recyclerViewAdapter.getItemCount() == 1);
        assertEquals("MOT-456", text(row(activity, 0), R.id.panel_placa));

        // After a pull, a new adapter replaces the filtered one and lists all three units again,
        // so here, unlike the map's vehicle tab, the query does not carry over.
        PanelAdapter before = activity.recyclerViewAdapter;
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeRefreshPanel);
        StandIn.pullToRefresh(swipe);
        StandIn.await(() -> !swipe.isRefreshing() && activity.recyclerViewAdapter != before);
        assertEquals(3, activity.recyclerViewAdapter.getItemCount());
    }

    @Test
    public void tappedCardOpensTheMapOnThatUnit() {
        PanelActivity activity = open(new Intent());

        // Tapping the second row starts MapsActivity with that unit as a JSON item extra holding
        // its id and description.
        row(activity, 1).performClick();

        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("{\"id\": \"V2\", \"desc\": \"XYZ-789\"}", map.getStringExtra("item"));
    }

    @Test
    public void menuOpensTheMapInVehicleOrFleetMode() {
        PanelActivity activity = open(new Intent());

        // Fleet mode passes startMap fleet and finishes the panel; the vehicle item passes
        // vehicle.
        shadowOf(activity).clickMenuItem(R.id.action_menu_map_fleet);

        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("fleet", map.getStringExtra("startMap"));
        assertTrue(activity.isFinishing());
        shadowOf(activity).clickMenuItem(R.id.action_menu_map_vehicle);
        assertEquals("vehicle", shadowOf(activity).getNextStartedActivity().getStringExtra("startMap"));
    }

    @Test
    public void logoutClearsTheSessionAndDeletesTheToken() throws Exception {
        // The server gets a token for the session and the preferences keep it, so logout has one
        // to delete.
        ApiProvider.get().manageToken("save", "demo", "ana", "token-1").execute();
        prefs.edit().putString("KEY_SAVED_TOKEN", "token-1").apply();
        PanelActivity activity = open(new Intent());

        shadowOf(activity).clickMenuItem(R.id.action_menu_desconectar);
        // Idling first shows the confirmation dialog before its positive button is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        StandIn.await(() -> standIn.server.tokens("demo", "ana").isEmpty());
        assertFalse(prefs.contains("KEY_CURRENT_LOGIN"));
        assertFalse(prefs.contains("KEY_SAVED_TOKEN"));
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homeClosesThePanelOpenedFromTheMap() {
        // haveMenu true marks a panel opened from the map; home then finishes it.
        PanelActivity activity = open(new Intent().putExtra("haveMenu", true));

        shadowOf(activity).clickMenuItem(android.R.id.home);

        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusedMissingOrFailedRequestShowsTheErrorTextAndStopsTheSpinner() {
        // Three failures in turn, each in a fresh activity: a wrong password, a base URL pointing
        // to a path the server does not serve, and a stopped server; each must leave the error
        // text visible and the spinner stopped.
        prefs.edit().putString("KEY_CURRENT_PASSWORD", "wrong").apply();
        PanelActivity refused = Robolectric.buildActivity(PanelActivity.class).setup().get();
        StandIn.await(() -> refused.findViewById(R.id.textListPanel).getVisibility() == View.VISIBLE);

        // The changed base URL lasts only for this test, because StandIn.before sets it again each
        // time.
        ApiProvider.setBaseUrl("http://127.0.0.1:" + standIn.server.getPort() + "/missing/");
        PanelActivity missing = Robolectric.buildActivity(PanelActivity.class).setup().get();
        StandIn.await(() -> !((SwipeRefreshLayout) missing.findViewById(R.id.swipeRefreshPanel)).isRefreshing());
        assertEquals(View.VISIBLE, missing.findViewById(R.id.textListPanel).getVisibility());

        standIn.server.stop();
        PanelActivity failed = Robolectric.buildActivity(PanelActivity.class).setup().get();
        StandIn.await(() -> failed.findViewById(R.id.textListPanel).getVisibility() == View.VISIBLE);
        // A failed request never creates an adapter.
        assertTrue(failed.recyclerViewAdapter == null);
        assertFalse(((SwipeRefreshLayout) failed.findViewById(R.id.swipeRefreshPanel)).isRefreshing());
    }
}
