/*
 * Two helpers that read device and session state. formatDate reorders a server timestamp for
 * display. registerToken sends the push token to the server through ApiProvider, and TokenCallback
 * logs the reply.
 */
package app.helper

import android.content.Context

import androidx.core.os.ConfigurationCompat
import app.remote.api.ApiProvider
import java.text.ParseException
import java.text.SimpleDateFormat

/**
 * Fechas del servidor para mostrar y registro del token de notificaciones.
 */
class TokenHelper {

    /**
     * A server date "yyyy/MM/dd HH:mm:ss" shown as day/month/year and time in the device's
     * locale. Text in any other form is returned as it is.
     */
    fun formatDate(context: Context, date: String): String {
        val locale = ConfigurationCompat.getLocales(context.resources.configuration).get(0)
        // Parsing and formatting share one locale. Text that fails to parse falls back to the raw
        // input through the elvis return. Example: year/month/day followed by the time comes back
        // as day/month/year with the same time.
        val parsed = try {
            SimpleDateFormat("yyyy/MM/dd HH:mm:ss", locale).parse(date)
        } catch (e: ParseException) {
            null
        } ?: return date
        return SimpleDateFormat("dd/MM/yyyy HH:mm:ss", locale).format(parsed)
    }

    /**
     * While logged in, stores the token and saves it on the server the first time, or replaces the
     * stored one there; logged out, the token is dropped.
     */
    fun registerToken(context: Context, token: String) {
        val session = SessionPrefs(context)
        if (!(session.getPreference("boolean", "KEY_CURRENT_LOGIN", false) as Boolean)) {
            return
        }
        // Read before the overwrite below, because the update call must name the token being
        // replaced.
        val savedToken = session.getSavedToken()
        session.putPreference("string", "KEY_SAVED_TOKEN", token)
        val account = session.getCurrentAccount()
        val user = session.getCurrentUser()
        // An empty saved token means none was stored before, so the server gets a save. Otherwise
        // it gets an update carrying both the old and the new token.
        if (savedToken.isEmpty()) {
            ApiProvider.get().manageToken("save", account, user, token).enqueue(TokenCallback())
        } else {
            ApiProvider.get().updateToken("update", account, user, savedToken, token).enqueue(TokenCallback())
        }
    }
}
