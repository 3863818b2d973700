/*
 * Shows the account's alert list in a RecyclerView with pull-to-refresh. onCreate sets up the
 * toolbar, hides the empty-state text and ties the swipe gesture to loadAlerts, then calls
 * loadAlerts once. loadAlerts reads the account, user and password from SessionPrefs, starts the
 * spinner and enqueues a Retrofit request. Its callback then shows either the list or the
 * empty-state text and stops the spinner. Every view lookup goes through _$_findCachedViewById,
 * which keeps each found view by id, and one SessionPrefs is built on first use and shared by all
 * later loads.
 */
package com.belranix.vyrtrack.ui.alerts;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapters.AlertAdapter;
import app.remote.api.ApiProvider;
import app.helper.SessionPrefs;

import com.belranix.appvectorgps.R;
import com.belranix.vyrtrack.data.model.GetAlertData;
import com.belranix.vyrtrack.data.model.GetAlertListResponse;

import java.util.HashMap;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 *
 * Activity que lista informacion correspondiente a lista de mensajes tipo alertas
 *
 */

public final class AlertActivity extends AppCompatActivity {

    public static final int defaultRequestCode = 0;
    /**
     * Map from view id to the View found for it. It is created on the first lookup, not at
     * construction, so it stays null until _$_findCachedViewById first runs.
     */
    public HashMap _$_findViewCache;
    /**
     * Builds a SessionPrefs bound to this activity the first time getSession reads it. Later calls
     * get the same instance, so every refresh reuses one SessionPrefs.
     */
    public final Lazy<SessionPrefs> sessionLazy = LazyKt.lazy(new Function0<SessionPrefs>() {
        @Override
        public SessionPrefs invoke() {
            return new SessionPrefs(AlertActivity.this);
        }
    });

    /**
     * Also reached from the toolbar's up arrow through onOptionsItemSelected. After the activity
     * closes, the slide_in_left and slide_out_right animations replace the default transition.
     */
    @Override
    public void onBackPressed() {

        Log.d("PanelActivity", "onBackPressed: boton retroceso presionado");
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert);

        Log.d("AlertActivity", "onCreate: Iniciando Carga De AlertActivity");
        Log.d("AlertActivity", "onCreate: savedInstanceState - " + savedInstanceState);

        // The toolbar is made the support action bar first so the three getSupportActionBar reads
        // below find a bar; each checkNotNull throws NullPointerException if it is null.
        setSupportActionBar((Toolbar)_$_findCachedViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        Intrinsics.checkNotNull(actionBar);
        Intrinsics.checkNotNullExpressionValue(actionBar, "supportActionBar!!");
        actionBar.setTitle((CharSequence)"Alertas");
        actionBar = getSupportActionBar();
        Intrinsics.checkNotNull(actionBar);
        // The up arrow's taps arrive in onOptionsItemSelected as android.R.id.home.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar = getSupportActionBar();
        Intrinsics.checkNotNull(actionBar);
        actionBar.setDisplayShowHomeEnabled(true);

        AppCompatTextView textListAlerts = (AppCompatTextView) this._$_findCachedViewById(R.id.textListAlerts);
        Intrinsics.checkNotNullExpressionValue(textListAlerts, "textListAlerts");
        // The empty-state text starts hidden and is shown only by the error paths in loadAlerts.
        textListAlerts.setVisibility(View.GONE);

        ((SwipeRefreshLayout)this._$_findCachedViewById(R.id.swipeRefreshAlerts)).setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                AlertActivity.this.loadAlerts();
            }
        });

        // The first load runs right away; after that, loads come only from the swipe gesture.
        this.loadAlerts();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intrinsics.checkNotNullParameter(item, "item");
        boolean handled;
        // Only the home (up) item is handled here. It is routed through onBackPressed so it gets
        // the same transition; other items go to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                Log.d("AlertActivity", "Cerrando panel de alertas");
                this.onBackPressed();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Looks a view up once and keeps it in _$_findViewCache. A lookup that finds nothing stores
     * null, and because get also returns null for it, the next call searches the layout again
     * instead of trusting the cached miss. Ids are boxed to Integer keys.
     */
    public View _$_findCachedViewById(int id) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        View view = (View)this._$_findViewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this._$_findViewCache.put(id, view);
        }

        return view;
    }

    public final SessionPrefs getSession() {
        return (SessionPrefs)this.sessionLazy.getValue();
    }

    public final void loadAlerts() {
        Log.d("AlertActivity", "loadAlerts: Recuperando Lista de Alertas");

        SwipeRefreshLayout swipeRefreshAlerts = (SwipeRefreshLayout)this._$_findCachedViewById(R.id.swipeRefreshAlerts);
        Intrinsics.checkNotNullExpressionValue(swipeRefreshAlerts, "swipeRefreshAlerts");
        // The spinner is turned on here because setRefreshing(true) is needed for the first load
        // started from onCreate; the swipe gesture alone would only show it for user-started
        // refreshes.
        swipeRefreshAlerts.setRefreshing(true);

        // Credentials are read from SessionPrefs on every load, so a changed session takes effect
        // at the next refresh.
        String account = this.getSession().getCurrentAccount();
        String user = this.getSession().getCurrentUser();
        String password = this.getSession().getCurrentPassword();

        // On Android, Retrofit's enqueue runs the request off the main thread and delivers
        // onResponse or onFailure on the main thread, which is why the callbacks change views
        // directly.
        ApiProvider.get().getAlertList(account, user, password).enqueue(new Callback<GetAlertListResponse>() {

            @Override
            public void onResponse(Call<GetAlertListResponse> call, Response<GetAlertListResponse> response) {

                Intrinsics.checkNotNullParameter(call, "call");
                Intrinsics.checkNotNullParameter(response, "response");

                Log.d("AlertActivity", "loadAlerts: response - " + response.body());

                // Retrofit leaves the body null for non-2xx HTTP replies, so those go to the else
                // branch, which also shows a toast.
                if (response.body() != null) {

                    String status = response.body().getStatus();
                    // The status must be non-null; checkNotNull throws NullPointerException
                    // otherwise.
                    Intrinsics.checkNotNull(status);

                    // Only the exact string "OK" counts as success. Any other status, such as "ok"
                    // or "ERROR", shows the empty-state text.
                    if (Intrinsics.areEqual(status, "OK")) {

                        AppCompatTextView textListAlerts = (AppCompatTextView) AlertActivity.this._$_findCachedViewById(R.id.textListAlerts);
                        Intrinsics.checkNotNullExpressionValue(textListAlerts, "textListAlerts");
                        textListAlerts.setVisibility(View.GONE);

                        RecyclerView recyclerListAlerts = (RecyclerView) AlertActivity.this._$_findCachedViewById(R.id.recycler_list_alerts);
                        Intrinsics.checkNotNullExpressionValue(recyclerListAlerts, "recycler_list_alerts");
                        recyclerListAlerts.setVisibility(View.VISIBLE);

                        GetAlertListResponse alertList = response.body();
                        Intrinsics.checkNotNull(alertList);

                        List<GetAlertData> items = alertList.getItems();
                        // items is used without a null check, so the server must send a list,
                        // though it may be empty. An empty list shows an empty RecyclerView, not
                        // the empty-state text.
                        Log.d("AlertActivity", "Alertas Obtenidas: " + items.size());

                        recyclerListAlerts = (RecyclerView) AlertActivity.this._$_findCachedViewById(R.id.recycler_list_alerts);
                        Intrinsics.checkNotNullExpressionValue(recyclerListAlerts, "recycler_list_alerts");
                        // A new layout manager and a new AlertAdapter are attached on every
                        // successful load, so a refresh rebuilds the list from scratch rather than
                        // updating the old adapter.
                        recyclerListAlerts.setLayoutManager(new LinearLayoutManager(AlertActivity.this));

                        recyclerListAlerts = (RecyclerView) AlertActivity.this._$_findCachedViewById(R.id.recycler_list_alerts);
                        Intrinsics.checkNotNullExpressionValue(recyclerListAlerts, "recycler_list_alerts");
                        recyclerListAlerts.setAdapter(new AlertAdapter(items));

                    } else {

                        // A reply whose status is not "OK" swaps the views without a toast.
                        Log.e("AlertActivity", "error al obtener datos de alertas");
                        AppCompatTextView textListAlerts = (AppCompatTextView) AlertActivity.this._$_findCachedViewById(R.id.textListAlerts);
                        Intrinsics.checkNotNullExpressionValue(textListAlerts, "textListAlerts");
                        textListAlerts.setVisibility(View.VISIBLE);

                        RecyclerView recyclerListAlerts = (RecyclerView) AlertActivity.this._$_findCachedViewById(R.id.recycler_list_alerts);
                        Intrinsics.checkNotNullExpressionValue(recyclerListAlerts, "recycler_list_alerts");
                        recyclerListAlerts.setVisibility(View.GONE);

                    }

                    SwipeRefreshLayout swipeRefreshAlerts = (SwipeRefreshLayout)AlertActivity.this._$_findCachedViewById(R.id.swipeRefreshAlerts);
                    Intrinsics.checkNotNullExpressionValue(swipeRefreshAlerts, "swipeRefreshAlerts");
                    // The spinner is stopped in both status branches.
                    swipeRefreshAlerts.setRefreshing(false);

                } else {

                    AppCompatTextView textListAlerts = (AppCompatTextView) AlertActivity.this._$_findCachedViewById(R.id.textListAlerts);
                    Intrinsics.checkNotNullExpressionValue(textListAlerts, "textListAlerts");
                    textListAlerts.setVisibility(View.VISIBLE);

                    RecyclerView recyclerListAlerts = (RecyclerView) AlertActivity.this._$_findCachedViewById(R.id.recycler_list_alerts);
                    Intrinsics.checkNotNullExpressionValue(recyclerListAlerts, "recycler_list_alerts");
                    recyclerListAlerts.setVisibility(View.GONE);

                    SwipeRefreshLayout swipeRefreshAlerts = (SwipeRefreshLayout)AlertActivity.this._$_findCachedViewById(R.id.swipeRefreshAlerts);
                    Intrinsics.checkNotNullExpressionValue(swipeRefreshAlerts, "swipeRefreshAlerts");
                    swipeRefreshAlerts.setRefreshing(false);

                    // Only the null-body path shows this toast.
                    Toast.makeText(AlertActivity.this, R.string.ws_no_data, Toast.LENGTH_LONG).show();

                }
            }

            // Runs on network errors, unparseable bodies or a cancelled call. It stops the spinner
            // and shows the empty-state text, but leaves the RecyclerView's visibility unchanged.
            @Override
            public void onFailure(Call<GetAlertListResponse> call, Throwable t) {

                Intrinsics.checkNotNullParameter(call, "call");
                Intrinsics.checkNotNullParameter(t, "t");
                Log.e("AlertActivity", "loadAlerts: " + t.getMessage());

                SwipeRefreshLayout swipeRefreshAlerts = (SwipeRefreshLayout)AlertActivity.this._$_findCachedViewById(R.id.swipeRefreshAlerts);
                Intrinsics.checkNotNullExpressionValue(swipeRefreshAlerts, "swipeRefreshAlerts");
                swipeRefreshAlerts.setRefreshing(false);

                AppCompatTextView textListAlerts = (AppCompatTextView)AlertActivity.this._$_findCachedViewById(R.id.textListAlerts);
                Intrinsics.checkNotNullExpressionValue(textListAlerts, "textListAlerts");
                textListAlerts.setVisibility(View.VISIBLE);

            }

        });

    }

}
