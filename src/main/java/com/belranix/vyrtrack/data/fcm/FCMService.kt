/*
 * Handles push messages and token refreshes from Firebase Cloud Messaging. onMessageReceived reads
 * only the notification part of a message and passes its title, body and ticker to
 * sendNotification, which posts a notification that opens AlertActivity when tapped. onNewToken
 * acts only for a logged-in session: it stores the new token in default shared preferences and
 * asks the remote API either to register it or to replace the previously saved one.
 */
package com.belranix.vyrtrack.data.fcm

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.preference.PreferenceManager
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.belranix.appvectorgps.R
import com.belranix.vyrtrack.ui.alerts.AlertActivity

import app.remote.api.ApiProvider
import app.helper.SessionPrefs
import app.helper.TokenCallback

class FCMService : FirebaseMessagingService() {
    
    private val TAG = "FCMService"

    /**
     * A message that carries only a data payload posts nothing, since the data map is never read.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.d(TAG, "From: ${remoteMessage.from}")

        // The notification is built from the message payload when it carries one
        remoteMessage.notification?.let {
            Log.d(TAG, "Message Notification Title: ${it.title}")
            Log.d(TAG, "Message Notification Body: ${it.body}")
            Log.d(TAG, "Message Notification Icon: ${it.icon}")
            Log.d(TAG, "Message Notification Tag: ${it.tag}")
            Log.d(TAG, "Message Notification Ticker: ${it.ticker}")

            // Title, body or ticker may be missing: the notification is posted without them.
            sendNotification(it.title, it.body, it.ticker)
        }
    }

    override fun onNewToken(token: String) {
        Log.d(TAG, "Refreshed token: $token")

        // Without a logged-in session the new token is ignored, so nothing is stored locally or
        // sent to the server.
        val currentLogin = SessionPrefs(this@FCMService).getPreference("boolean", "KEY_CURRENT_LOGIN", false) as Boolean
        if (currentLogin) {
            // The previous token is read before the new one is written below, so the update
            // request can still pass the old value.
            val savedToken = SessionPrefs(this@FCMService).getSavedToken()
            val sp = PreferenceManager.getDefaultSharedPreferences(this@FCMService)
            sp.edit().apply {
                putString("KEY_SAVED_TOKEN", token)
            }.apply()

            // An empty saved token means none was registered before, so the server gets a save
            // request; otherwise it gets an update naming both the old and the new token.
            if (savedToken.isEmpty()) {
                // Save Token
                Log.d("Helper", "Registrando Token: $token")
                val account = SessionPrefs(this@FCMService).getCurrentAccount()
                val user = SessionPrefs(this@FCMService).getCurrentUser()

                ApiProvider.get().manageToken("save", account, user, token)
                    .enqueue(TokenCallback())
            } else {
                // Update Token
                Log.d("Helper", "Actualizando Token - Anterior: $savedToken | Nuevo: $token")
                val account = SessionPrefs(this@FCMService).getCurrentAccount()
                val user = SessionPrefs(this@FCMService).getCurrentUser()

                ApiProvider.get().updateToken("update", account, user, savedToken, token)
                    .enqueue(TokenCallback())
            }
        }
    }

    /**
     * A null title or body is passed to the builder unchanged, so that text is simply left out of
     * the notification.
     */
    private fun sendNotification(title: String?, body: String?, ticker: String?) {
        val intent = Intent(this, AlertActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // FLAG_ONE_SHOT lets this pending intent fire only once, and CLEAR_TOP brings a running
        // AlertActivity to the front instead of stacking a second copy.
        val pendingIntent = PendingIntent.getActivity(
            this, 0 /* Request code */, intent,
            PendingIntent.FLAG_ONE_SHOT
        )

        val channelId = getString(R.string.default_notification_channel_id)
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder = NotificationCompat.Builder(this, channelId).apply {
            setSmallIcon(R.drawable.ic_stat_ic_notification)
            setContentTitle(title)
            setContentText(body)
            setAutoCancel(true)
            setSound(defaultSoundUri)
            setContentIntent(pendingIntent)
        }

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This runs for every notification; registering a channel id that already exists keeps
            // that channel instead of adding another.
            val channel = NotificationChannel(
                channelId,
                "Channel",
                NotificationManager.IMPORTANCE_DEFAULT
            )
            notificationManager.createNotificationChannel(channel)
        }

        // The ticker is used as the notification tag and the id is fixed at 0, so a new message
        // with the same ticker, or with none, replaces the earlier notification instead of adding
        // one.
        notificationManager.notify(ticker, 0 /* ID of notification */, notificationBuilder.build())
    }
}
