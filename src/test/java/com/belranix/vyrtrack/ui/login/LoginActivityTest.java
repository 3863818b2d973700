package com.belranix.vyrtrack.ui.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.widget.TextView;

import com.belranix.appvectorgps.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void showsTheLoginForm() {
        PackageInfo maps = new PackageInfo();
        maps.packageName = "com.google.android.apps.maps";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(maps);

        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        assertEquals("Cuenta", ((TextView) activity.findViewById(R.id.login_input_account)).getHint().toString());
        assertEquals("Usuario", ((TextView) activity.findViewById(R.id.login_input_user)).getHint().toString());
        assertEquals("Contraseña", ((TextView) activity.findViewById(R.id.login_input_password)).getHint().toString());
        assertEquals("Iniciar sesión", ((TextView) activity.findViewById(R.id.login_btn_login)).getText().toString());
    }
}
