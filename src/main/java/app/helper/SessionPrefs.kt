/*
 * Reads and writes session data in the app's default shared preferences through typed get and put
 * helpers, with the type chosen by a string. One editor is created with the object and reused for
 * every write, and each write is applied asynchronously at once. The selected vehicle and fleet
 * are stored as JSON and rebuilt with Gson.
 */
package app.helper

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import com.google.gson.GsonBuilder
import com.belranix.vyrtrack.data.model.IdDescObject

class SessionPrefs(context: Context) {

    val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
    val editor: SharedPreferences.Editor = prefs.edit()
    val gson = GsonBuilder().create()

    fun getCurrentVehicle(): IdDescObject {
        val iddesc = getPreference(
            "string",
            "KEY_CURRENT_VEHICLE_SELECTED",
            ""
        ) as String
        // When nothing is stored, Gson parses an empty JSON object, so the caller gets an
        // IdDescObject with unset fields rather than null.
        return if (iddesc != "") {
            gson.fromJson(iddesc, IdDescObject::class.java)
        } else {
            gson.fromJson("{}", IdDescObject::class.java)
        }
    }

    fun getCurrentFleet(): IdDescObject {
        val iddesc = getPreference(
            "string",
            "KEY_CURRENT_FLEET_SELECTED",
            ""
        ) as String
        return if (iddesc != "") {
            gson.fromJson(iddesc, IdDescObject::class.java)
        } else {
            gson.fromJson("{}", IdDescObject::class.java)
        }
    }

    fun removePreference(
        key: String
    ) {
        // Goes through the shared editor, so any edits still pending on it are committed by the
        // same apply.
        editor.remove(key)
        editor.apply()
    }

    fun getPreference(
        type: String,
        key: String,
        default: Any
    ): Any? {
        // The default must have the class named by type, or its cast fails. Any other type string
        // returns null without reading.
        return when(type) {
            "string" -> prefs.getString(key, default as String) as Any
            "int" -> prefs.getInt(key, default as Int)
            "boolean" -> prefs.getBoolean(key, default as Boolean)
            "float" -> prefs.getFloat(key, default as Float)
            else -> null
        }
    }

    fun getCurrentAccount(): String {
        return getPreference(
            "string",
            "KEY_CURRENT_ACCOUNT", ""
        ) as String
    }

    fun getCurrentPassword(): String {
        return getPreference(
            "string",
            "KEY_CURRENT_PASSWORD", ""
        ) as String
    }

    fun getCurrentUser(): String {
        return getPreference(
            "string",
            "KEY_CURRENT_USER", ""
        ) as String
    }

    fun getSavedToken(): String {
        return getPreference(
            "string",
            "KEY_SAVED_TOKEN", ""
        ) as String
    }

    /**
     * Falls back to "vehicle" when no tracking view has been stored.
     */
    fun getCurrentTrackingView(): String {
        return getPreference(
            "string",
            "KEY_CURRENT_TRACKING_VIEW",
            "vehicle"
        ) as String
    }

    fun putPreference(
        type: String,
        key: String,
        data: Any
    ) {
        // An unrecognized type stores nothing, but apply still runs on the shared editor.
        when(type) {
            "string" -> editor.putString(key, data as String)
            "int" -> editor.putInt(key, data as Int)
            "boolean" -> editor.putBoolean(key, data as Boolean)
            "float" -> editor.putFloat(key, data as Float)
        }
        editor.apply()
    }


}
