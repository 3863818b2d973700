/*
 * Drives FCMService built through Robolectric. A push message must post a notification that opens
 * AlertActivity and clears on tap. A new token must be saved and later replaced on the server, but
 * only while the session flag says logged in. Account and user are preset for every test, but the
 * login flag is not, so it reads false unless a test sets it.
 */
package com.belranix.vyrtrack.data.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;


import com.belranix.vyrtrack.ui.alerts.AlertActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import testsupport.StandIn;

@RunWith(RobolectricTestRunner.class)
public class FCMServiceTest {
    @Rule
    public final StandIn standIn = new StandIn();
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = standIn.prefs;

    @Before
    public void setUp() {
        prefs.edit().putString("KEY_CURRENT_ACCOUNT", "demo").putString("KEY_CURRENT_USER", "ana").apply();
    }

    private static FCMService service() {
        // Each call makes a fresh service, so anything carried between calls lives in the shared
        // preferences and on the server.
        return Robolectric.buildService(FCMService.class).create().get();
    }

    @Test
    public void pushMessagePostsANotificationThatOpensTheAlerts() {
        Map<String, String> data = new HashMap<>();
        data.put("gcm.n.e", "1");
        data.put("gcm.n.title", "Exceso de velocidad");
        data.put("gcm.n.body", "ABC-123 a 95 km/h");
        data.put("gcm.n.ticker", "alerta-A1");

        // Delivered straight to onMessageReceived, with the whole payload in the data map.
        service().onMessageReceived(new RemoteMessage.Builder("server@fcm").setData(data).build());

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Looked up by the ticker value as tag and id 0. A different tag or id would return null
        // here and fail on the next line.
        Notification notification = shadowOf(manager).getNotification("alerta-A1", 0);
        assertEquals("Exceso de velocidad", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("ABC-123 a 95 km/h", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(AlertActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // Auto-cancel makes the notification go away when it is tapped.
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
    }

    @Test
    public void pushMessageWithOnlyABodyIsStillPosted() {
        Map<String, String> data = new HashMap<>();
        data.put("gcm.n.e", "1");
        data.put("gcm.n.body", "ABC-123 sin senal");

        service().onMessageReceived(new RemoteMessage.Builder("server@fcm").setData(data).build());

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // With no ticker, the notification is found under a null tag, and it is posted without any
        // title.
        assertEquals("ABC-123 sin senal",
                shadowOf(manager).getNotification(null, 0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void newTokenIsSavedThenUpdatedWhileLoggedIn() {
        prefs.edit().putBoolean("KEY_CURRENT_LOGIN", true).apply();

        service().onNewToken("token-1");
        StandIn.await(() -> standIn.server.tokens("demo", "ana").equals(Collections.singletonList("token-1")));
        assertEquals("token-1", prefs.getString("KEY_SAVED_TOKEN", ""));

        // The second token finds token-1 saved, so it goes as an update. The server list then
        // holds only token-2, which shows the old entry was replaced.
        service().onNewToken("token-2");
        StandIn.await(() -> standIn.server.tokens("demo", "ana").equals(Arrays.asList("token-2")));
        assertEquals("token-2", prefs.getString("KEY_SAVED_TOKEN", ""));
    }

    @Test
    public void newTokenIsIgnoredWhileLoggedOut() {
        // Without the login flag, no request is made and nothing is stored, so checking at once,
        // without waiting, is enough.
        service().onNewToken("token-1");

        assertFalse(prefs.contains("KEY_SAVED_TOKEN"));
        assertTrue(standIn.server.tokens("demo", "ana").isEmpty());
    }
}
