/*
 * Entry screen that decides whether the user can skip the login form. onCreate first enqueues the
 * app-options request, then scans installed packages for Google Maps. Without Maps, a blocking
 * dialog offers to download it or close the app. With Maps, a stored KEY_CURRENT_LOGIN flag sends
 * the user on through openNextScreen; otherwise the two buttons get LoginClickListener instances.
 * Resource flags then hide the webpage button or the account field and prefill a default account.
 * loginCall and appOptionsCall are kept so onPause can cancel both.
 */
package com.belranix.vyrtrack.ui.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.preference.PreferenceManager;

import app.remote.api.ApiProvider;
import app.helper.ConfigCallback;
import app.helper.SessionPrefs;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.belranix.appvectorgps.R;
import com.belranix.vyrtrack.data.model.AccountLoginResponse;
import com.belranix.vyrtrack.data.model.StatusItemsResponse;
import com.belranix.vyrtrack.ui.maps.MapsActivity;
import com.belranix.vyrtrack.ui.panel.PanelActivity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import retrofit2.Call;

/**
 *
 * Login Activity de la aplicación
 *
 */

public final class LoginActivity extends AppCompatActivity {

    /**
     * Assigned only on the Maps-installed path of onCreate and null otherwise.
     */
    public SharedPreferences preferences;

    /**
     * Assigned by LoginClickListener when a login request is sent, so it is null until the first
     * attempt; onPause cancels it.
     */
    public Call<AccountLoginResponse> loginCall;

    public Call<StatusItemsResponse> appOptionsCall;

    public HashMap _$_findViewCache;

    /**
     * Log tag, also read by LoginClickListener.
     */
    public final String tag = LoginActivity.class.getSimpleName();

    public final Lazy<SessionPrefs> sessionLazy = LazyKt.lazy(new Function0<SessionPrefs>() {

        @Override
        public SessionPrefs invoke() {
            return new SessionPrefs(LoginActivity.this);
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The theme is set before super.onCreate and setContentView so that the inflated views use
        // it.
        this.setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_login);

        Intrinsics.checkNotNullParameter(this, "context");
        Log.d("Helper", "Obteniendo parametros de la aplicacióm");
        // Sent before the Maps check, so the options load whichever branch follows; ConfigCallback
        // handles the reply.
        Call<StatusItemsResponse> call = ApiProvider.get().getAppOptions();
        call.enqueue(new ConfigCallback(this));
        this.appOptionsCall = call;

        Log.d(this.tag, "onCreate: iniciando la carga de formulario de login");
        Log.d(this.tag, "onCreate: savedInstanceState - " + savedInstanceState);

        List<PackageInfo> pkgAppsList = this.getPackageManager().getInstalledPackages(PackageManager.GET_META_DATA);
        Intrinsics.checkNotNullExpressionValue(pkgAppsList, "packageManager.getInstal…ageManager.GET_META_DATA)");
        Iterator<PackageInfo> iterator = pkgAppsList.iterator();

        boolean binstall;
        PackageInfo pkg;

        // Scans until a package named exactly com.google.android.apps.maps is found. A match sets
        // binstall to true and breaks; running out of packages sets it to false. With no match
        // among, say, 120 packages, all 120 are logged and checked.
        while(true) {

            if (iterator.hasNext()) {

                pkg = iterator.next();
                Log.d("LoginActivity", "Package name: " + pkg.packageName);

                if (!Intrinsics.areEqual(pkg.packageName, "com.google.android.apps.maps")) {
                    continue;
                }

                binstall = true;
                break;

            }

            binstall = false;
            break;

        }

        if (binstall) {

            SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            Intrinsics.checkNotNullExpressionValue(defaultPreferences, "PreferenceManager.getDef…ltSharedPreferences(this)");
            this.preferences = defaultPreferences;

            // The flag defaults to false, so a first launch with no stored value shows the form.
            boolean isUserLogged = this.preferences.getBoolean("KEY_CURRENT_LOGIN", false);

            if (isUserLogged) {
                // true skips the slide animation for this automatic jump. onCreate keeps running
                // afterwards, so the resource-driven view changes below still happen.
                this.openNextScreen(true);
            } else {

                AppCompatButton btnLogin = (AppCompatButton)this._$_findCachedViewById(R.id.login_btn_login);
                // kind 0 sends the login and kind 1 opens the webpage; both listeners share this
                // activity as their target.
                LoginClickListener listenerLogin = new LoginClickListener(0, this);
                btnLogin.setOnClickListener(listenerLogin);

                AppCompatButton btnOpenWebpage = (AppCompatButton)this._$_findCachedViewById(R.id.btn_open_webpage);
                LoginClickListener listenerOpenWebpage = new LoginClickListener(1, this);
                btnOpenWebpage.setOnClickListener(listenerOpenWebpage);

            }

        } else {

            Log.e(this.tag, "onCreate: Google Maps no esta instalado, instalar desde playstore");

            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);

            // Back and outside taps cannot dismiss the dialog, and both buttons end in
            // finishAffinity, so the app cannot go on without Maps.
            alertBuilder.setCancelable(false);
            alertBuilder.setTitle("Google Maps Requerido!");
            alertBuilder.setMessage("Se requiere de google maps para el funcionamiento de la cartografia, descargalo de google play y vuelve a abrir la aplicación");

            alertBuilder.setNegativeButton("Cerrar", new MapsRequiredDialogListener(0, this));
            alertBuilder.setPositiveButton("Descargar", new MapsRequiredDialogListener(1, this));

            alertBuilder.show();

        }

        // These steps run on every path, including after openNextScreen and while the Maps dialog
        // is showing.
        if (!this.getResources().getBoolean(R.bool.app_open_webpage)) {

            Button btnOpenWebpage = (AppCompatButton)this._$_findCachedViewById(R.id.btn_open_webpage);
            Intrinsics.checkNotNullExpressionValue(btnOpenWebpage, "btn_open_webpage");
            btnOpenWebpage.setVisibility(View.GONE);

        }

        if (!this.getResources().getBoolean(R.bool.login_show_account)) {

            TextInputLayout inputLayout = (TextInputLayout)this._$_findCachedViewById(R.id.textInputLayout);
            Intrinsics.checkNotNullExpressionValue(inputLayout, "textInputLayout");
            inputLayout.setVisibility(View.GONE);

        }

        String account = this.getResources().getString(R.string.login_default_account);
        Intrinsics.checkNotNullExpressionValue(account, "resources.getString(R.st…ng.login_default_account)");

        // An empty default-account string leaves the field as the layout defines it.
        if (account.length() > 0) {

            TextInputEditText inputAccount = (TextInputEditText)this._$_findCachedViewById(R.id.login_input_account);
            inputAccount.setText((CharSequence)account);

        }

    }

    @Override
    public void onPause() {

        super.onPause();

        // A cancelled Retrofit call reports to its callback's onFailure. The null check covers a
        // pause before any login attempt.
        if (this.loginCall != null) {

            this.loginCall.cancel();

        }

        if (this.appOptionsCall != null) {

            this.appOptionsCall.cancel();

        }
    }

    /**
     * Same view cache as in AlertActivity: a found view is kept by id, and a miss stores null and
     * is searched again on the next call.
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

    /**
     * Goes to MapsActivity when the open_mapsactivity flag is true, and to PanelActivity
     * otherwise. finishAffinity then closes this activity and any below it in the task, so back
     * from the next screen leaves the app instead of returning to login. Passing true, as the
     * stored-login path does, keeps the default transition.
     */
    public final void openNextScreen(boolean hideAnimation) {

        Intent intentPanel = new Intent(this, PanelActivity.class);
        Intent intentMaps = new Intent(this, MapsActivity.class);

        boolean openMaps = this.getResources().getBoolean(R.bool.open_mapsactivity);
        Intent nextIntent;

        if (openMaps) {
            nextIntent = intentMaps;
        } else {
            nextIntent = intentPanel;
        }

        this.startActivity(nextIntent);

        if (!hideAnimation) {
            this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }

        this.finishAffinity();

    }

}
