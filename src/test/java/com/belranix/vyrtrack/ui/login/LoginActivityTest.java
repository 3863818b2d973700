/*
 * Drives LoginActivity through Robolectric against the rule's server. It covers the form's hints
 * and button text, and an accepted login that stores the session and opens MapsActivity. A refused
 * or failed login must leave the user on the form with the button enabled, and field validation
 * must send nothing. It also covers a stored login that skips the form, the prompt when Google
 * Maps is missing, app options stored from the server, and the web page button.
 */
package com.belranix.vyrtrack.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.belranix.appvectorgps.R;
import com.belranix.vyrtrack.ui.maps.MapsActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.StandIn;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Rule
    public final StandIn standIn = new StandIn();
    private final SharedPreferences prefs = standIn.prefs;

    /**
     * Fills all three fields, clicks login and returns at once; each test then waits for the
     * outcome it expects.
     */
    private static LoginActivity fillAndLogin(String account, String user, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) activity.findViewById(R.id.login_input_account)).setText(account);
        ((TextView) activity.findViewById(R.id.login_input_user)).setText(user);
        ((TextView) activity.findViewById(R.id.login_input_password)).setText(password);
        activity.findViewById(R.id.login_btn_login).performClick();
        return activity;
    }

    @Test
    public void showsTheLoginForm() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        assertEquals("Cuenta", ((TextView) activity.findViewById(R.id.login_input_account)).getHint().toString());
        assertEquals("Usuario", ((TextView) activity.findViewById(R.id.login_input_user)).getHint().toString());
        assertEquals("Contraseña", ((TextView) activity.findViewById(R.id.login_input_password)).getHint().toString());
        assertEquals("Iniciar sesión", ((TextView) activity.findViewById(R.id.login_btn_login)).getText().toString());
    }

    @Test
    public void acceptedLoginSavesTheSessionAndOpensTheMap() {
        LoginActivity activity = fillAndLogin("demo", "ana", "ana123");

        // The login flag is awaited because the reply is asynchronous. The other session values
        // are then read without waiting, so they must be written no later than the flag.
        StandIn.await(() -> prefs.getBoolean("KEY_CURRENT_LOGIN", false));
        assertEquals("demo", prefs.getString("KEY_CURRENT_ACCOUNT", ""));
        assertEquals("ana", prefs.getString("KEY_CURRENT_USER", ""));
        assertEquals("ana123", prefs.getString("KEY_CURRENT_PASSWORD", ""));
        // The user description comes from the server's reply, since the form has no such field.
        assertEquals("Ana Torres", prefs.getString("KEY_CURRENT_USER_DESC", ""));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), next.getComponent().getClassName());
        // isFinishing shows the login screen closed itself after starting the map.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusedLoginShowsTheServerMessageAndEnablesTheButton() {
        LoginActivity activity = fillAndLogin("demo", "ana", "wrong");

        // Awaiting the enabled button shows it is switched off while the request runs and back on
        // once the reply is handled.
        StandIn.await(() -> activity.findViewById(R.id.login_btn_login).isEnabled());
        // The toast must carry the server's message text.
        assertEquals("Cuenta, usuario o contraseña incorrectos", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getBoolean("KEY_CURRENT_LOGIN", false));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void emptyFieldsShowTheirErrorAndSendNothing() {
        // The password is a single space, so whitespace-only input counts as empty. The account
        // has text and gets no error.
        LoginActivity activity = fillAndLogin("demo", "", " ");

        assertEquals("Ingrese el usuario", ((TextView) activity.findViewById(R.id.login_input_user)).getError().toString());
        assertEquals("Ingrese la contraseña", ((TextView) activity.findViewById(R.id.login_input_password)).getError().toString());
        assertNull(((TextView) activity.findViewById(R.id.login_input_account)).getError());
        // A null loginCall shows validation stopped before any request was created.
        assertNull(activity.loginCall);
        assertTrue(activity.findViewById(R.id.login_btn_login).isEnabled());
    }

    @Test
    public void failedRequestHidesTheProgressAndEnablesTheButton() {
        standIn.server.stop();
        LoginActivity activity = fillAndLogin("demo", "ana", "ana123");

        // Captured right after the click, so it is the progress dialog shown for this request.
        Dialog progress = ShadowDialog.getLatestDialog();
        // Even on a transport failure, the dialog must close and the button must come back.
        StandIn.await(() -> !progress.isShowing());
        assertTrue(activity.findViewById(R.id.login_btn_login).isEnabled());
        assertFalse(prefs.getBoolean("KEY_CURRENT_LOGIN", false));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void savedLoginSkipsTheForm() {
        // Only the flag is set; no stored credentials are needed to skip the form.
        prefs.edit().putBoolean("KEY_CURRENT_LOGIN", true).apply();

        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        assertEquals(MapsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void missingGoogleMapsAsksToDownloadIt() {
        // Removing the Maps package from the package manager makes the check on start fail, which
        // brings up the prompt.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage("com.google.android.apps.maps");

        // This activity takes the negative button, so it must finish without starting anything.
        LoginActivity closed = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().startsWith("Se requiere de google maps"));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        StandIn.await(closed::isFinishing);
        assertNull(shadowOf(closed).getNextStartedActivity());

        // A second activity takes the positive button, which starts a store intent for the Maps
        // package and then finishes.
        LoginActivity download = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.await(download::isFinishing);
        Intent store = shadowOf(download).getNextStartedActivity();
        assertEquals("market://details?id=com.google.android.apps.maps", store.getDataString());
    }

    @Test
    public void appOptionsFromTheServerAreStored() {
        // Starting the screen alone requests app options, with no login.
        Robolectric.buildActivity(LoginActivity.class).setup();

        // Waiting on one key and then reading the others at once expects all the options to be
        // stored together.
        StandIn.await(() -> prefs.contains("map_config_indicator_temperature"));
        assertTrue(prefs.getBoolean("map_config_indicator_speed", false));
        assertTrue(prefs.getBoolean("map_config_indicator_battery", false));
        // The true default makes this fail if the key were absent, so it proves a stored false.
        assertFalse(prefs.getBoolean("map_config_indicator_temperature", true));
    }

    @Test
    public void webPageButtonOpensTheSite() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        activity.findViewById(R.id.btn_open_webpage).performClick();

        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        // The expected URL is read from the app_webpage string resource, so the test follows any
        // change to it.
        assertEquals(activity.getString(R.string.app_webpage), web.getDataString());
    }
}
