/*
 * One click handler for two buttons of LoginActivity, chosen by kind. For kind 0 it reads and
 * trims the account, user and password and marks each empty field with an error. When all three
 * are present, it disables the login button, shows a blocking progress dialog, hides the keyboard
 * and enqueues the login request with a LoginCallback. The request is also stored in the
 * activity's loginCall so onPause can cancel it. Kind 1 opens the webpage address from resources.
 */
package com.belranix.vyrtrack.ui.login;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;

import app.remote.api.ApiProvider;
import app.login.LoginCallback;

import com.google.android.material.textfield.TextInputEditText;
import com.belranix.appvectorgps.R;
import com.belranix.vyrtrack.data.model.AccountLoginResponse;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import retrofit2.Call;

/**
 *
 * Metodo Click del login
 *
 */

public final class LoginClickListener implements View.OnClickListener {

    // 0: iniciar sesión, 1: abrir la página web
    public final int kind;
    /**
     * Held as Object and cast to LoginActivity at each use, so any other type throws
     * ClassCastException on click.
     */
    public final Object target;

    @Override
    public final void onClick(View it) {

        // Any kind other than 0 or 1 reaches throw null, which throws NullPointerException.
        switch(this.kind) {

            case 0:

                // Log de debug
                Log.d(((LoginActivity)this.target).tag, "login: Iniciando Proceso de Login");

                // Verificando si los datos de usuario son validos
                TextInputEditText inputAccount = (TextInputEditText)((LoginActivity)this.target)._$_findCachedViewById(R.id.login_input_account);
                Intrinsics.checkNotNullExpressionValue(inputAccount, "login_input_account");
                // Because of the trim, a field of only spaces counts as empty, and " fleet " is
                // sent as "fleet".
                String account = StringsKt.trim((CharSequence)String.valueOf((Object)inputAccount.getText())).toString();

                TextInputEditText inputUser = (TextInputEditText)((LoginActivity)this.target)._$_findCachedViewById(R.id.login_input_user);
                Intrinsics.checkNotNullExpressionValue(inputUser, "login_input_user");
                String user = StringsKt.trim((CharSequence)String.valueOf((Object)inputUser.getText())).toString();

                TextInputEditText inputPassword = (TextInputEditText)((LoginActivity)this.target)._$_findCachedViewById(R.id.login_input_password);
                Intrinsics.checkNotNullExpressionValue(inputPassword, "login_input_password");
                String password = StringsKt.trim((CharSequence)String.valueOf((Object)inputPassword.getText())).toString();

                boolean valid = true;

                // Fields are checked in the order password, user, account, and each failing one
                // requests focus. Focus therefore ends on the last failure: with user and account
                // both empty, both show errors and the cursor lands in account.
                if (password.length() == 0) {

                    valid = false;

                    TextInputEditText passwordField = (TextInputEditText)((LoginActivity)this.target)._$_findCachedViewById(R.id.login_input_password);
                    Intrinsics.checkNotNullExpressionValue(passwordField, "login_input_password");
                    passwordField.setError(((LoginActivity)this.target).getApplicationContext().getString(R.string.input_password_empty));
                    ((TextInputEditText)((LoginActivity)this.target)._$_findCachedViewById(R.id.login_input_password)).requestFocus();

                }

                if (user.length() == 0) {

                    valid = false;

                    TextInputEditText userField = (TextInputEditText)((LoginActivity)this.target)._$_findCachedViewById(R.id.login_input_user);
                    Intrinsics.checkNotNullExpressionValue(userField, "login_input_user");
                    userField.setError(((LoginActivity)this.target).getApplicationContext().getString(R.string.input_user_empty));
                    ((TextInputEditText)((LoginActivity)this.target)._$_findCachedViewById(R.id.login_input_user)).requestFocus();

                }

                if (account.length() == 0) {

                    valid = false;

                    TextInputEditText accountField = (TextInputEditText)((LoginActivity)this.target)._$_findCachedViewById(R.id.login_input_account);
                    Intrinsics.checkNotNullExpressionValue(accountField, "login_input_account");
                    accountField.setError(((LoginActivity)this.target).getApplicationContext().getString(R.string.input_account_empty));
                    ((TextInputEditText)((LoginActivity)this.target)._$_findCachedViewById(R.id.login_input_account)).requestFocus();

                }

                // A request is sent only when all three trimmed fields are non-empty.
                if (valid) {

                    AppCompatButton btnLogin = (AppCompatButton)((LoginActivity)this.target)._$_findCachedViewById(R.id.login_btn_login);
                    Intrinsics.checkNotNullExpressionValue(btnLogin, "login_btn_login");
                    // Disabled to block a second submit while the request runs; this listener
                    // never re-enables it.
                    btnLogin.setEnabled(false);

                    // Mostrando mensaje de progreso
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder((LoginActivity)this.target);

                    // Inflated with a null parent because the dialog supplies its own container.
                    View dialogView = ((LoginActivity)this.target).getLayoutInflater().inflate(R.layout.progress_dialog, null);

                    TextView dialogMessage = (TextView)dialogView.findViewById(R.id.progress_text);
                    Intrinsics.checkNotNullExpressionValue(dialogMessage, "dialogMessage");
                    dialogMessage.setText(((LoginActivity)this.target).getString(R.string.progress_load));

                    alertBuilder.setView(dialogView);
                    // Not cancelable, so the user cannot dismiss it while waiting. The dialog is
                    // handed to LoginCallback below, and nothing here dismisses it.
                    alertBuilder.setCancelable(false);

                    AlertDialog dialogProgress = alertBuilder.create();
                    Intrinsics.checkNotNullExpressionValue(dialogProgress, "alertBuilder.create()");
                    dialogProgress.show();

                    // Ocultando teclado
                    View focus = ((LoginActivity)this.target).getCurrentFocus();

                    // The keyboard is hidden only when some view has focus, because that view's
                    // window token is needed.
                    if (focus != null) {

                        Object systemService = ((LoginActivity)this.target).getSystemService(Context.INPUT_METHOD_SERVICE);
                        InputMethodManager inputManager = (InputMethodManager) (systemService instanceof InputMethodManager ? systemService : null);

                        if (inputManager != null) {
                            inputManager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
                        }

                    }

                    Log.d(((LoginActivity)this.target).tag, "Enviando credenciales a webservice: cuenta: " + account + " - usuario: " + user);

                    // Stored on the activity before enqueue so that onPause can cancel it.
                    Call<AccountLoginResponse> login = ApiProvider.get().login(account, user, password);
                    (((LoginActivity)this.target)).loginCall = login;

                    if (login == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("callLogin");
                    }

                    // LoginCallback receives the dialog and the trimmed credentials, so the reply
                    // is handled with exactly what was sent.
                    login.enqueue(new LoginCallback((LoginActivity)this.target, dialogProgress, account, user, password));

                }

                return;

            case 1:

                // Opens the app_webpage resource as a VIEW intent and lets the system choose the
                // handler.
                Intent intentOpenWebpage = new Intent("android.intent.action.VIEW");
                intentOpenWebpage.setData(Uri.parse(((LoginActivity)this.target).getString(R.string.app_webpage)));

                ((LoginActivity) this.target).startActivity(intentOpenWebpage);

                return;

            default:
                throw null;

        }

    }

    public LoginClickListener(int kind, Object target) {

        this.kind = kind;
        this.target = target;

    }

}
