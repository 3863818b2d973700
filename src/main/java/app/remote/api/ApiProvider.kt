/*
 * Builds one Retrofit client for the tracking web service and hands out its ApiService. get()
 * creates the client on first use and caches it. Setting baseUrl drops the cache, so the next
 * get() rebuilds it against the new address. JSON goes through JsonConverterFactory over a default
 * Gson, and every callback is posted to the main looper, so enqueue callers may touch views
 * directly.
 */
package app.remote.api

import android.os.Handler
import android.os.Looper
import app.json.convert.JsonConverterFactory
import com.belranix.vyrtrack.data.model.AccountLoginResponse
import com.belranix.vyrtrack.data.model.GetAlertListResponse
import com.belranix.vyrtrack.data.model.GetAndroidTokenData
import com.belranix.vyrtrack.data.model.GetFleetListResponse
import com.belranix.vyrtrack.data.model.GetFleetTrackingData
import com.belranix.vyrtrack.data.model.GetVehicleCommands
import com.belranix.vyrtrack.data.model.GetVehicleListResponse
import com.belranix.vyrtrack.data.model.GetVehicleTrackingData
import com.belranix.vyrtrack.data.model.SendVehicleCommandResponse
import com.belranix.vyrtrack.data.model.StatusItemsResponse
import com.google.gson.GsonBuilder
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Cliente del servicio web de rastreo. Las respuestas llegan en el hilo principal.
 */
object ApiProvider {

    /**
     * Direccion del servicio web; por defecto el de esta maquina (loopback).
     */
    @JvmStatic
    var baseUrl = "http://127.0.0.1:8080/"
        set(value) {
            field = value
            // Without clearing, get() would keep returning the client built for the previous
            // address. Calls already created keep using the old client.
            service = null
        }

    private var service: ApiService? = null

    @JvmStatic
    fun get(): ApiService {
        // Retrofit runs each callback through the executor below, which posts it to this
        // main-thread handler's queue.
        val mainThread = Handler(Looper.getMainLooper())
        // Retrofit.Builder rejects a base URL whose path does not end in a slash. Endpoint paths
        // are relative, so a base path of /missing/ turns alerts into /missing/alerts.
        return service ?: Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(JsonConverterFactory(GsonBuilder().create()))
            .callbackExecutor { mainThread.post(it) }
            .build()
            .create(ApiService::class.java)
            .also { service = it }
    }

    interface ApiService {
        @GET("app/options")
        fun getAppOptions(): Call<StatusItemsResponse>

        @FormUrlEncoded
        @POST("login")
        fun login(@Field("account") account: String, @Field("user") user: String, @Field("password") password: String): Call<AccountLoginResponse>

        @GET("vehicles")
        fun getVehicleList(@Query("account") account: String, @Query("user") user: String, @Query("password") password: String): Call<GetVehicleListResponse>

        /**
         * The only call here sent without a password.
         */
        @GET("fleets")
        fun getFleetList(@Query("account") account: String, @Query("user") user: String): Call<GetFleetListResponse>

        @GET("vehicle/tracking")
        fun getVehicleTrackingData(@Query("account") account: String, @Query("user") user: String, @Query("password") password: String,
                                   @Query("vehicle") vehicleId: String, @Query("limit") limit: Int): Call<GetVehicleTrackingData>

        @GET("vehicle/commands")
        fun getVehicleCommands(@Query("account") account: String, @Query("user") user: String, @Query("password") password: String,
                               @Query("vehicle") vehicleId: String): Call<GetVehicleCommands>

        @FormUrlEncoded
        @POST("vehicle/command")
        fun sendVehicleCommand(@Field("account") account: String, @Field("user") user: String, @Field("password") password: String,
                               @Field("vehicle") vehicleId: String, @Field("command") command: String): Call<SendVehicleCommandResponse>

        @GET("fleet/tracking")
        fun getFleetTrackingData(@Query("account") account: String, @Query("user") user: String, @Query("password") password: String,
                                 @Query("fleet") fleetId: String): Call<GetFleetTrackingData>

        @GET("alerts")
        fun getAlertList(@Query("account") account: String, @Query("user") user: String, @Query("password") password: String): Call<GetAlertListResponse>

        /**
         * manageToken and updateToken post to the same path. The server tells them apart by the
         * action value and by updateToken's extra oldToken field.
         */
        @FormUrlEncoded
        @POST("token")
        fun manageToken(@Field("action") action: String, @Field("account") account: String, @Field("user") user: String,
                        @Field("token") token: String): Call<GetAndroidTokenData>

        @FormUrlEncoded
        @POST("token")
        fun updateToken(@Field("action") action: String, @Field("account") account: String, @Field("user") user: String,
                        @Field("oldToken") oldToken: String, @Field("token") token: String): Call<GetAndroidTokenData>
    }
}
