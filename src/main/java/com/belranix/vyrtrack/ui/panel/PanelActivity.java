/*
 * Shows the account's fleet units in a searchable list and offers logout and two map views from
 * the toolbar. loadPanelItems reads the saved account, user and password, sends one Retrofit
 * request and fills a RecyclerView when the reply status is "OK"; otherwise it shows an error
 * text. The request runs from onCreate, from each onResume and from pull-to-refresh, and fleetCall
 * keeps the latest one so onPause can cancel it. SessionPrefs, reached lazily through getHelper,
 * supplies the credentials and is cleared on logout. Logout and map selection both end with
 * finishAffinity, so this screen does not stay on the back stack.
 */
package com.belranix.vyrtrack.ui.panel;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.belranix.appvectorgps.R;
import com.belranix.vyrtrack.data.model.FleetTrackingObject;
import com.belranix.vyrtrack.data.model.GetFleetTrackingData;
import com.belranix.vyrtrack.data.model.IdDescObject;
import com.belranix.vyrtrack.ui.login.LoginActivity;
import com.belranix.vyrtrack.ui.maps.MapsActivity;

import java.util.List;

import app.adapters.PanelAdapter;
import app.remote.api.ApiProvider;
import app.helper.TokenCallback;
import app.helper.SessionPrefs;
import app.core.main.ui.panel.PanelSearchListener;

import kotlin.Lazy;
import kotlin.LazyKt;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class PanelActivity extends AppCompatActivity {
    /**
     * Finishes the activity and then sets a slide-in-from-left, slide-out-to-right transition.
     * overridePendingTransition must come right after finish for it to apply to this exit.
     */
    @Override
    public void onBackPressed() {
        Log.d("PanelActivity", "onBackPressed: boton retroceso presionado");
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Every handled id breaks out to the final return true, which tells the framework the click
     * was used; any other id is passed to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The up arrow only appears when the activity was started with haveMenu set to true.
            // It goes through onBackPressed so it gets the same exit animation.
            case android.R.id.home: {
                Log.d("PanelActivity", "Cerrando panel de vehiculos");
                onBackPressed();
                break;
            }

            case R.id.action_menu_desconectar: {
                Log.d("PanelActivity", "onOptionsItemSelected: Seleccionado desconectar");
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                String msg = "Seguro de cerrar la sesion?";
                builder.setMessage(msg);
                builder.setCancelable(true);

                // Only the confirm button logs out; the cancel button and a tap outside the dialog
                // (setCancelable(true)) leave the session intact.
                builder.setPositiveButton(
                    R.string.SALIR,
                    (dialog, which) -> {
                        // Clears the stored login, password, vehicle and fleet selections,
                        // tracking mode and map zoom one key at a time, so the next login starts
                        // with no selection.
                        getHelper().removePreference("KEY_CURRENT_LOGIN");
                        getHelper().removePreference(
                            "KEY_CURRENT_PASSWORD"
                        );
                        getHelper().removePreference(
                            "KEY_CURRENT_VEHICLE_SELECTED"
                        );
                        getHelper().removePreference(
                            "KEY_CURRENT_VEHICLE_SELECTED_ID"
                        );
                        getHelper().removePreference(
                            "KEY_CURRENT_FLEET_SELECTED"
                        );
                        getHelper().removePreference(
                            "KEY_CURRENT_FLEET_SELECTED_ID"
                        );
                        getHelper().removePreference(
                            "KEY_CURRENT_TRACKING_MODE"
                        );
                        getHelper().removePreference("KEY_CURRENT_MAP_ZOOM");
                        // Se elimina el token guardado y se notifica su baja a la API
                        String account = new SessionPrefs(this).getCurrentAccount();
                        String username = new SessionPrefs(this).getCurrentUser();
                        String token = new SessionPrefs(this).getSavedToken();
                        // An empty token means none was saved, so neither the local removal nor
                        // the API call happens. apply() writes in the background, and the delete
                        // request is queued without waiting: logout goes on whatever TokenCallback
                        // later receives.
                        if (token.length() > 0) {
                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                            editor.remove("KEY_SAVED_TOKEN");
                            editor.apply();
                            ApiProvider.get().manageToken("delete", account, username, token)
                                .enqueue(new TokenCallback());
                        }
                        /** Reseteando actividades */
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        // NO_HISTORY drops LoginActivity from the back stack as soon as the user
                        // moves away from it.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        // finishAffinity closes this activity and those below it in the task that
                        // share its affinity, so Back from the login screen cannot reach the
                        // logged-out screens.
                        finishAffinity();
                    });

                builder.setNegativeButton(R.string.CANCELAR, DismissListener.INSTANCE);
                AlertDialog alert11 = builder.create();
                alert11.show();
                break;
            }
            // Both map entries open MapsActivity and differ only in the startMap extra, "fleet" or
            // "vehicle".
            case R.id.action_menu_map_fleet: {
                Log.d("PanelActivity", "onOptionsItemSelected: Seleccionado mapa flota");
                openMap("fleet");
                break;
            }
            case R.id.action_menu_map_vehicle: {
                Log.d("PanelActivity", "onOptionsItemSelected: Seleccionado mapa vehiculo");
                openMap("vehicle");
                break;
            }

            default: {
                return super.onOptionsItemSelected(item);
            }
        }
        return true;
    }

    private final Gson gson = new GsonBuilder().create();

    /** Evaluacion tardia del objeto helper con los metodos para almacenar y obtener prefernci\as en sharedPrefereneces */
    public final Lazy<SessionPrefs> helper = LazyKt.lazy(() -> new SessionPrefs(this));

    /**
     * Only the latest request is kept. Each loadPanelItems call overwrites this field, so onPause
     * cancels that call alone.
     */
    public Call<GetFleetTrackingData> fleetCall;

    /**
     * Adapter encargado de mostrar información en un RecyclerView
     */
    public PanelAdapter recyclerViewAdapter;


    // Carga la vista
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_panel);
        Log.d("PanelActivity", "onCreate: Iniciando Carga De PanelActivity");
        Log.d("PanelActivity", "onCreate: savedInstanceState - " + savedInstanceState);
        // Se configura el nuevo parent de la aplicación el cual cubre todas las vistas
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle("Panel de gestión");
        // Se configua el diseño en el caso será desde el menu o no
        if (getIntent().getBooleanExtra("haveMenu", false)) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        TextView textListPanel = findViewById(R.id.textListPanel);
        // The error text starts hidden; a failed load or a reply with a non-"OK" status makes it
        // visible.
        textListPanel.setVisibility(View.GONE);
        SwipeRefreshLayout swipeRefreshPanel = findViewById(R.id.swipeRefreshPanel);
        // Pull-to-refresh repeats the same full fetch and rebuilds the list from scratch.
        swipeRefreshPanel.setOnRefreshListener(() ->
            loadPanelItems(null)
        );
        // onResume follows onCreate on a fresh start and loads again. The first launch therefore
        // sends two requests, and the second replaces fleetCall.
        loadPanelItems(null);
    }

    /**
     * Agregar al actionbar widgets personalizados
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        Log.d("PanelActivity", "onCreateOptionsMenu: Disparado");
        // Of the items handled here, only the two map entries are made visible. Logout is reached
        // through action_menu_desconectar, which is not touched here.
        getMenuInflater().inflate(R.menu.menu, menu);
        /** Se ocultan todas las diferentes opciones */
        menu.findItem(R.id.action_menu_center).setVisible(false);
        menu.findItem(R.id.action_menu_tracking).setVisible(false);
        menu.findItem(R.id.action_menu_opciones).setVisible(false);
        menu.findItem(R.id.action_menu_historial).setVisible(false);
        menu.findItem(R.id.action_menu_alertas).setVisible(false);
        menu.findItem(R.id.action_menu_comandos).setVisible(false);
        menu.findItem(R.id.action_menu_panel).setVisible(false);
        menu.findItem(R.id.action_menu_web).setVisible(false);
        /** Visualización de opciones */
        menu.findItem(R.id.action_menu_map_vehicle).setVisible(true);
        menu.findItem(R.id.action_menu_map_fleet).setVisible(true);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onPause() {
        super.onPause();
        // A cancelled call reports through onFailure with isCanceled() true. That path leaves the
        // refresh indicator running, so onResume can start again with it.
        if (fleetCall != null) {
            fleetCall.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("PanelActivity", "onBackPressed: boton retroceso presionado");
        // Reloading on every resume brings the list up to date after returning from another screen
        // and restarts a request cancelled in onPause.
        loadPanelItems(null);
    }

    public final SessionPrefs getHelper() {
        // getValue creates SessionPrefs on first use and returns that same instance on every later
        // call.
        return helper.getValue();
    }

    /**
     * Hace un primer llamado a la API para obtener la lista de unidades de la flota seleccionada
     */
    public final void loadPanelItems(IdDescObject fleet) {
        Log.d("PanelActivity", "loadPanelItems: Recuperando Lista de unidades de flota");
        /**
         * Se muestra el icono de cargando en la vista
         */
        SwipeRefreshLayout swipeRefreshPanel = findViewById(R.id.swipeRefreshPanel);
        // Turned on before the request so the spinner shows while it is pending. onResponse turns
        // it off, and so does onFailure when the call was not cancelled.
        swipeRefreshPanel.setRefreshing(true);
        // Se cargan los datos desde el último registro en sharedPreferences
        String vcode = getHelper().getCurrentAccount();
        String username = getHelper().getCurrentUser();
        String passw = getHelper().getCurrentPassword();
        // The fixed client name "all" is sent with every request.
        String clientName = "all";
        // Retrofit on Android delivers these callbacks on the main thread, which is why the views
        // below are changed directly.
        fleetCall = ApiProvider.get().getFleetTrackingData(
                vcode, username, passw, clientName
            );
        // Se realiza la llamada a la API
        fleetCall.enqueue(
            new Callback<GetFleetTrackingData>() {
                @Override
                public void onResponse(
                    Call<GetFleetTrackingData> call,
                    Response<GetFleetTrackingData> response
                ) {
                    Log.d("PanelActivity", "loadFleetData: response - " + response.body());
                    GetFleetTrackingData body = response.body();
                    if (body != null) {
                        // The match is exact and case-sensitive: "ok" or any other status goes to
                        // the error branch.
                        if (body.getStatus().equals("OK")) {
                            TextView textListPanel = findViewById(R.id.textListPanel);
                            textListPanel.setVisibility(View.GONE);
                            // Se cargan los elementos en el adaptador
                            List<FleetTrackingObject> items = body.getItems();
                            // The whole list is swapped for the new reply's items, with no merging
                            // with what was shown before.
                            recyclerViewAdapter =
                                new PanelAdapter(
                                    items,
                                    PanelActivity.this
                                );
                            // Se cargan las tareas en la lista
                            RecyclerView recyclerListPanel = findViewById(R.id.recycler_list_panel);
                            // The layout manager and adapter are set again on every successful
                            // load, which resets the list to its top.
                            recyclerListPanel.setLayoutManager(new LinearLayoutManager(PanelActivity.this));
                            recyclerListPanel.setAdapter(recyclerViewAdapter);
                            SearchView searchPanelVehicles = findViewById(R.id.searchPanelVehicles);
                            // A new search listener tied to this activity is attached after each
                            // successful load, replacing the one from the previous load.
                            searchPanelVehicles.setOnQueryTextListener(new PanelSearchListener(PanelActivity.this));
                        } else {
                            Log.e("PanelActivity", "error al obtener datos de flota");
                            TextView textListPanel = findViewById(R.id.textListPanel);
                            textListPanel.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // No body (an HTTP error status): the error text is shown as well.
                        TextView textListPanel = findViewById(R.id.textListPanel);
                        textListPanel.setVisibility(View.VISIBLE);
                    }
                    // The refresh indicator is stopped on every response.
                    SwipeRefreshLayout swipeRefreshPanel = findViewById(R.id.swipeRefreshPanel);
                    swipeRefreshPanel.setRefreshing(false);
                }

                @Override
                public void onFailure(Call<GetFleetTrackingData> call, Throwable t) {
                    // Cancellation from onPause ends up here too. Both paths show the error text.
                    // Only a failed call stops the refresh indicator: onResume loads a cancelled one again.
                    if (call.isCanceled()) {

                        Log.e("PanelActivity", "loadPanelItems: request was cancelled");
                    } else {
                        Log.e(
                            "PanelActivity",
                            "loadPanelItems: error al obtener datos - " + t.getMessage()
                        );
                        SwipeRefreshLayout swipeRefreshPanel = findViewById(R.id.swipeRefreshPanel);
                        swipeRefreshPanel.setRefreshing(false);
                    }
                    TextView textListPanel = findViewById(R.id.textListPanel);
                    textListPanel.setVisibility(View.VISIBLE);
                }

            });

    }

    public final void openMap(String mapType) {
        // Starts MapsActivity with the chosen mode and then closes the panel's activities with
        // finishAffinity, so Back from the map does not return here.
        Intent nuevo =
            new Intent(this, MapsActivity.class);
        nuevo.putExtra("startMap", mapType);
        startActivity(nuevo);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        finishAffinity();
    }

}
