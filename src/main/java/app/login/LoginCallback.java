/*
 * Handles the result of the login request started from the login screen. On a response whose
 * status is exactly "OK", it starts an asynchronous Firebase instance-id lookup whose result goes
 * to a TokenRefreshListener. It then saves the login flag and the three credentials in the
 * activity's preferences, stores the optional description in the session, closes the progress
 * dialog and opens the next screen. Any other status, or an empty body, closes the dialog and
 * shows a toast instead. Every path, failures included, re-enables the login button so the user
 * can try again.
 */
package app.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.belranix.appvectorgps.R;
import com.belranix.vyrtrack.data.model.AccountLoginResponse;
import com.belranix.vyrtrack.ui.login.LoginActivity;

import app.helper.SessionPrefs;
import app.helper.TokenHelper;
import app.helper.TokenRefreshListener;

import androidx.appcompat.app.AlertDialog;

import kotlin.jvm.internal.Intrinsics;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

// Esto se usa para la llamada al servicio de login
public final class LoginCallback implements Callback<AccountLoginResponse> {
    public final LoginActivity activity;

    public final AlertDialog dialog;

    /**
     * Values as entered for this request; they are written to preferences only after an "OK"
     * status.
     */
    public final String account;

    public final String user;

    public final String password;

    @Override
    public void onFailure(Call<AccountLoginResponse> call, Throwable t) {
        // A cancelled call only logs, so the progress dialog is dismissed only on the other
        // branch.
        if (call.isCanceled()) {
            Log.e(activity.tag, "login: request was cancelled");
        } else { // request was failed
            Log.e(activity.tag, "login: " + t.getMessage());
            dialog.dismiss(); // Si llega a un error, ocultar el progreso
        }
        // Se habilita el boton para reintentar
        activity._$_findCachedViewById(R.id.login_btn_login).setEnabled(true);
    }

    @Override
    public void onResponse(Call<AccountLoginResponse> call, Response<AccountLoginResponse> response) {
        Log.d(activity.tag, "response: " + response.body());

        if (response.body() != null) {
            String status = response.body().getStatus();
            // A body with a null status throws here, ending the method before any later step runs.
            Intrinsics.checkNotNull(status);
            // The comparison is exact and case-sensitive, so "ok" or any other value takes the
            // error branch and shows the server's msg.
            if ("OK".equals(status)) {
                Log.d(activity.tag, "Se obtuvo respuesta de login diferente a error");
                TokenHelper tokenHelper = new TokenHelper();
                Context mCurrentContext = activity.getApplicationContext();
                // Registra el listener que recibe el resultado del id de Firebase
                Task<InstanceIdResult> instanceIdTask = FirebaseInstanceId.getInstance(FirebaseApp.getInstance()).getInstanceId();
                TokenRefreshListener<InstanceIdResult> tokenRefreshListener =
                        new TokenRefreshListener<>(tokenHelper, mCurrentContext);
                // The listener runs on the main thread once the id arrives; nothing here waits for
                // it, so the next screen may open before it has run.
                instanceIdTask.addOnSuccessListener(TaskExecutors.MAIN_THREAD, tokenRefreshListener);
                SharedPreferences.Editor editor = activity.preferences.edit();
                editor.putBoolean("KEY_CURRENT_LOGIN", true);
                editor.putString("KEY_CURRENT_ACCOUNT", account);
                editor.putString("KEY_CURRENT_USER", user);
                editor.putString("KEY_CURRENT_PASSWORD", password);
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background, so the next screen can read these keys immediately.
                editor.apply();
                if (response.body().getDescription() != null) {
                    // Obtiene la descripcion y la guarda en la sesion
                    SessionPrefs session = activity.sessionLazy.getValue();
                    // Written only when the server sent a description; otherwise this key is left
                    // untouched here.
                    session.putPreference("string", "KEY_CURRENT_USER_DESC", response.body().getDescription());
                }
                dialog.dismiss();
                activity.openNextScreen(false); // Siguiente pantalla
            } else {
                // Hubo un error al loguear
                Log.e(activity.tag, "Se obtuvo un error al loguear");
                dialog.dismiss();
                // Muestra el mensaje de error
                Toast.makeText(
                        activity.getApplicationContext(),
                        response.body().getMsg(),
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            // La respuesta llego sin cuerpo
            dialog.dismiss();
            Toast.makeText(
                    activity.getApplicationContext(),
                    R.string.login_failed,
                    Toast.LENGTH_SHORT).show();
        }

        // Runs after every branch, including after the next screen has been opened.
        final Button loginButton =
                (AppCompatButton) activity._$_findCachedViewById(R.id.login_btn_login);
        loginButton.setEnabled(true);
    }

    public LoginCallback(LoginActivity activity, AlertDialog dialog, String account, String user, String password) {
        this.activity = activity;
        this.dialog = dialog;
        this.account = account;
        this.user = user;
        this.password = password;
    }
}
