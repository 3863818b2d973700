/*
 * Retrofit callback that reports each token request to the log and does nothing else.
 */
package app.helper

import android.util.Log
import com.belranix.vyrtrack.data.model.GetAndroidTokenData
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Logs the outcome of a token call (save, update or delete); nothing else depends on it.
 */
class TokenCallback : Callback<GetAndroidTokenData> {

    override fun onResponse(call: Call<GetAndroidTokenData>, response: Response<GetAndroidTokenData>) {
        // A reply with an error status still lands here, not in onFailure. body() is then null and
        // both fields log as null.
        Log.d("Helper", "token: ${response.body()?.status} - ${response.body()?.msg}")
    }

    override fun onFailure(call: Call<GetAndroidTokenData>, t: Throwable) {
        // Reached for transport errors and for replies that could not be converted.
        Log.e("Helper", "token: ${t.message}")
    }
}
