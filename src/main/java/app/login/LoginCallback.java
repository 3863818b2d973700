package app.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;

import com.google.firebase.iid.FirebaseInstanceId;
import com.belranix.appvectorgps.R;
import com.belranix.vyrtrack.data.model.AccountLoginResponse;
import com.belranix.vyrtrack.ui.login.LoginActivity;

import app.helper.SessionPrefs;
import app.helper.TokenHelper;
import app.helper.TokenRefreshListener;

import m.b.c.i;

import n.b.a.b.k.h;
import n.b.a.b.k.j;
import n.b.c.l.o_2;

import t.c0;
import t.d;
import t.f;

// Esto se usa para la llamada al servicio de login
public final class LoginCallback implements f<AccountLoginResponse> {
    public final LoginActivity activity;

    public final i dialog;

    public final String account;

    public final String user;

    public final String password;

    @Override
    public void a(d<AccountLoginResponse> call, Throwable t) {
        q.n.c.f.e(call, "call");
        q.n.c.f.e(t, "t");
        if (call.r()) {
            Log.e(activity.tag, "login: request was cancelled");
        } else { // request was failed
            Log.e(activity.tag, "login: " + t.getMessage());
            dialog.dismiss(); // Si llega a un error, ocultar el progreso
        }
    }

    @Override
    public void b(d<AccountLoginResponse> call, c0<AccountLoginResponse> response) {
        q.n.c.f.e(call, "call");
        q.n.c.f.e(response, "response");
        Log.d(activity.tag, "response: " + response.b);

        if (response.b != null) {
            String status = response.b.getStatus();
            q.n.c.f.c(status);
            if (q.n.c.f.a(status, "OK")) {
                Log.d(activity.tag, "Se obtuvo respuesta de login diferente a error");
                TokenHelper tokenHelper = new TokenHelper();
                Context mCurrentContext = activity.getApplicationContext();
                // Registra el listener que recibe el resultado del id de Firebase
                h<o_2> instanceIdTask = FirebaseInstanceId.getInstance(n.b.c.c.b()).f();
                TokenRefreshListener<o_2> tokenRefreshListener =
                        new TokenRefreshListener<>(tokenHelper, mCurrentContext);
                ((n.b.a.b.k.c0) instanceIdTask).b(j.a, tokenRefreshListener);
                SharedPreferences.Editor editor = activity.pManager.edit();
                editor.putBoolean("KEY_CURRENT_LOGIN", true);
                editor.putString("KEY_CURRENT_ACCOUNT", account);
                editor.putString("KEY_CURRENT_USER", user);
                editor.putString("KEY_CURRENT_PASSWORD", password);
                editor.apply();
                if (response.b.getDescription() != null) {
                    // Obtiene la descripcion y la guarda en la sesion
                    SessionPrefs session = (SessionPrefs) activity.sessionLazy.getValue();
                    session.putValue("string", "KEY_CURRENT_USER_DESC", response.b.getDescription());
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
                        response.b.getMsg(),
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

        final Button loginButton =
                (AppCompatButton) activity.getViewById(R.id.login_btn_login);
        loginButton.setEnabled(true);
    }

    public LoginCallback(LoginActivity activity, i dialog, String account, String user, String password) {
        this.activity = activity;
        this.dialog = dialog;
        this.account = account;
        this.user = user;
        this.password = password;
    }
}
