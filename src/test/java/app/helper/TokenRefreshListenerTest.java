/*
 * Checks the path from login to token registration. After a login through the real login screen,
 * passing an instance-id result to TokenRefreshListener must make the server record that token for
 * the account and user. The token must also be kept in preferences.
 */
package app.helper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.widget.TextView;


import com.belranix.appvectorgps.R;
import com.belranix.vyrtrack.ui.login.LoginActivity;
import com.google.firebase.iid.InstanceIdResult;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import testsupport.StandIn;

@RunWith(RobolectricTestRunner.class)
public class TokenRefreshListenerTest {
    @Rule
    public final StandIn standIn = new StandIn();
    /**
     * Field initializers run in textual order, so standIn must be declared above this line for
     * prefs to read it.
     */
    private final SharedPreferences prefs = standIn.prefs;

    /** The instance-id result that Firebase's servers hand over. */
    private static InstanceIdResult result(String token) {
        return new InstanceIdResult() {
            @Override
            public String getId() {
                return "instance-1";
            }

            @Override
            public String getToken() {
                return token;
            }
        };
    }

    @Test
    public void instanceIdAfterLoginRegistersTheToken() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) activity.findViewById(R.id.login_input_account)).setText("demo");
        ((TextView) activity.findViewById(R.id.login_input_user)).setText("luis");
        ((TextView) activity.findViewById(R.id.login_input_password)).setText("luis123");
        activity.findViewById(R.id.login_btn_login).performClick();
        // The login screen starts the next activity only after the server accepts the login, which
        // also sets the session flag that registerToken checks.
        StandIn.await(() -> shadowOf(activity).getNextStartedActivity() != null);

        // Called directly with the application context. Only getToken is read on this path,
        // because registerToken takes just the token.
        new TokenRefreshListener<>(new TokenHelper(), activity.getApplicationContext()).onSuccess(result("token-9"));

        StandIn.await(() -> standIn.server.tokens("demo", "luis").equals(Collections.singletonList("token-9")));
        assertEquals("token-9", prefs.getString("KEY_SAVED_TOKEN", ""));
    }
}
