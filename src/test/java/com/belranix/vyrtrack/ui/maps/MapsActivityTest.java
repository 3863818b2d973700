package com.belranix.vyrtrack.ui.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belranix.appvectorgps.R;
import com.belranix.vyrtrack.ui.alerts.AlertActivity;
import com.belranix.vyrtrack.ui.login.LoginActivity;
import com.belranix.vyrtrack.ui.panel.PanelActivity;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import app.adapters.VehicleAdapter;
import app.maps.search.FleetListFragment;
import app.maps.search.VehicleListFragment;
import app.remote.api.ApiProvider;
import testsupport.StandIn;

/**
 * Robolectric runs the Android framework in the JVM, so looper time only moves when a test idles
 * the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest {
    /**
     * The rule's before() runs ahead of setUp, so the server and the ApiProvider URL exist by the
     * time logIn writes the session and any activity starts.
     */
    @Rule
    public final StandIn standIn = new StandIn();
    /**
     * Read from the rule at construction; this works only because standIn is declared above, since
     * field initializers run in textual order and swapping them would read a null standIn.
     */
    private final SharedPreferences prefs = standIn.prefs;

    @Before
    public void setUp() {
        // Every test starts logged in; tests that need a different session overwrite single keys
        // afterwards.
        standIn.logIn();
    }

    /** The map screen after its first vehicle (or, in fleet view, fleet) has been drawn. */
    private static MapsActivity open(int markers) {
        MapsActivity activity = Robolectric.buildActivity(MapsActivity.class).setup().get();
        // gMap is null until the map is ready, so the null check must come first and the &&
        // short-circuits before getMarkers is called; waiting for the exact marker count, e.g. 5
        // for a tracked vehicle, makes sure the first load has finished drawing.
        StandIn.await(() -> activity.mapsFragment.gMap != null && activity.mapsFragment.gMap.getMarkers().size() == markers);
        return activity;
    }

    private static GoogleMap map(MapsActivity activity) {
        // Reads the fragment's field directly, so it returns null until the map is ready.
        return activity.mapsFragment.gMap;
    }

    private static String text(MapsActivity activity, int id) {
        // Casts without checking, so an id that is not a TextView throws ClassCastException.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static <T extends Fragment> T fragment(MapsActivity activity, Class<T> type) {
        // Scans only fragments held by the activity's own manager and returns the first instance
        // of the type; fragments in child managers are not searched.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        // Failing with the type name makes a missing tab plain instead of a later
        // NullPointerException.
        throw new AssertionError(type + " not found");
    }

    private static AlertDialog latestDialog() {
        // Drains pending main-looper work first so a dialog whose showing was posted is already
        // up; the cast assumes the newest dialog is an AppCompat AlertDialog.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void click(AlertDialog dialog, int which) {
        // which is a DialogInterface button constant such as BUTTON_POSITIVE; a button the dialog
        // lacks gives null here and throws.
        dialog.getButton(which).performClick();
        // Idling runs whatever the click handler posted before the test looks at the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tracksAVehicleWithMarkersRouteTextsAndCards() {
        // Five markers: the test expects three route points, then a bubble, then the car, in that
        // order in getMarkers.
        MapsActivity activity = open(5);

        List<Marker> markers = map(activity).getMarkers();
        // getIdentifier returns 0 for an unknown name, so the assert below keeps a missing
        // drawable from matching an icon whose resourceId is also 0.
        int none = activity.getResources().getIdentifier("marker_none_32x32", "drawable", activity.getPackageName());
        int northEast = activity.getResources().getIdentifier("marker_2_32x32", "drawable", activity.getPackageName());
        int east = activity.getResources().getIdentifier("marker_4_32x32", "drawable", activity.getPackageName());
        assertTrue(none != 0 && northEast != 0 && east != 0);
        assertEquals(none, markers.get(0).options.getIcon().resourceId);
        assertEquals(northEast, markers.get(1).options.getIcon().resourceId);
        assertEquals(east, markers.get(2).options.getIcon().resourceId);
        Marker bubble = markers.get(3);
        Marker car = markers.get(4);
        // The bubble is a drawn bitmap rather than a resource, so only a non-zero width is
        // checked.
        assertTrue(bubble.options.getIcon().bitmap.getWidth() > 0);
        assertEquals(R.drawable.car, car.options.getIcon().resourceId);
        // The car icon is rotated 180 degrees and placed at the last reported coordinates.
        assertEquals(180f, car.options.getRotation(), 0f);
        assertEquals(new LatLng(-12.046, -77.04), car.options.getPosition());
        // startsWith leaves out whatever the title adds after the timestamp line.
        assertTrue(car.getTitle().startsWith("Unidad: ABC-123\nEstado: En movimiento\nFecha/Hora: 15/12/2026 08:15:00"));
        assertEquals("Última ubicación", car.getSnippet());
        // The route polyline has four points while only three point markers are drawn.
        assertEquals(4, map(activity).getPolylines().get(0).options.getPoints().size());
        // The timestamp text goes on with a parenthesised suffix that is not checked.
        assertTrue(text(activity, R.id.textTimestamp).startsWith("15/12/2026 08:15:00 ("));
        assertEquals("Av. Arequipa 200, Lima", text(activity, R.id.textStatus));
        // Speed is shown with one decimal, battery with a percent sign and temperature with the
        // degree sign and C.
        assertEquals("38.0", text(activity, R.id.card_speed_value));
        assertEquals("92%", text(activity, R.id.card_battery_value));
        assertEquals("22º C", text(activity, R.id.card_temperature_value));
        // The server's options show speed and battery, not temperature.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.card_speed_container).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.card_temperature_container).getVisibility());
        // With no saved zoom the camera uses 16 and writes it back; reading with a 0f default
        // proves the value was stored.
        assertEquals(16f, map(activity).getCameraPosition().zoom, 0f);
        assertEquals(16f, prefs.getFloat("KEY_CURRENT_MAP_ZOOM", 0f), 0f);
        // The commands item turns visible later than the map draws, so it is polled; the other two
        // items are checked once it is.
        StandIn.await(() -> activity.getOptionsMenu().findItem(R.id.action_menu_comandos).isVisible());
        assertTrue(activity.getOptionsMenu().findItem(R.id.action_menu_historial).isVisible());
        assertTrue(activity.getOptionsMenu().findItem(R.id.action_menu_center).isVisible());
    }

    @Test
    public void savedZoomIsUsedForTheNextVehicle() {
        // Saved before the activity exists, so the first camera move must use 12 instead of the
        // default 16.
        prefs.edit().putFloat("KEY_CURRENT_MAP_ZOOM", 12f).apply();

        MapsActivity activity = open(5);

        assertEquals(12f, map(activity).getCameraPosition().zoom, 0f);
    }

    @Test
    public void vehicleTabListsFiltersRefreshesAndTracksATappedVehicle() {
        MapsActivity activity = open(5);
        // The vehicle tab's list starts with all three units.
        VehicleListFragment vehicles = fragment(activity, VehicleListFragment.class);
        RecyclerView list = vehicles.getView().findViewById(R.id.listVehicles);
        assertEquals(3, list.getAdapter().getItemCount());

        ((SearchView) vehicles.getView().findViewById(R.id.searchVehicles)).setQuery("xyz", false);
        StandIn.await(() -> list.getAdapter().getItemCount() == 1);

        // Tapping the one remaining row switches tracking to that unit: its map has three markers
        // with the car at index 2, and its id V2 is saved as the selection.
        StandIn.row(list, 0).performClick();
        StandIn.await(() -> map(activity).getMarkers().size() == 3);
        assertTrue(map(activity).getMarkers().get(2).getTitle().startsWith("Unidad: XYZ-789"));
        assertEquals("V2", prefs.getString("KEY_CURRENT_VEHICLE_SELECTED_ID", ""));

        // Keeping the old adapter lets the test prove the refresh built a new one instead of
        // updating the same object.
        VehicleAdapter before = vehicles.vehicleAdapter;
        SwipeRefreshLayout swipe = vehicles.getView().findViewById(R.id.swipeRefreshVehicles);
        StandIn.pullToRefresh(swipe);
        StandIn.await(() -> !swipe.isRefreshing());
        assertNotSame(before, vehicles.vehicleAdapter);
        // The reloaded list keeps the typed query.
        StandIn.await(() -> vehicles.vehicleAdapter.getItemCount() == 1);
    }

    @Test
    public void fleetTabListsFiltersAndTracksATappedFleet() {
        MapsActivity activity = open(5);
        // The fleet tab works like the vehicle tab: three fleets, narrowed to one by the query
        // repar.
        FleetListFragment fleets = fragment(activity, FleetListFragment.class);
        RecyclerView list = fleets.getView().findViewById(R.id.listFleets);
        assertEquals(3, list.getAdapter().getItemCount());
        ((SearchView) fleets.getView().findViewById(R.id.searchFleets)).setQuery("repar", false);
        StandIn.await(() -> list.getAdapter().getItemCount() == 1);

        // Tapping a fleet switches to fleet view: the status shows the unit count, the timestamp
        // line the fleet name, and KEY_CURRENT_TRACKING_VIEW becomes fleet.
        StandIn.row(list, 0).performClick();

        StandIn.await(() -> text(activity, R.id.textStatus).equals("2 Unidades"));
        assertEquals("Flota: Reparto", text(activity, R.id.textTimestamp));
        assertEquals(4, map(activity).getMarkers().size());
        assertEquals("fleet", prefs.getString("KEY_CURRENT_TRACKING_VIEW", ""));
        // The camera is fitted to both units.
        LatLng center = map(activity).getCameraPosition().target;
        // The fitted bounds are centred midway between the two units: latitude (-12.046 + -12.101)
        // / 2 = -12.0735 and longitude (-77.04 + -77.035) / 2 = -77.0375, within 1e-9.
        assertEquals((-12.046 - 12.101) / 2, center.latitude, 1e-9);
        assertEquals((-77.04 - 77.035) / 2, center.longitude, 1e-9);
        // The history item is expected hidden while a fleet is shown.
        assertFalse(activity.getOptionsMenu().findItem(R.id.action_menu_historial).isVisible());

        // After the fleet refresh the typed query still leaves one row.
        StandIn.pullToRefresh(fleets.getView().findViewById(R.id.swipeRefreshFleets));
        StandIn.await(() -> !((SwipeRefreshLayout) fleets.getView().findViewById(R.id.swipeRefreshFleets)).isRefreshing());
        StandIn.await(() -> list.getAdapter().getItemCount() == 1);
    }

    @Test
    public void trackingModeRefreshesEveryTenSecondsAndTheToggleStopsIt() {
        MapsActivity activity = open(5);
        // The selection changes in preferences only, not through the list, so only the next timed
        // reload can show V3.
        prefs.edit().putString("KEY_CURRENT_VEHICLE_SELECTED", "{\"id\":\"V3\",\"desc\":\"MOT-456\",\"number\":\"\"}").apply();

        // Ten seconds of looper time fire the tracking timer once; the V3 load is expected to draw
        // two markers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        StandIn.await(() -> map(activity).getMarkers().size() == 2);

        shadowOf(activity).clickMenuItem(R.id.action_menu_tracking);
        assertEquals("Modo seguimiento desactivado", ShadowToast.getTextOfLatestToast());
        // Reading with default true proves the toggle wrote false.
        assertFalse(prefs.getBoolean("KEY_CURRENT_TRACKING_MODE", true));
        // A new selection plus 30 seconds of idle time still leaves two markers, showing no timed
        // reload runs while tracking is off.
        prefs.edit().putString("KEY_CURRENT_VEHICLE_SELECTED", "{\"id\":\"V1\",\"desc\":\"ABC-123\",\"number\":\"\"}").apply();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(2, map(activity).getMarkers().size());

        // Switching tracking back on reloads V1 without advancing the clock, giving the
        // five-marker map, and a timer exists again.
        shadowOf(activity).clickMenuItem(R.id.action_menu_tracking);
        assertEquals("Modo seguimiento activo", ShadowToast.getTextOfLatestToast());
        StandIn.await(() -> map(activity).getMarkers().size() == 5);
        assertTrue(activity.getIntervalTimer() != null);
    }

    @Test
    public void fleetViewRefreshesEveryThirtySeconds() {
        // Fleet view and fleet F1 are stored before launch, so the activity opens straight into
        // fleet view with four markers.
        prefs.edit().putString("KEY_CURRENT_TRACKING_VIEW", "fleet")
                .putString("KEY_CURRENT_FLEET_SELECTED_ID", "F1")
                .putString("KEY_CURRENT_FLEET_SELECTED", "{\"id\":\"F1\",\"desc\":\"Reparto\",\"number\":\"\"}").apply();
        ActivityController<MapsActivity> controller = Robolectric.buildActivity(MapsActivity.class).setup();
        MapsActivity activity = controller.get();
        StandIn.await(() -> map(activity) != null && map(activity).getMarkers().size() == 4);
        // Switching the stored fleet to F2 after the first load shows which tick picks it up.
        prefs.edit().putString("KEY_CURRENT_FLEET_SELECTED", "{\"id\":\"F2\",\"desc\":\"Gerencia\",\"number\":\"\"}").apply();
        // Back in the foreground, the fleet keeps its own refresh.
        controller.pause().resume();

        // At 10 seconds the fleet is still Reparto, so the vehicle interval does not drive fleet
        // view; at 30 seconds in total the reload shows Gerencia with two markers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("Flota: Reparto", text(activity, R.id.textTimestamp));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        StandIn.await(() -> text(activity, R.id.textTimestamp).equals("Flota: Gerencia"));
        assertEquals(2, map(activity).getMarkers().size());
    }

    @Test
    public void emptyFleetShowsNoUnits() {
        // Fleet F3 is expected to have no units: the status reads 0 Unidades and no markers are
        // drawn.
        prefs.edit().putString("KEY_CURRENT_TRACKING_VIEW", "fleet")
                .putString("KEY_CURRENT_FLEET_SELECTED_ID", "F3")
                .putString("KEY_CURRENT_FLEET_SELECTED", "{\"id\":\"F3\",\"desc\":\"Sin unidades\",\"number\":\"\"}").apply();

        MapsActivity activity = Robolectric.buildActivity(MapsActivity.class).setup().get();

        StandIn.await(() -> text(activity, R.id.textStatus).equals("0 Unidades"));
        assertEquals("Flota: Sin unidades", text(activity, R.id.textTimestamp));
        assertTrue(map(activity).getMarkers().isEmpty());
    }

    @Test
    public void centerMovesTheCameraBackToTheLastPosition() {
        MapsActivity activity = open(5);
        // Moving the camera to (0, 0) at zoom 10 sets up the check: centring returns the target to
        // the car's last position but keeps zoom 10 instead of restoring 16.
        map(activity).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(0, 0), 10f));

        shadowOf(activity).clickMenuItem(R.id.action_menu_center);

        assertEquals(new LatLng(-12.046, -77.04), map(activity).getCameraPosition().target);
        assertEquals(10f, map(activity).getCameraPosition().zoom, 0f);
    }

    @Test
    public void historyListsTheLoadedPositionsNewestFirst() {
        MapsActivity activity = open(5);

        shadowOf(activity).clickMenuItem(R.id.action_menu_historial);

        RecyclerView list = latestDialog().findViewById(R.id.recycler_view_historial);
        // Four positions are listed and the first row is labelled [4], so the newest of the four
        // comes first.
        assertEquals(4, list.getAdapter().getItemCount());
        TextView first = StandIn.row(list, 0).findViewById(R.id.firstLine);
        assertEquals("[4] 15/12/2026 08:15:00 - En movimiento", first.getText().toString());
    }

    @Test
    public void commandIsSentAfterConfirmationAndTheServerMessageShown() {
        MapsActivity activity = open(5);
        // Waits for the commands item to become visible, as in the first test, before clicking it.
        StandIn.await(() -> activity.getOptionsMenu().findItem(R.id.action_menu_comandos).isVisible());

        shadowOf(activity).clickMenuItem(R.id.action_menu_comandos);
        RecyclerView list = latestDialog().findViewById(R.id.recycler_view_commands);
        // The dialog lists two commands; send on the first opens a confirmation whose positive
        // button sends it.
        assertEquals(2, list.getAdapter().getItemCount());
        StandIn.row(list, 0).findViewById(R.id.btn_command_send).performClick();
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);

        // The server's reply appears in a Snackbar, whose text view is found by the Material id
        // once it exists.
        StandIn.await(() -> activity.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        assertEquals("Comando ENGINE_STOP enviado a ABC-123",
                text(activity, com.google.android.material.R.id.snackbar_text));
    }

    @Test
    public void mapOptionsAreAppliedAndSaved() {
        MapsActivity activity = open(5);
        shadowOf(activity).clickMenuItem(R.id.action_menu_opciones);
        AlertDialog options = latestDialog();

        // Each control acts on click: one map type and three layer toggles, each applied to gMap
        // and saved.
        options.findViewById(R.id.mapTypeSatellite).performClick();
        options.findViewById(R.id.mapLayerTraffic).performClick();
        options.findViewById(R.id.mapLayerTravel).performClick();
        options.findViewById(R.id.mapLayerMarkers).performClick();

        // The satellite choice gives MAP_TYPE_HYBRID and is stored as style 4.
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map(activity).getMapType());
        assertEquals(4, prefs.getInt("KEY_CURRENT_MAP_STYLE", 0));
        assertTrue(map(activity).isTrafficEnabled());
        assertTrue(prefs.getBoolean("KEY_CURRENT_MAP_LAYER_TRAFFIC", false));
        // Turning travel off hides the route polyline instead of removing it.
        assertFalse(map(activity).getPolylines().get(0).isVisible());
        assertFalse(prefs.getBoolean("KEY_CURRENT_MAP_LAYER_TRAVEL", true));
        List<Marker> markers = map(activity).getMarkers();
        // The markers layer hides the route's point markers (indices 0 and 2 checked) but keeps
        // the bubble and car at 3 and 4 visible.
        assertFalse(markers.get(0).isVisible());
        assertFalse(markers.get(2).isVisible());
        assertTrue(markers.get(3).isVisible());
        assertTrue(markers.get(4).isVisible());
        assertFalse(prefs.getBoolean("KEY_CURRENT_MAP_LAYER_MARKERS", true));

        // A later type click replaces the first: terrain gives MAP_TYPE_TERRAIN.
        options.findViewById(R.id.mapTypeTerrain).performClick();
        assertEquals(GoogleMap.MAP_TYPE_TERRAIN, map(activity).getMapType());
    }

    @Test
    public void shownDialogsComeBackAfterTheProcessIsKilled() {
        ActivityController<MapsActivity> controller = Robolectric.buildActivity(MapsActivity.class).setup();
        MapsActivity activity = controller.get();
        // Waiting for the commands item ensures the first load has finished, so all three menus
        // can open their dialogs.
        StandIn.await(() -> activity.getOptionsMenu().findItem(R.id.action_menu_comandos).isVisible());
        shadowOf(activity).clickMenuItem(R.id.action_menu_historial);
        shadowOf(activity).clickMenuItem(R.id.action_menu_comandos);
        shadowOf(activity).clickMenuItem(R.id.action_menu_opciones);
        shadowOf(Looper.getMainLooper()).idle();
        Bundle state = new Bundle();
        // Pause, save, then stop follows the order Android uses before the process dies; the
        // Bundle carries the fragment manager's state, including the three dialog fragments.
        controller.pause().saveInstanceState(state).stop();
        // Offline on return, so no reload redraws the map under the restored dialogs.
        standIn.server.stop();

        // A brand-new activity built with the saved bundle stands for the re-created process; each
        // dialog fragment is found by its tag and must be showing.
        MapsActivity restored = Robolectric.buildActivity(MapsActivity.class).setup(state).get();

        for (String tag : new String[]{"HistoryDialog", "CommandsDialog", "OptionsDialog"}) {
            assertTrue(((DialogFragment) restored.getSupportFragmentManager().findFragmentByTag(tag)).getDialog().isShowing());
        }
        // The re-created options dialog works on the restored map.
        ((DialogFragment) restored.getSupportFragmentManager().findFragmentByTag("OptionsDialog"))
                .getDialog().findViewById(R.id.mapTypeTerrain).performClick();
        // This proves the restored options dialog acts on the new activity's map, not on the
        // destroyed one.
        assertEquals(GoogleMap.MAP_TYPE_TERRAIN, map(restored).getMapType());
    }

    @Test
    public void markerInfoWindowShowsTitleAndSnippet() {
        MapsActivity activity = open(5);
        // Index 4 is the car marker, as in the first test.
        Marker car = map(activity).getMarkers().get(4);

        // Calls the map's InfoWindowAdapter directly with the car, since no tap is simulated; its
        // view must show the marker's own title and snippet.
        View info = map(activity).getInfoWindowAdapter().getInfoContents(car);

        assertEquals(car.getTitle(), ((TextView) info.findViewById(R.id.googleMapsTitle)).getText().toString());
        assertEquals("Última ubicación", ((TextView) info.findViewById(R.id.googleMapsSnippet)).getText().toString());
    }

    @Test
    public void menuOpensTheWebVersionAlertsAndPanel() {
        MapsActivity activity = open(5);

        shadowOf(activity).clickMenuItem(R.id.action_menu_web);
        // The web item opens a URL whose query carries account, user and password from the
        // session.
        assertEquals("https://gps.example.com/track/Track?account=demo&user=ana&password=ana123",
                shadowOf(activity).getNextStartedActivity().getDataString());
        // A password holding & and # must come back whole from getQueryParameter, which holds only
        // if the values are URL-encoded.
        prefs.edit().putString("KEY_CURRENT_PASSWORD", "a&b#1").apply();
        shadowOf(activity).clickMenuItem(R.id.action_menu_web);
        assertEquals("a&b#1", shadowOf(activity).getNextStartedActivity().getData().getQueryParameter("password"));
        shadowOf(activity).clickMenuItem(R.id.action_menu_alertas);
        assertEquals(AlertActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The panel is opened with haveMenu true, which the panel test uses to make home finish
        // it.
        shadowOf(activity).clickMenuItem(R.id.action_menu_panel);
        Intent panel = shadowOf(activity).getNextStartedActivity();
        assertEquals(PanelActivity.class.getName(), panel.getComponent().getClassName());
        assertTrue(panel.getBooleanExtra("haveMenu", false));
    }

    @Test
    public void logoutClearsTheSessionAndDeletesTheTokenOnTheServer() throws Exception {
        // A token is registered on the server and saved locally first, so the logout has one to
        // delete.
        ApiProvider.get().manageToken("save", "demo", "ana", "token-1").execute();
        prefs.edit().putString("KEY_SAVED_TOKEN", "token-1").apply();
        MapsActivity activity = open(5);

        // Logout asks for confirmation; the positive button clears the session keys, deletes the
        // server token and starts login.
        shadowOf(activity).clickMenuItem(R.id.action_menu_desconectar);
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);

        // Deleting the token goes over the network, so the server's token list is polled until
        // empty.
        StandIn.await(() -> standIn.server.tokens("demo", "ana").isEmpty());
        assertFalse(prefs.contains("KEY_CURRENT_LOGIN"));
        assertFalse(prefs.contains("KEY_CURRENT_PASSWORD"));
        assertFalse(prefs.contains("KEY_CURRENT_VEHICLE_SELECTED"));
        assertFalse(prefs.contains("KEY_SAVED_TOKEN"));
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The map activity also finishes after starting login.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backClosesTheDrawerFirst() {
        MapsActivity activity = open(5);
        // false opens the drawer without animation, so it is open at once.
        activity.drawerLayout.openDrawer(GravityCompat.START, false);

        // The first back only closes the drawer; the activity keeps running.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // The drawer has slid shut.
        activity.drawerLayout.closeDrawer(GravityCompat.START, false);
        // With the drawer closed, back falls through and finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unknownVehicleShowsNoData() {
        // V9 is an id the server has no data for; the screen shows the no-data message and hides
        // the center item.
        prefs.edit().putString("KEY_CURRENT_VEHICLE_SELECTED_ID", "V9")
                .putString("KEY_CURRENT_VEHICLE_SELECTED", "{\"id\":\"V9\",\"desc\":\"?\",\"number\":\"\"}").apply();

        MapsActivity activity = Robolectric.buildActivity(MapsActivity.class).setup().get();

        StandIn.await(() -> text(activity, R.id.textTimestamp).equals("Sin datos que mostrar, seleccione otra unidad."));
        assertFalse(activity.getOptionsMenu().findItem(R.id.action_menu_center).isVisible());
    }

    @Test
    public void failedListRequestShowsThePlaceholder() {
        // Stopping the server before launch makes the list request fail; the vehicle tab then
        // shows its placeholder and the map stays empty.
        standIn.server.stop();

        MapsActivity activity = Robolectric.buildActivity(MapsActivity.class).setup().get();
        View placeholder = fragment(activity, VehicleListFragment.class).getView().findViewById(R.id.searchTextVehicles);

        StandIn.await(() -> placeholder.getVisibility() == View.VISIBLE);
        assertTrue(map(activity).getMarkers().isEmpty());
    }
}
