/*
 * Shows tracking data for one vehicle or a whole fleet on a Google Map hosted in a child
 * SupportMapFragment, fetching it with Retrofit calls and drawing car markers, text-label bubbles
 * and a travel polyline. The host MapsActivity drives it, and the order of calls matters.
 * onViewCreated must run first so mapsActivity and pManager exist. onMapReady then sets gMap;
 * until it has, every gMap?. call in the loads skips drawing. Each load calls the activity's
 * stopVehicleInterval and stopFleetInterval, clears the markers it drew before, draws the new
 * response and reports back through onVehicleDataLoaded or onFleetDataLoaded. SessionPrefs holds
 * the selected item, the current tracking view and the last zoom, which the camera listener and
 * later vehicle loads read back.
 */
package app.maps

import android.annotation.SuppressLint
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.text.format.DateUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.os.ConfigurationCompat
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import app.helper.SessionPrefs
import app.helper.TokenHelper
import app.maps.info.InfoWindowAdapter
import app.remote.api.ApiProvider
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.UiSettings
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Dash
import com.google.android.gms.maps.model.Dot
import com.google.android.gms.maps.model.Gap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PatternItem
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.gson.GsonBuilder
import app.bubble.BubbleDrawable
import com.google.maps.android.ui.RotationLayout
import com.belranix.appvectorgps.R
import com.belranix.vyrtrack.data.model.GetFleetTrackingData
import com.belranix.vyrtrack.data.model.GetVehicleCommands
import com.belranix.vyrtrack.data.model.GetVehicleTrackingData
import com.belranix.vyrtrack.data.model.IdDescObject
import com.belranix.vyrtrack.ui.maps.MapsActivity
import java.text.SimpleDateFormat
import kotlin.math.max
import kotlin.math.min
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Draws into the map only after onMapReady has stored gMap. Every marker it adds goes into
 * markers, so the next load can remove it.
 */
class MapsTrackingFragment : Fragment(), OnMapReadyCallback {

    /**
     * Reassigned from mapsActivity.optionsMenu at the start of each load, before any callback
     * runs. The callbacks use it to show or hide menu items, so it must be set before either
     * request is enqueued.
     */
    private lateinit var mapsActivityMenu: Menu
    /**
     * Set in onViewCreated; setProgressVisible and both loads read it, so neither may be called
     * before the view exists.
     */
    private lateinit var mapsActivity: MapsActivity
    /**
     * Default shared preferences of the activity; both loads read the account, user and password
     * from here, falling back to an empty string.
     */
    private lateinit var pManager: SharedPreferences

    /**
     * Position of the newest point from the last successful vehicle load; centerMap moves the
     * camera here. Fleet loads never change it, so it still points at the last vehicle after
     * switching to a fleet.
     */
    var lastVehicleLatLng: LatLng? = null

    /**
     * Null until onMapReady runs; because the instance is retained, it can still be set when the
     * view is recreated, which is what lets onViewCreated skip requesting the map again.
     */
    @JvmField var gMap: GoogleMap? = null
    private var uiSettings: UiSettings? = null

    /**
     * Dotted route line of the current vehicle load; clearMarkers removes it from the map together
     * with the markers.
     */
    @JvmField var travelLayer: Polyline? = null

    @JvmField val tag = MapsTrackingFragment::class.java.simpleName

    /**
     * The three in-flight requests are kept so onDestroyView can cancel them before the view they
     * update goes away.
     */
    private var callFleetData: Call<GetFleetTrackingData>? = null
    private var callVehicleData: Call<GetVehicleTrackingData>? = null
    private var callVehicleCommand: Call<GetVehicleCommands>? = null

    /**
     * Serializes the selected IdDescObject to JSON before it is stored under the selected-vehicle
     * or selected-fleet preference key.
     */
    private val gson = GsonBuilder().create()

    /**
     * Lazy because the activity is not attached while the fragment is constructed; the first
     * access must come after attachment, as it does in onMapReady and the callbacks.
     */
    private val preferenceManager by lazy { SessionPrefs(activity as MapsActivity) }

    /**
     * Every marker added by either load, bubbles included, is collected here so clearMarkers can
     * remove them all from the map before the next draw.
     */
    @JvmField val markers = ArrayList<Marker>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Log.d(tag, "onCreateView: Iniciando construccion de Contenedor Google Maps Fragment...")
        return inflater.inflate(R.layout.fragment_maps, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(tag, "onCreate: savedInstanceState - $savedInstanceState")
        // Keeps this instance across configuration changes, so gMap, markers and the pending calls
        // survive an activity recreation.
        retainInstance = true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Log.d(tag, "onViewCreated: Renderizando Mapa...")

        // Throws a ClassCastException if the host is not a MapsActivity; every later method
        // depends on this cast having run.
        mapsActivity = activity as MapsActivity
        pManager = PreferenceManager.getDefaultSharedPreferences(mapsActivity)

        Log.d(tag, "setupMapIfNeeded: Sincronizando Mapa...")

        // With a retained instance gMap may already be set on a recreated view; only when it is
        // null is the map requested again.
        if (gMap == null) {
            Log.d(tag, "setupMapIfNeeded: gMap es nulo, creando instancia desde SupportMapFragment")
            val supportMapFragment =
                childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment?
            supportMapFragment?.retainInstance = true
            // The retained child map fragment returns its GoogleMap asynchronously to onMapReady,
            // which stores it in gMap.
            supportMapFragment?.getMapAsync(this)
        }
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Retrofit delivers a cancelled call to onFailure with isCanceled true, and those branches
        // only log, so no callback touches views after this.
        callVehicleData?.cancel()
        callFleetData?.cancel()
        callVehicleCommand?.cancel()
    }

    override fun onMapReady(map: GoogleMap?) {
        Log.d(tag, "onMapReady: Primera Carga Del Mapa...")
        // The non-null assertion throws if the map arrives as null; nothing else in this method
        // guards against it.
        gMap = map!!
        uiSettings = map.uiSettings
        uiSettings?.setZoomControlsEnabled(true)

        // Restores the saved map type, falling back to MAP_TYPE_NORMAL; setMapType changes only
        // the live map, not this preference.
        gMap?.mapType =
            preferenceManager.getPreference(
                "int",
                "KEY_CURRENT_MAP_STYLE",
                GoogleMap.MAP_TYPE_NORMAL
            ) as Int

        gMap?.isTrafficEnabled =
            preferenceManager.getPreference(
                "boolean",
                "KEY_CURRENT_MAP_LAYER_TRAFFIC",
                false
            ) as Boolean

        // The custom adapter renders the multi-line titles that both loads build for each marker.
        gMap?.setInfoWindowAdapter(InfoWindowAdapter(mapsActivity))

        // Fires on every camera movement, including the moveCamera calls made by the loads
        // themselves.
        gMap?.setOnCameraMoveListener {
            Log.d(tag, "onMapReady: camera move listener")
            val curZoom: Float = gMap!!.cameraPosition.zoom

            // Zoom is saved only while a single vehicle is tracked. Fleet views fit the camera to
            // bounds, and that zoom would otherwise overwrite the user's vehicle zoom.
            if (preferenceManager.getCurrentTrackingView() == "vehicle") {
                Log.d(tag, "mapCameraChange: $curZoom")
                // This stored zoom is read back by loadVehicleData on a first load, with 16 as the
                // default.
                preferenceManager.putPreference(
                    "float",
                    "KEY_CURRENT_MAP_ZOOM",
                    curZoom
                )
            }
        }
    }

    /**
     * Toggles the activity's progress overlay; needs mapsActivity, so it may only run after
     * onViewCreated.
     */
    fun setProgressVisible(visible: Boolean) {
        if (visible) {
            mapsActivity.findViewById<FrameLayout>(R.id.frame_layout_progress).visibility = View.VISIBLE
        } else {
            mapsActivity.findViewById<FrameLayout>(R.id.frame_layout_progress).visibility = View.GONE
        }
    }

    /**
     * Fires two independent requests, vehicle positions and vehicle commands. Their callbacks may
     * finish in either order and each updates only its own part of the screen. isFirstLoad decides
     * whether the camera jumps to the newest position; later refreshes leave the user's camera
     * alone.
     */
    fun loadVehicleData(item: IdDescObject, origen: String, isFirstLoad: Boolean) {
        Log.d(tag, "loadVehicleData: ${item.id} - Origen: $origen")
        mapsActivity.stopVehicleInterval()
        mapsActivity.stopFleetInterval()
        // The non-null assertion throws if the activity's options menu has not been created yet.
        mapsActivityMenu = mapsActivity.optionsMenu!!

        val account = pManager.getString("KEY_CURRENT_ACCOUNT", "")!!
        val user = pManager.getString("KEY_CURRENT_USER", "")!!
        val password = pManager.getString("KEY_CURRENT_PASSWORD", "")!!
        val vehicleId = item.id

        // Shows the loading state right away; the positions callback hides it again on every
        // outcome except a cancelled call.
        setProgressVisible(true)

        mapsActivity.findViewById<TextView?>(R.id.textTimestamp)
            ?.text = getString(R.string.progress_load)
        mapsActivity.findViewById<TextView?>(R.id.textStatus)
            ?.text = ""

        // The number of positions requested comes from the map_limit_pushpin_vehicle integer
        // resource, so the history length is set there.
        callVehicleData = ApiProvider.get().getVehicleTrackingData(
            account,
            user,
            password,
            vehicleId,
            resources.getInteger(R.integer.map_limit_pushpin_vehicle)
        )

        callVehicleData!!.enqueue(object : Callback<GetVehicleTrackingData> {
            override fun onFailure(call: Call<GetVehicleTrackingData>, t: Throwable) {
                // A cancelled call (see onDestroyView) only logs, so it neither touches the
                // progress overlay nor notifies the activity.
                if (call.isCanceled) {
                    Log.e(tag, "loadVehicleData: request was cancelled")
                } else {
                    Log.e(tag, "loadVehicleData: error al obtener datos - ${t.message}")
                    setProgressVisible(false)
                    // On a real failure the activity is still notified, so its own follow-up after
                    // a vehicle load runs even without data.
                    mapsActivity.onVehicleDataLoaded()
                }
            }

            @SuppressLint("SetTextI18n")
            override fun onResponse(
                call: Call<GetVehicleTrackingData>,
                response: Response<GetVehicleTrackingData>
            ) {
                Log.d(tag, "loadVehicleData: response - ${response.body().toString()}")

                // A null body skips all drawing and leaves the previous markers on the map; only
                // the progress overlay is hidden below.
                if (response.body() != null) {
                    // Markers are cleared before the status is checked, so a non-OK answer leaves
                    // the map empty with only the error text.
                    clearMarkers()
                    val posiciones = response.body()?.items
                    val markerPolyline = PolylineOptions()

                    // The non-null assertion throws if the response has no status; any value other
                    // than "OK" takes the error branch.
                    if (response.body()?.status!! == "OK") {
                        preferenceManager.putPreference(
                            "string",
                            "KEY_CURRENT_VEHICLE_SELECTED",
                            gson.toJson(item)
                        )
                        preferenceManager.putPreference(
                            "string",
                            "KEY_CURRENT_VEHICLE_SELECTED_ID",
                            item.id
                        )
                        // Switching the tracking view to "vehicle" turns on zoom saving in the
                        // camera move listener.
                        preferenceManager.putPreference(
                            "string",
                            "KEY_CURRENT_TRACKING_VIEW",
                            "vehicle"
                        )

                        posiciones?.let {
                            Log.d(tag, "posiciones: ${posiciones.size}")

                            // The activity receives the full position list for its history, even
                            // when that list is empty.
                            mapsActivity.updateItemsHistory(it)

                            if (posiciones.size > 0) {
                                mapsActivityMenu.findItem(R.id.action_menu_historial).isVisible =
                                    true
                                mapsActivityMenu.findItem(R.id.action_menu_alertas).isVisible = true
                                mapsActivityMenu.findItem(R.id.action_menu_center).isVisible = true
                            }

                            // Points arrive in list order. The index drives the z order, so later
                            // points draw above earlier ones, and the last index also marks the
                            // current position.
                            it.forEachIndexed { i, p ->
                                val iconDrawable =
                                    when {
                                        // The speed check wins over heading: below 2 the stopped
                                        // icon is used whatever the heading. Otherwise the heading
                                        // picks one of eight 45-degree sectors centred on 0, 45,
                                        // 90 and so on. Example: speed 10 and heading 100 fall in
                                        // 68 up to 113, giving marker_4_32x32; headings outside 0
                                        // to 360 fall through to marker_dot_32x32.
                                        p.speed < 2 -> "marker_none_32x32"
                                        // The north sector wraps around, so it takes both 337 to
                                        // 360 and 0 up to 23.
                                        p.heading in 337.0..360.0 || p.heading >= 0 && p.heading < 23 -> "marker_0_32x32"
                                        p.heading >= 23 && p.heading < 68 -> "marker_2_32x32"
                                        p.heading >= 68 && p.heading < 113 -> "marker_4_32x32"
                                        p.heading >= 113 && p.heading < 158 -> "marker_6_32x32"
                                        p.heading >= 158 && p.heading < 203 -> "marker_8_32x32"
                                        p.heading >= 203 && p.heading < 248 -> "marker_10_32x32"
                                        p.heading >= 248 && p.heading < 293 -> "marker_12_32x32"
                                        p.heading >= 293 && p.heading < 337 -> "marker_14_32x32"
                                        else -> "marker_dot_32x32"
                                    }

                                // The icon is looked up by name at runtime; getIdentifier returns
                                // 0 if no drawable has that name.
                                val resId = resources.getIdentifier(
                                    iconDrawable,
                                    "drawable",
                                    mapsActivity.packageName
                                )
                                val point = LatLng(p.latitude, p.longitude)

                                // Every point, the last included, is added to the route in list
                                // order before any marker is drawn.
                                markerPolyline.add(point)

                                // The title holds every line the info window shows; the relative
                                // age is computed once, when the marker is built, so it does not
                                // advance while the marker stays on the map.
                                var markerOptions =
                                    MarkerOptions()
                                        .icon(BitmapDescriptorFactory.fromResource(resId))
                                        .anchor(0.5f, 0.5f)
                                        .position(point)
                                        .title(
                                            "Unidad: ${item.desc}\n" +
                                                    "Estado: ${p.estado}\n" +
                                                    "Fecha/Hora: ${
                                                    TokenHelper().formatDate(
                                                        mapsActivity,
                                                        "${p.timestamp_date} ${p.timestamp_time}"
                                                    )
                                                    }\n" +
                                                    "Velocidad: ${p.speed} ${p.speed_units}\n" +
                                                    "Altitud: ${p.altitude} mts\n" +
                                                    "Dirección: ${p.address}\n" +
                                                    "Antiguedad: ${
                                                    SimpleDateFormat(
                                                        "yyyy/MM/dd HH:mm:ss", ConfigurationCompat.getLocales(
                                                            mapsActivity.resources.configuration
                                                        ).get(0)
                                                    ).parse("${p.timestamp_date} ${p.timestamp_time}")!!.time.let {
                                                        DateUtils.getRelativeTimeSpanString(
                                                            it
                                                        )
                                                    }
                                                    }\n" +
                                                    "Odometro: ${p.odometer} ${p.odometer_units}" +
                                                    if (resources.getBoolean(R.bool.infw_show_simnumber)) "\n" +
                                                            "Chip: ${item.number}" else ""
                                        )
                                        .flat(true)
                                        .zIndex((i + 1).toFloat())

                                // Remembers this point's z index before the last point's options
                                // are replaced, so the label bubble can use the lower value.
                                val alternaPosicion = markerOptions.zIndex

                                // Only the newest point, the last in the list, gets the car icon,
                                // the label bubble, the status texts and the camera move.
                                if ((i + 1) == it.size) {
                                    lastVehicleLatLng = point

                                    // Text label drawn into a bitmap and shown as its own marker
                                    val res = mapsActivity.resources
                                    val bubbleDrawable =
                                        BubbleDrawable(res)

                                    val bubble = LayoutInflater
                                        .from(mapsActivity)
                                        .inflate(
                                            R.layout.amu_text_bubble,
                                            null
                                        ) as ViewGroup

                                    // The bubble layout's first child must be a RotationLayout, or
                                    // this cast throws.
                                    val rotationLayout = bubble.getChildAt(0) as RotationLayout
                                    val tv =
                                        rotationLayout.findViewById<View>(R.id.amu_text) as TextView?

                                    bubbleDrawable.tintColor = Color.WHITE

                                    bubble.setBackgroundDrawable(bubbleDrawable)

                                    val padding = Rect()

                                    bubbleDrawable.getPadding(padding)

                                    bubble.setPadding(
                                        padding.left,
                                        padding.top,
                                        padding.right,
                                        padding.bottom
                                    )

                                    // The MapLabel style is applied last, so where both styles set
                                    // the same attribute MapLabel wins.
                                    tv?.setTextAppearance(
                                        mapsActivity,
                                        R.style.amu_Bubble_TextAppearance_Dark
                                    )
                                    // RotationLayout turns its content by -180 and the canvas
                                    // below turns the bitmap by 180 about its centre; the two
                                    // turns cancel, so changing only one leaves the text upside
                                    // down.
                                    rotationLayout.setViewRotation(-180)
                                    tv?.setTextAppearance(mapsActivity, R.style.MapLabel)

                                    // Replaces the direction-icon options for the newest point
                                    // with a car icon rotated to the heading. With five points the
                                    // car gets z 6, above the other markers at 1 to 5, while the
                                    // bubble keeps 5.
                                    markerOptions =
                                        MarkerOptions()
                                            .title(
                                                "Unidad: ${item.desc}\n" +
                                                        "Estado: ${p.estado}\n" +
                                                        "Fecha/Hora: ${
                                                        TokenHelper().formatDate(
                                                            mapsActivity,
                                                            "${p.timestamp_date} ${p.timestamp_time}"
                                                        )
                                                        }\n" +
                                                        "Velocidad: ${p.speed} ${p.speed_units}\n" +
                                                        "Altitud: ${p.altitude} mts\n" +
                                                        "Dirección: ${p.address}\n" +
                                                        "Antiguedad: ${
                                                        SimpleDateFormat(
                                                            "yyyy/MM/dd HH:mm:ss", ConfigurationCompat.getLocales(
                                                                mapsActivity.resources.configuration
                                                            ).get(0)
                                                        ).parse("${p.timestamp_date} ${p.timestamp_time}")!!.time.let {
                                                            DateUtils.getRelativeTimeSpanString(
                                                                it
                                                            )
                                                        }
                                                        }\n" +
                                                        "Odometro: ${p.odometer} ${p.odometer_units}" +
                                                        if (resources.getBoolean(R.bool.infw_show_simnumber)) "\n" +
                                                                "Chip: ${item.number}" else ""
                                            )
                                            .snippet(mapsActivity.getString(R.string.last_location))
                                            .zIndex((i + 1) + 1f)
                                            .icon(
                                                BitmapDescriptorFactory.fromResource(
                                                    R.drawable.car
                                                )
                                            )
                                            .anchor(0.5f, 0.5f)
                                            .position(point)
                                            .rotation(p.heading.toFloat())

                                    val markerOptionsBubble =
                                        MarkerOptions()
                                            .position(point)
                                            .zIndex(alternaPosicion)

                                    // The bubble text is the unit description over its state, two
                                    // lines.
                                    tv?.text = "${item.desc}\n${p.estado}"

                                    val widthSpec =
                                        View.MeasureSpec.makeMeasureSpec(
                                            0,
                                            View.MeasureSpec.UNSPECIFIED
                                        )
                                    val heightSpec =
                                        View.MeasureSpec.makeMeasureSpec(
                                            0,
                                            View.MeasureSpec.UNSPECIFIED
                                        )
                                    // Unspecified specs let the bubble take its natural size; the
                                    // bitmap below is created with exactly that width and height.
                                    bubble.measure(widthSpec, heightSpec)
                                    val w1 = bubble.measuredWidth
                                    val h1 = bubble.measuredHeight
                                    bubble.layout(0, 0, w1, h1)
                                    val bitmap = Bitmap.createBitmap(w1, h1, Bitmap.Config.ARGB_8888)
                                    bitmap.eraseColor(Color.TRANSPARENT)
                                    val canvas = Canvas(bitmap)
                                    canvas.rotate(180f, (w1 / 2).toFloat(), (h1 / 2).toFloat())
                                    bubble.draw(canvas)

                                    val markerBubble =
                                        markerOptionsBubble
                                            .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                                            .anchor(markerOptions.anchorU, markerOptions.anchorV - 1.1f)
                                            .flat(true)

                                    gMap?.addMarker(markerBubble)?.let { it1 ->
                                        markers.add(
                                            it1
                                        )
                                    }

                                    // The header shows the formatted date followed by the same
                                    // relative age in parentheses, for example a date and "(5
                                    // minutes ago)", parsed with the pattern yyyy/MM/dd HH:mm:ss
                                    // and the device's first locale.
                                    mapsActivity.findViewById<TextView?>(R.id.textTimestamp)
                                        ?.text = "${
                                        TokenHelper().formatDate(
                                            mapsActivity,
                                            "${p.timestamp_date} ${p.timestamp_time}"
                                        )
                                    } (${
                                        SimpleDateFormat(
                                            "yyyy/MM/dd HH:mm:ss", ConfigurationCompat.getLocales(
                                                mapsActivity.resources.configuration
                                            ).get(0)
                                        ).parse("${p.timestamp_date} ${p.timestamp_time}")!!.time.let {
                                            DateUtils.getRelativeTimeSpanString(
                                                it
                                            )
                                        }
                                    })"

                                    mapsActivity.findViewById<TextView?>(R.id.textStatus)
                                        ?.text = p.address

                                    mapsActivity.findViewById<TextView?>(R.id.card_speed_value)
                                        ?.text = p.speed.toString()
                                    mapsActivity.findViewById<TextView?>(R.id.card_speed_value_unit)
                                        ?.text = p.speed_units

                                    mapsActivity.findViewById<TextView?>(R.id.card_battery_value)
                                        ?.text = "${p.battery}%"
                                    // The temperature is cut to a whole number before display, so
                                    // 21.8 shows as 21.
                                    mapsActivity.findViewById<TextView?>(R.id.card_temperature_value)
                                        ?.text =
                                        "${p.temperature_sensor.toInt()}º ${p.temperature_units}"

                                    // Shows the vehicle-only indicator cards that loadFleetData
                                    // hides.
                                    mapsActivity.applyIndicatorVisibility(true)

                                    val curZoom =
                                        preferenceManager.getPreference(
                                            "float",
                                            "KEY_CURRENT_MAP_ZOOM",
                                            16.0f
                                        ) as Float

                                    Log.d(tag, "curZoom: $curZoom")

                                    // Only the first load moves the camera, using the zoom saved
                                    // by the camera listener; refreshes keep the user's current
                                    // view.
                                    if (isFirstLoad) {
                                        gMap?.moveCamera(
                                            CameraUpdateFactory.newLatLngZoom(
                                                point,
                                                curZoom
                                            )
                                        )
                                    }
                                }

                                // The marker built for this point is added here, after any bubble,
                                // so for the newest point it is the car icon.
                                gMap?.addMarker(markerOptions)?.let { it1 ->
                                    val showMarkers = preferenceManager.getPreference(
                                        "boolean",
                                        "KEY_CURRENT_MAP_LAYER_MARKERS",
                                        true
                                    ) as Boolean

                                    // The latest position stays visible when the markers layer is off
                                    if (!showMarkers && (i + 2) <= it.size) {
                                        // The condition holds for every index except the last:
                                        // with five points, indices 0 to 3 are hidden and index 4
                                        // stays visible.
                                        it1.isVisible = false
                                    }

                                    markers.add(
                                        it1
                                    )
                                }
                            }
                        }

                        // The route is drawn even when no positions came back; with no points it
                        // simply shows nothing.
                        markerPolyline.width(8f)
                        markerPolyline.color(ContextCompat.getColor(mapsActivity, R.color.polylineColor))

                        travelLayer = gMap?.addPolyline(markerPolyline)
                        // The pattern repeats a dot, a 10 px gap, a 20 px dash and a 10 px gap
                        // along the route.
                        travelLayer?.pattern =
                            listOf<PatternItem>(
                                Dot(),
                                Gap(10f),
                                Dash(20f),
                                Gap(10f)
                            )

                        // The travel layer preference only hides the route; it is still added, so
                        // clearMarkers can remove it.
                        val showHistory = preferenceManager.getPreference(
                            "boolean",
                            "KEY_CURRENT_MAP_LAYER_TRAVEL",
                            true
                        ) as Boolean

                        if (!showHistory) {
                            travelLayer?.isVisible = false
                        }

                        // Called only on an OK response; the non-OK branch below does not notify
                        // the activity.
                        mapsActivity.onVehicleDataLoaded()
                    } else {
                        Log.e(tag, "error al obtener datos de unidad")
                        mapsActivity.findViewById<TextView?>(R.id.textTimestamp)
                            ?.text = "Sin datos que mostrar, seleccione otra unidad."
                        // Without data the center and tracking actions are hidden, since
                        // lastVehicleLatLng may belong to an earlier vehicle.
                        mapsActivityMenu.findItem(R.id.action_menu_center).isVisible = false
                        mapsActivityMenu.findItem(R.id.action_menu_tracking).isVisible = false
                    }
                }

                setProgressVisible(false)
            }
        })

        callVehicleCommand =
            ApiProvider.get()
                .getVehicleCommands(account, user, password, item.id)

        // Runs alongside the positions request; only the commands menu item depends on this
        // answer.
        callVehicleCommand!!.enqueue(object : Callback<GetVehicleCommands> {
            override fun onFailure(call: Call<GetVehicleCommands>, t: Throwable) {
                if (call.isCanceled) {
                    Log.e(tag, "getVehicleCommand: request was cancelled")
                } else {
                    Log.e(tag, "getVehicleCommand: Error ${t.message}")
                }
            }

            override fun onResponse(
                call: Call<GetVehicleCommands>,
                response: Response<GetVehicleCommands>
            ) {
                Log.d(tag, "getVehicleCommand: response - ${response.body().toString()}")

                // A null body leaves the commands menu item as it was.
                response.body()?.run {
                    // The non-null assertions throw if status is missing, or if items is missing
                    // on an OK answer.
                    if (this.status!! == "OK") {
                        Log.d(tag, "getVehicleCommand: comandos obtenidos")
                        mapsActivityMenu.findItem(R.id.action_menu_comandos).isVisible = true
                        mapsActivityMenu.findItem(R.id.action_menu_comandos).isEnabled = true
                        mapsActivity.updateItemsCommands(response.body()?.items!!)
                    } else {
                        Log.e(tag, "getVehicleCommand: no existen comandos")
                        mapsActivityMenu.findItem(R.id.action_menu_comandos).isVisible = false
                        mapsActivityMenu.findItem(R.id.action_menu_comandos).isEnabled = false
                    }
                }
            }
        })
    }

    /**
     * Shows every unit of a fleet as a car marker with a label, then fits the camera to their
     * bounds. Vehicle-only indicators and menu items are hidden up front, before the answer
     * arrives.
     */
    fun loadFleetData(item: IdDescObject, origen: String) {
        Log.d(tag, "loadFleetData: ${item.id} - Origen: $origen")
        mapsActivity.stopVehicleInterval()
        mapsActivity.stopFleetInterval()
        // Hides the vehicle cards that loadVehicleData turns on for its newest position.
        mapsActivity.applyIndicatorVisibility(false)
        mapsActivityMenu = mapsActivity.optionsMenu!!
        mapsActivityMenu.findItem(R.id.action_menu_comandos).isVisible = false

        mapsActivityMenu.findItem(R.id.action_menu_historial).isVisible = false
        mapsActivityMenu.findItem(R.id.action_menu_alertas).isVisible = false

        mapsActivityMenu.findItem(R.id.action_menu_center).isVisible = false

        val account = pManager.getString("KEY_CURRENT_ACCOUNT", "")!!
        val user = pManager.getString("KEY_CURRENT_USER", "")!!
        val password = pManager.getString("KEY_CURRENT_PASSWORD", "")!!
        val fleetId = item.id

        setProgressVisible(true)

        mapsActivity.findViewById<TextView?>(R.id.textTimestamp)
            ?.text = getString(R.string.progress_load)
        mapsActivity.findViewById<TextView?>(R.id.textStatus)
            ?.text = ""

        // Unlike the vehicle request, no point limit is sent; one position per unit is expected.
        callFleetData = ApiProvider.get().getFleetTrackingData(
            account, user, password, fleetId
        )

        callFleetData!!.enqueue(object : Callback<GetFleetTrackingData> {
            override fun onFailure(call: Call<GetFleetTrackingData>, t: Throwable) {
                if (call.isCanceled) {
                    Log.e(tag, "loadFleetData: request was cancelled")
                } else {
                    Log.e(tag, "loadFleetData: error al obtener datos - ${t.message}")
                    // On a real failure the activity is still notified so its follow-up after a
                    // fleet load runs; cancelled calls only log.
                    setProgressVisible(false)
                    mapsActivity.onFleetDataLoaded()
                }
            }

            override fun onResponse(
                call: Call<GetFleetTrackingData>,
                response: Response<GetFleetTrackingData>
            ) {
                Log.d(tag, "loadFleetData: response - ${response.body().toString()}")

                // A null body skips everything inside, leaving the old markers in place; the
                // progress overlay is still hidden below.
                response.body()?.run {
                    // The old markers are cleared before the status check, so a non-OK answer
                    // leaves an empty map with only the error text.
                    clearMarkers()
                    val posiciones = this.items
                    if (this.status!! == "OK") {

                        preferenceManager.putPreference(
                            "string",
                            "KEY_CURRENT_FLEET_SELECTED",
                            gson.toJson(item)
                        )
                        preferenceManager.putPreference(
                            "string",
                            "KEY_CURRENT_FLEET_SELECTED_ID",
                            item.id
                        )
                        // Switching the tracking view to "fleet" stops the camera listener from
                        // saving zoom, since the bounds fit below moves the camera.
                        preferenceManager.putPreference(
                            "string",
                            "KEY_CURRENT_TRACKING_VIEW",
                            "fleet"
                        )

                        Log.d(tag, "unidades: ${posiciones.size}")

                        // Latitude extremes start at the infinities so the first unit sets both;
                        // longitude uses NaN as the "no unit yet" marker instead.
                        var itemLowerLatitude = Double.POSITIVE_INFINITY
                        var itemUpperLatitude = Double.NEGATIVE_INFINITY
                        var itemawestLongitude = Double.NaN
                        var itemaeastLongitude = Double.NaN

                        posiciones.forEachIndexed { i, unit ->
                            val posicion = LatLng(unit.latitude, unit.longitude)
                            // Latitudes never wrap, so a plain min and max are enough.
                            itemLowerLatitude = min(itemLowerLatitude, posicion.latitude)
                            itemUpperLatitude = max(itemUpperLatitude, posicion.latitude)

                            // Calculate the extremes of the longitude covered.
                            val longitude = posicion.longitude
                            if (itemawestLongitude.isNaN()) {
                                itemawestLongitude = longitude
                                itemaeastLongitude = longitude
                            } else {
                                // Longitudes wrap at 180, so each new longitude is measured
                                // eastward as its distance outside the current west and east
                                // edges. Example: both edges at 170 and a new -170 give (170 + 170
                                // + 360) % 360 = 340 to the west and (-170 - 170 + 360) % 360 = 20
                                // to the east.
                                val westToLongitude = (itemawestLongitude - longitude + 360) % 360
                                val longitudeToEast = (longitude - itemaeastLongitude + 360) % 360

                                // The range contains the longitude either as a plain interval or,
                                // when west is greater than east, as one crossing the
                                // antimeridian; only longitudes outside it move an edge.
                                if (!if (itemawestLongitude <= itemaeastLongitude)
                                        itemawestLongitude <= longitude && longitude <= itemaeastLongitude
                                    else
                                        itemawestLongitude <= longitude || longitude <= itemaeastLongitude
                                ) {
                                    // The nearer edge moves. In the example, 20 is smaller, so
                                    // east becomes -170 and the bounds run from 170 east across
                                    // the antimeridian to -170 instead of spanning most of the
                                    // globe.
                                    if (westToLongitude < longitudeToEast) {
                                        itemawestLongitude = longitude
                                    } else {
                                        itemaeastLongitude = longitude
                                    }
                                }
                            }

                            // Every unit gets the car icon rotated to its heading and z index i +
                            // 1; unlike the vehicle view, no direction-icon set is used.
                            val markerOptions =
                                MarkerOptions()
                                    .position(posicion)
                                    .title(
                                        "Unidad: ${unit.deviceDesc}\n" +
                                                "Estado: ${unit.estado}\n" +
                                                "Fecha/Hora: ${
                                                TokenHelper().formatDate(
                                                    mapsActivity,
                                                    "${unit.timestamp_date} ${unit.timestamp_time}"
                                                )
                                                }\n" +
                                                "Velocidad: ${unit.speed} ${unit.speed_units}\n" +
                                                "Altitud: ${unit.altitude} mts\n" +
                                                "Dirección: ${unit.address}\n" +
                                                "Antiguedad: ${
                                                SimpleDateFormat(
                                                    "yyyy/MM/dd HH:mm:ss", ConfigurationCompat.getLocales(
                                                        mapsActivity.resources.configuration
                                                    ).get(0)
                                                ).parse("${unit.timestamp_date} ${unit.timestamp_time}")!!.time.let {
                                                    DateUtils.getRelativeTimeSpanString(it)
                                                }
                                                }\n" +
                                                "Odometro: ${unit.odometer} ${unit.odometer_units}" +
                                                if (resources.getBoolean(R.bool.infw_show_simnumber)) "\n" +
                                                        "Chip: ${unit.number}" else ""
                                    )
                                    .flat(true)
                                    .zIndex((i + 1).toFloat())
                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.car))
                                    .rotation(unit.heading.toFloat())
                                    .anchor(0.5f, 0.5f)

                            val alternaPosicion = markerOptions.zIndex

                            // These header texts are rewritten on every unit with the same values;
                            // they show the fleet name and the unit count.
                            mapsActivity.findViewById<TextView?>(R.id.textTimestamp)
                                ?.text = "Flota: ${item.desc}"
                            mapsActivity.findViewById<TextView?>(R.id.textStatus)
                                ?.text = "${posiciones.size} Unidades"

                            // Added before its bubble, but put into markers after it below; both
                            // are removed together by clearMarkers.
                            val marker = gMap?.addMarker(markerOptions)

                            // Text label drawn into a bitmap and shown as its own marker
                            val res = mapsActivity.resources
                            val bubbleDrawable =
                                BubbleDrawable(res)

                            val bubble = LayoutInflater
                                .from(mapsActivity)
                                .inflate(R.layout.amu_text_bubble, null) as ViewGroup

                            val rotationLayout = bubble.getChildAt(0) as RotationLayout
                            val tv =
                                rotationLayout.findViewById<View>(R.id.amu_text) as TextView?

                            val markerOptionsBubble =
                                MarkerOptions()
                                    .position(
                                        LatLng(
                                            unit.latitude,
                                            unit.longitude
                                        )
                                    )
                                    .zIndex(alternaPosicion)

                            bubbleDrawable.tintColor = Color.WHITE

                            bubble.setBackgroundDrawable(bubbleDrawable)

                            val padding = Rect()

                            bubbleDrawable.getPadding(padding)

                            bubble.setPadding(
                                padding.left,
                                padding.top,
                                padding.right,
                                padding.bottom
                            )

                            tv?.setTextAppearance(
                                mapsActivity,
                                R.style.amu_Bubble_TextAppearance_Dark
                            )
                            // Same pair of opposite 180-degree turns as in the vehicle label: the
                            // layout rotation and the canvas rotation cancel so the text stays
                            // upright.
                            rotationLayout.setViewRotation(-180)
                            tv?.setTextAppearance(mapsActivity, R.style.MapLabel)

                            tv?.text = "${unit.deviceDesc}\n${unit.estado}"

                            val widthSpec = View.MeasureSpec.makeMeasureSpec(
                                0,
                                View.MeasureSpec.UNSPECIFIED
                            )
                            val heightSpec = View.MeasureSpec.makeMeasureSpec(
                                0,
                                View.MeasureSpec.UNSPECIFIED
                            )
                            bubble.measure(widthSpec, heightSpec)
                            val w = bubble.measuredWidth
                            val h = bubble.measuredHeight
                            bubble.layout(0, 0, w, h)
                            val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
                            bitmap.eraseColor(Color.TRANSPARENT)
                            val canvas = Canvas(bitmap)
                            canvas.rotate(180f, (w / 2).toFloat(), (h / 2).toFloat())
                            bubble.draw(canvas)

                            markerOptionsBubble
                                .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                                .anchor(markerOptions.anchorU, markerOptions.anchorV - 1.1f)
                                .flat(true)

                            gMap?.addMarker(markerOptionsBubble)?.let { markerBubble ->
                                markers.add(markerBubble)
                            }

                            marker?.let {
                                markers.add(it)
                            }
                        }

                        // An empty unit list leaves the west edge NaN: with no bounds to fit,
                        // the camera stays and only the texts and the next refresh are set.
                        if (itemawestLongitude.isNaN()) {
                            // The header texts are set here as well because with an empty list the
                            // loop never ran.
                            mapsActivity.findViewById<TextView?>(R.id.textTimestamp)?.text = "Flota: ${item.desc}"
                            mapsActivity.findViewById<TextView?>(R.id.textStatus)?.text = "${posiciones.size} Unidades"
                            mapsActivity.onFleetDataLoaded()
                            // Ends the run block early without moving the camera; the progress
                            // overlay is still hidden after the block.
                            return@run
                        }
                        check(!itemawestLongitude.isNaN()) { "no included points" }
                        // LatLngBounds accepts a west longitude greater than the east one as a box
                        // that crosses the antimeridian, which the edge logic above may produce.
                        val itemSouthwest = LatLng(itemLowerLatitude, itemawestLongitude)
                        val itemNortheast = LatLng(itemUpperLatitude, itemaeastLongitude)
                        val llBounds = LatLngBounds(itemSouthwest, itemNortheast)

                        val screenWidth =
                            mapsActivity.resources.displayMetrics.widthPixels
                        val screenHeight =
                            mapsActivity.resources.displayMetrics.heightPixels
                        // Padding is 30 percent of the screen width on each side, for example 324
                        // px on a 1080 px wide screen.
                        val padding =
                            (screenWidth * 0.3).toInt()

                        // The explicit width and height form of newLatLngBounds is used, so the
                        // camera can move even before the map view has been laid out; the full
                        // display size stands in for the map's size.
                        gMap?.moveCamera(
                            CameraUpdateFactory.newLatLngBounds(
                                llBounds,
                                screenWidth,
                                screenHeight,
                                padding
                            )
                        )

                        // Reached only after markers are drawn and the camera has moved; the
                        // non-OK branch does not notify the activity.
                        mapsActivity.onFleetDataLoaded()
                    } else {
                        Log.e(tag, "error al obtener datos de flota")
                        // The map is left empty with this message, because clearMarkers already
                        // ran above.
                        mapsActivity.findViewById<TextView?>(R.id.textTimestamp)
                            ?.text = "No hay datos para la flota, selecciona otra diferente."
                    }
                }

                setProgressVisible(false)
            }
        })
    }

    fun setMapType(mapType: Int) {
        // Does nothing before onMapReady, and the choice is not saved to the map style preference
        // read there.
        gMap?.mapType = mapType
    }

    /**
     * Moves the camera to the latest position of the last vehicle load, keeping the zoom.
     */
    fun centerMap() {
        // Returns quietly before the map is ready, and the let below skips the move when no
        // vehicle load has set a position yet.
        val map = gMap ?: return
        lastVehicleLatLng?.let { map.moveCamera(CameraUpdateFactory.newLatLngZoom(it, map.cameraPosition.zoom)) }
    }

    /**
     * Called by both loads as soon as a body arrives, so each draw starts from an empty map.
     */
    private fun clearMarkers() {
        markers.forEach {
            it.remove()
        }
        // Emptying the list after removal keeps a later call from removing the same markers again.
        markers.clear()
        // The route belongs to vehicle loads only, but it is removed here too, so a fleet load
        // never shows a stale route.
        travelLayer?.remove()
    }

}
