/*
 * Handles a Retrofit response that carries a status and an items map, copying three map indicator
 * flags from it into the default shared preferences under the same key names. Nothing is written
 * unless the body is present and its status is "OK". Failures are only logged.
 */
package app.helper

import android.content.Context
import android.util.Log
import androidx.preference.PreferenceManager
import com.belranix.vyrtrack.data.model.StatusItemsResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ConfigCallback(context: Context) : Callback<StatusItemsResponse> {

    val appContext = context

    override fun onResponse(
        call: Call<StatusItemsResponse>,
        response: Response<StatusItemsResponse>
    ) {
        val data = response.body()
        if (data != null) {
            if (data.status!! == "OK") {
                val items = data.items
                // Each flag is written only when its key is present, so an absent key leaves any
                // stored value as it was. The value must be a Boolean for the cast to succeed.
                if (items.containsKey("map_config_indicator_speed")) {
                    val prefs = PreferenceManager.getDefaultSharedPreferences(appContext).edit()
                    prefs.putBoolean("map_config_indicator_speed",
                        items["map_config_indicator_speed"] as Boolean
                    )
                    prefs.apply()
                }
                if (items.containsKey("map_config_indicator_battery")) {
                    val prefs = PreferenceManager.getDefaultSharedPreferences(appContext).edit()
                    prefs.putBoolean("map_config_indicator_battery",
                        items["map_config_indicator_battery"] as Boolean
                    )
                    prefs.apply()
                }
                if (items.containsKey("map_config_indicator_temperature")) {
                    val prefs = PreferenceManager.getDefaultSharedPreferences(appContext).edit()
                    prefs.putBoolean("map_config_indicator_temperature",
                        items["map_config_indicator_temperature"] as Boolean
                    )
                    prefs.apply()
                }
            }
        }
    }

    /**
     * Nothing is retried and no preference is changed here, so previously stored flags stay in
     * effect.
     */
    override fun onFailure(call: Call<StatusItemsResponse>, t: Throwable) {
        Log.e("Helper", "config data: ${t.message}")
    }

}
