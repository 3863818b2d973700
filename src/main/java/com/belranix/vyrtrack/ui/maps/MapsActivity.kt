/*
 * Runs the tracking screen: a map fragment inside a frame, a tab pager, a side drawer and an
 * options menu whose entries open dialogs, other screens or the browser. onCreate sends the
 * app-options request, reads stored account data and the tracking flag, and either creates or
 * recovers the map fragment, depending on whether a saved Bundle exists. Refreshing uses one-shot
 * CountDownTimers held in the single intervalTimer field: each timer's onFinish reloads the map,
 * and onVehicleDataLoaded or onFleetDataLoaded arm the next timer, which gives a loop of 10 s for
 * a vehicle and 30 s for a fleet. onPause breaks that loop and cancels the options call, and
 * onResume restarts both when tracking is on. The stored view ("vehicle" or "fleet"), the tracking
 * flag and the selected items live in SessionPrefs, so the menu toggle, the timers and
 * showItemOnMap all read the same values.
 */
package com.belranix.vyrtrack.ui.maps

import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.preference.PreferenceManager
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.belranix.appvectorgps.R
import app.adapters.TabsPagerAdapter
import app.maps.MapsTrackingFragment
import com.belranix.vyrtrack.data.model.IdDescObject
import com.belranix.vyrtrack.data.model.NameDescriptionObject
import com.belranix.vyrtrack.data.model.StatusItemsResponse
import com.belranix.vyrtrack.data.model.VehicleTrackingObject
import app.remote.api.ApiProvider
import app.helper.ConfigCallback
import app.helper.TokenCallback
import app.helper.SessionPrefs
import com.belranix.vyrtrack.ui.alerts.AlertActivity
import com.belranix.vyrtrack.ui.login.LoginActivity
import app.maps.dialog.CommandsDialog
import app.maps.dialog.HistoryDialog
import app.maps.dialog.OptionsDialog
import com.belranix.vyrtrack.ui.panel.PanelActivity

import retrofit2.Call

/**
 * Pantalla principal de seguimiento: mapa, pestañas, menú de opciones
 * e intervalos de refresco de la posición del vehículo o de la flota.
 */
@Suppress("DEPRECATION")
class MapsActivity : AppCompatActivity() {
    // === Timer de refresco (CountDownTimer) ===
    /** CountDown de refresco de posición — 10s para vehículo, 30s para flota. */
    var intervalTimer: CountDownTimer? = null

    /** Bandera de estado: modo seguimiento activo. */
    var trackingEnabled: Boolean = true

    // === Fragmento del mapa ===
    lateinit var mapsFragment: MapsTrackingFragment

    // === Diálogos ===
    lateinit var commandsDialog: CommandsDialog
    /**
     * Built in onCreate around the mapsFragment resolved there, so after a rotation it wraps the
     * recovered fragment rather than a new one.
     */
    lateinit var optionsDialog: OptionsDialog
    lateinit var historyDialog: HistoryDialog

    // === Navegación ===
    lateinit var drawerLayout: DrawerLayout

    // === Preferencias ===
    val preferencesHelper: SessionPrefs by lazy { SessionPrefs(this) }
    lateinit var preferences: SharedPreferences

    // === Objetos seleccionados guardados ===
    lateinit var saveDeviceObject: IdDescObject
    /**
     * Re-read from SessionPrefs each time a fleet timer finishes or tracking is switched on; being
     * lateinit, reading it before either event throws.
     */
    lateinit var saveFleetObject: IdDescObject
    /**
     * This same list instance is handed to CommandsDialog in onCreate, and updateItemsCommands
     * refills it in place instead of replacing the reference.
     */
    val commandList = mutableListOf<NameDescriptionObject>()
    /**
     * This same list instance is handed to HistoryDialog in onCreate, and updateItemsHistory
     * refills it in place.
     */
    val historyList = mutableListOf<VehicleTrackingObject>()

    // === Parametros de la app (cargados al arrancar) ===
    lateinit var account: String
    /**
     * Like account and password, loaded in onCreate from the default SharedPreferences, with an
     * empty string when the key is absent.
     */
    lateinit var user: String
    lateinit var password: String

    // === Guardado del estado para restaurar post-rotación ===
    var savedState: Bundle? = null

    // === Item seleccionado inicialmente (desde intent extra) ===
    var selectedItem: IdDescObject? = null

    // === Opciones de menú ===
    var optionsMenu: Menu? = null

    // === Gson para leer el item recibido en el intent ===
    val gson: Gson = GsonBuilder().create()

    // === Llamada de opciones API ===
    var appOptionsCall: Call<StatusItemsResponse>? = null

    // === Tag de fragment mapa ===
    val mapsFragmentTag = "mapsFragmentTag"

    // === Tag dialogs ===
    val commandsDialogTag = "CommandsDialog"
    val historyDialogTag = "HistoryDialog"
    val optionsDialogTag = "OptionsDialog"

    // =========================================================================
    // Lifecycle
    // =========================================================================
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_maps)

        // 1) Consulta de los parametros de la aplicacion.
        Log.d("Helper", "Obteniendo parametros de la aplicaci\u00f3m")
        // The options request goes out before any view setup; keeping the Call in appOptionsCall
        // lets onPause cancel it and onResume resend it.
        val call = ApiProvider.get().getAppOptions()
        call.enqueue(ConfigCallback(this))
        appOptionsCall = call

        Log.d("MapsActivity", "onCreate: Iniciando Carga De MapsActivity")
        Log.d("MapsActivity", "onCreate: savedInstanceState - $savedInstanceState")

        // 2) Toolbar con titulo de cuenta/usuario/default
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        drawerLayout = findViewById(R.id.drawer_layout)
        // The !! relies on setSupportActionBar having just installed the layout toolbar, so this
        // order must be kept.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeButtonEnabled(true)

        // Titulo de barra = cuenta, usuario o titulo por defecto.
        val defaultTitle = resources.getString(R.string.toolbartitle_default)
        // Title precedence: the account description if its flag is true, else the user description
        // (falling back to "Usuario"), else the default string only when it is non-empty; with
        // both flags false and an empty default, the toolbar keeps its own title.
        if (resources.getBoolean(R.bool.toolbartitle_use_account_desc)) {
            supportActionBar!!.setTitle(preferencesHelper.getCurrentAccount())
        } else if (resources.getBoolean(R.bool.toolbartitle_use_user_desc)) {
            supportActionBar!!.setTitle(
                preferencesHelper.getPreference("string", "KEY_CURRENT_USER_DESC", "Usuario") as String,
            )
        } else if (defaultTitle.isNotEmpty()) {
            supportActionBar!!.setTitle(defaultTitle)
        }

        // 3) ActionBarDrawerToggle → boton hamburguesa para el deslizamiento lateral
        val drawerToggle =
            ActionBarDrawerToggle(
                this,
                drawerLayout,
                toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close,
            )
        drawerLayout.addDrawerListener(drawerToggle)
        // syncState aligns the hamburger icon with the drawer's current open or closed state,
        // which matters when a recreation restores an open drawer.
        drawerToggle.syncState()

        // 4) PagerAdapter de pestañas
        val tabsPagerAdapter = TabsPagerAdapter(supportFragmentManager, this)
        val viewPager = findViewById<ViewPager>(R.id.view_pager)
        viewPager.adapter = tabsPagerAdapter
        val tabs = findViewById<TabLayout>(R.id.tab_layout)
        // setupWithViewPager builds the tabs from the adapter's page titles and keeps tab and page
        // selection in step.
        tabs.setupWithViewPager(viewPager)

        // 5) Carga de parametros desde SharedPreferences
        preferences = PreferenceManager.getDefaultSharedPreferences(this)
        // Each value falls back to an empty string; the cast is needed because getString returns a
        // nullable String.
        account = preferences.getString("KEY_CURRENT_ACCOUNT", "") as String
        user = preferences.getString("KEY_CURRENT_USER", "") as String
        password = preferences.getString("KEY_CURRENT_PASSWORD", "") as String

        // 6) Estado inicial de tracking (guardado al alternar el seguimiento)
        trackingEnabled = preferencesHelper.getPreference("boolean", "KEY_CURRENT_TRACKING_MODE", true) as Boolean
        Log.d("MapsActivity", "trackingStatusInit: $trackingEnabled")

        // 7) Fragmento de mapa:
        //    Si savedInstanceState != null → reutilizar; si es null → crear nuevo.
        mapsFragment =
            when {
                // A fresh start creates a new fragment. After recreation, the fragment manager has
                // already restored the one added under mapsFragmentTag, so it is looked up rather
                // than added twice; the cast throws if no fragment carries that tag.
                savedInstanceState == null -> {
                    val f = MapsTrackingFragment()
                    Log.d("MapsActivity", "onCreate: Inicializando mapsFragment - $f")
                    f
                }

                else -> {
                    val f = supportFragmentManager.findFragmentByTag(mapsFragmentTag) as MapsTrackingFragment
                    Log.d("MapsActivity", "onCreate: Reutilizando mapsFragment - $f")
                    f
                }
            }

        // 8) Instanciar diálogos con los fragments/listas correspondientes
        historyDialog = HistoryDialog(historyList)

        // Each dialog gets the activity's own list object, so later refills show up without
        // rebuilding the dialog.
        commandsDialog = CommandsDialog(commandList)

        // Created only after mapsFragment is resolved, so it refers to the fragment that is
        // actually attached.
        optionsDialog = OptionsDialog(mapsFragment)

        // 9) Agregar el fragment mapa si es inicio fresco
        applyIndicatorVisibility(false)
        // The cards container starts hidden (showCards false), while the single-card flags are
        // already applied. Only a fresh start adds the fragment; after recreation the Bundle is
        // kept so showItemOnMap can tell a first load from a restored one.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.frame_layout, mapsFragment, mapsFragmentTag)
                .commit()
        } else {
            savedState = savedInstanceState
        }

        // 10) Parametros del intent
        val itemExtra = intent.getStringExtra("item")
        Log.d("MapsActivity", "itemExtra: $itemExtra")
        // Only a non-empty extra is parsed. The JSON becomes an IdDescObject that showItemOnMap
        // then prefers over the saved item.
        if (itemExtra != null && itemExtra.isNotEmpty()) {
            selectedItem = gson.fromJson(itemExtra, IdDescObject::class.java)
        }
        val startMapExtra = intent.getStringExtra("startMap")
        Log.d("MapsActivity", "startMapExtra: $startMapExtra")
        // The view is stored before onResume runs, so the first interval started there already
        // follows it; later calls compare the stored string with "fleet" or "vehicle".
        if (startMapExtra != null) {
            preferencesHelper.putPreference("string", "KEY_CURRENT_TRACKING_VIEW", startMapExtra)
        }
    }

    /**
     * Si el seguimiento está activo, reinicia el intervalo de refresco del vehículo o de la flota,
     * según la vista guardada; vuelve a pedir las opciones si onPause canceló la consulta.
     */
    public override fun onResume() {
        Log.d(
            "MapsActivity",
            "onResume: Invocando eventos para 'resumen' -- cuando la aplicacion regresa a primera plano",
        )
        super.onResume()
        if (trackingEnabled) {
            Log.d(
                "MapsActivity",
                "onResume: Iniciando intervalos de refresco ya que estaban activos al momento de salir de primer plano",
            )
            // "fleet" picks the 30 s timer, and any other stored value picks the 10 s vehicle
            // timer.
            if (preferencesHelper.getCurrentTrackingView() == "fleet") startFleetInterval() else startVehicleInterval()
        }
        // onPause cancels the call whenever it exists, so this check passes after a pause. A
        // Retrofit Call can be enqueued only once, so a clone is sent with a new ConfigCallback.
        if (appOptionsCall?.isCanceled == true) {
            appOptionsCall = appOptionsCall?.clone()
            appOptionsCall?.enqueue(ConfigCallback(this))
        }
    }

    /**
     * Detiene los intervalos de refresco y cancela la consulta de opciones pendiente.
     */
    public override fun onPause() {
        Log.d(
            "MapsActivity",
            "onPause: Invocando eventos para 'pausa' -- cuando la aplicacion no esta en primer plano",
        )
        super.onPause()
        // Both stop methods cancel the same intervalTimer, so either one halts whichever loop is
        // running; stopping here keeps a finishing timer from reloading the map while the screen
        // is in the background.
        stopVehicleInterval()
        stopFleetInterval()
        appOptionsCall?.cancel()
    }

    /**
     * Si el drawer está abierto lo cierra; si no, termina la actividad con animación.
     */
    override fun onBackPressed() {
        // Back is consumed by an open drawer first; the activity finishes only when the drawer is
        // already closed.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START)
            return
        }
        super.onBackPressed()
        finish()
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
    }

    // =========================================================================
    // Opciones de menú (3 puntos)
    // =========================================================================

    /**
     * Infla el menú y ajusta el icono de seguimiento y la visibilidad de la opción Web.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        Log.d("MapsActivity", "onCreateOptionsMenu: Disparado")
        menuInflater.inflate(R.menu.menu, menu)
        optionsMenu = menu
        val modeItem = menu.findItem(R.id.action_menu_tracking)
        // On creation the icon is set without a toast; the toast appears only when the user
        // toggles tracking.
        updateTrackingIcon(modeItem, false)
        val threeDotsMenuOpenWebVisible = resources.getBoolean(R.bool.three_dots_menu_open_web_visible)
        val webItem = menu.findItem(R.id.action_menu_web)
        // The Web entry shows only if the three_dots_menu_open_web_visible resource is true.
        webItem.setVisible(threeDotsMenuOpenWebVisible)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Handled branches return true, while the web branch and unknown ids return the superclass
     * result.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        when (item.itemId) {
            R.id.action_menu_alertas -> {
                Log.d("MapsActivity", "onOptionsItemSelected: Seleccionado alertas")
                startActivity(Intent(this@MapsActivity, AlertActivity::class.java))
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
                true
            }
            R.id.action_menu_center -> {
                Log.d("MapsActivity", "onOptionsItemSelected: ubicando punto cercano a ultima ubicacion")
                mapsFragment.centerMap()
                true
            }
            R.id.action_menu_comandos -> {
                Log.d("MapsActivity", "onOptionsItemSelected: Seleccionado comandos")
                commandsDialog.show(supportFragmentManager, commandsDialogTag)
                true
            }
            R.id.action_menu_desconectar -> {
                Log.d("MapsActivity", "onOptionsItemSelected: Seleccionado desconectar")

                /** Diálogo de confirmación con botón SALIR → limpiar prefs y saltar a LoginActivity. */
                val builder = AlertDialog.Builder(this)
                builder.setMessage("Seguro de cerrar la sesion?")
                builder.setCancelable(true)
                // Confirming removes the stored login, password, vehicle and fleet selections with
                // their ids, the tracking mode and the zoom. Because the tracking mode is removed,
                // the next onCreate falls back to its default of true.
                builder.setPositiveButton(R.string.SALIR) { _: DialogInterface, _: Int ->
                    preferencesHelper.removePreference("KEY_CURRENT_LOGIN")
                    preferencesHelper.removePreference("KEY_CURRENT_PASSWORD")
                    preferencesHelper.removePreference("KEY_CURRENT_VEHICLE_SELECTED")
                    preferencesHelper.removePreference("KEY_CURRENT_VEHICLE_SELECTED_ID")
                    preferencesHelper.removePreference("KEY_CURRENT_FLEET_SELECTED")
                    preferencesHelper.removePreference("KEY_CURRENT_FLEET_SELECTED_ID")
                    preferencesHelper.removePreference("KEY_CURRENT_TRACKING_MODE")
                    preferencesHelper.removePreference("KEY_CURRENT_MAP_ZOOM")

                    /** Si hay token guardado: se borra localmente y se pide su eliminación al servidor. */
                    val account = SessionPrefs(this@MapsActivity).getCurrentAccount()
                    val user = SessionPrefs(this@MapsActivity).getCurrentUser()
                    val savedToken = SessionPrefs(this@MapsActivity).getSavedToken()
                    if (savedToken.isNotEmpty()) {
                        val prefs = PreferenceManager.getDefaultSharedPreferences(this@MapsActivity)
                        val editor = prefs.edit()
                        editor.remove("KEY_SAVED_TOKEN")
                        editor.apply()

                        ApiProvider.get()
                            .manageToken("delete", account, user, savedToken)
                            .enqueue(TokenCallback())
                    }

                    /** Intent de salto → LoginActivity con FLAG_ACTIVITY_NO_HISTORY. */
                    val intent = Intent(applicationContext, LoginActivity::class.java)
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                    startActivity(intent)
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
                    finishAffinity()
                }
                // Cancel only closes the dialog through the shared DismissListener, so all
                // preferences stay as they are.
                builder.setNegativeButton(R.string.CANCELAR, DismissListener)
                builder.show()
                true
            }
            R.id.action_menu_historial -> {
                Log.d("MapsActivity", "onOptionsItemSelected: Seleccionado historial")
                historyDialog.show(supportFragmentManager, historyDialogTag)
                true
            }
            R.id.action_menu_opciones -> {
                Log.d("MapsActivity", "onOptionsItemSelected: Seleccionado opciones")
                optionsDialog.show(supportFragmentManager, optionsDialogTag)
                true
            }
            R.id.action_menu_panel -> {
                Log.d("MapsActivity", "onOptionsItemSelected: Seleccionado panel")

                val intent = Intent(this@MapsActivity, PanelActivity::class.java)
                intent.putExtra("haveMenu", true)
                startActivity(intent)
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
                true
            }
            R.id.action_menu_tracking -> {
                Log.d("MapsActivity", "onOptionsItemSelected: iniciando/deteniendo seguimiento")

                /** Alterna el modo seguimiento, lo persiste y arranca/detiene el intervalo correspondiente. */
                trackingEnabled = !trackingEnabled
                val typeObject = preferencesHelper.getCurrentTrackingView()
                if (!trackingEnabled) {
                    if (typeObject == "fleet") {
                        stopFleetInterval()
                    } else {
                        stopVehicleInterval()
                    }
                } else {
                    if (typeObject == "fleet") {
                        saveFleetObject = preferencesHelper.getCurrentFleet()
                        mapsFragment.loadFleetData(saveFleetObject, "onOptionsItemSelected")
                        startFleetInterval()
                    } else {
                        saveDeviceObject = preferencesHelper.getCurrentVehicle()
                        mapsFragment.loadVehicleData(saveDeviceObject, "onOptionsItemSelected", true)
                        startVehicleInterval()
                    }
                }
                // The new mode is persisted so the next onCreate restores it; the icon is then
                // redrawn and a toast is shown.
                preferencesHelper.putPreference("boolean", "KEY_CURRENT_TRACKING_MODE", trackingEnabled)
                updateTrackingIcon(item, true)
                true
            }
            R.id.action_menu_web -> {
                Log.d("MapsActivity", "onOptionsItemSelected: Seleccionado Version Web")

                /** Abrir navegador con la versión Web (Track con account, user, password). */
                val account = preferencesHelper.getCurrentAccount()
                val user = preferencesHelper.getCurrentUser()
                val password = preferencesHelper.getCurrentPassword()
                val browserIntent = Intent("android.intent.action.VIEW")
                val urlWeb = getString(R.string.app_webpage)
                // Uri.encode escapes each value, so "a b" becomes "a%20b" and an "&" inside a
                // value cannot split the query; "track/Track" is appended to the app_webpage
                // string with no separator added.
                val theURL = "${urlWeb}track/Track?account=${Uri.encode(account)}&user=${Uri.encode(user)}&password=${Uri.encode(password)}"
                Log.d("MapsActivity", "onOptionsItemSelected: urlFinal - ${urlWeb}track/Track?account=$account&user=$user&password=***")
                browserIntent.data = Uri.parse(theURL)
                startActivity(browserIntent)
                // After launching the browser, this branch returns the superclass result instead
                // of true.
                super.onOptionsItemSelected(item)
            }
            else -> super.onOptionsItemSelected(item)
        }

    // =========================================================================
    // Intervalos de refresco (CountDownTimer)
    // =========================================================================

    /**
     * CountDown de 10s: al terminar recarga el vehículo guardado en el mapa.
     */
    fun startVehicleInterval() {
        // Cancelling first keeps two timers from running at once, since the new one replaces the
        // only reference to the old one; with tracking off, the call only stops the timer.
        stopVehicleInterval()
        if (trackingEnabled) {
            Log.d("MapsActivity", "startIntervalVehicle: Iniciando intervalo de refresco")
            // countDownInterval equals the total, so onTick does nothing and only onFinish
            // matters: one reload 10 000 ms after start. The timer does not repeat; a new one
            // starts only through another startVehicleInterval call.
            intervalTimer =
                object : CountDownTimer(10000L, 10000L) {
                    override fun onTick(l: Long) {}

                    override fun onFinish() {
                        // The vehicle is re-read at every firing, so a selection changed in the
                        // meantime is used on the next reload.
                        saveDeviceObject = preferencesHelper.getCurrentVehicle()
                        mapsFragment.loadVehicleData(saveDeviceObject, "CountDownTimer", true)
                    }
                }
            intervalTimer?.start()
        }
    }

    /**
     * CountDown de 30s: al terminar recarga la flota guardada en el mapa.
     */
    fun startFleetInterval() {
        stopFleetInterval()
        if (trackingEnabled) {
            Log.d("MapsActivity", "startIntervalFleet: Iniciando intervalo de refresco")
            // Same one-shot pattern at 30 000 ms. Because both kinds share intervalTimer, starting
            // a fleet timer also cancels a pending vehicle timer.
            intervalTimer =
                object : CountDownTimer(30000L, 30000L) {
                    override fun onTick(l: Long) {}

                    override fun onFinish() {
                        saveFleetObject = preferencesHelper.getCurrentFleet()
                        mapsFragment.loadFleetData(saveFleetObject, "CountDownTimer")
                    }
                }
            intervalTimer?.start()
        }
    }

    /**
     * Cancela el timer de refresco si existe.
     */
    fun stopVehicleInterval() {
        // Cancels whatever timer intervalTimer holds, vehicle or fleet; the reference is kept
        // afterwards, so repeated calls just cancel an already stopped timer.
        if (intervalTimer != null) {
            Log.d("MapsActivity", "stopIntervalVehicle: Cancelando intervalo de refresco")
            intervalTimer?.cancel()
        }
    }

    /**
     * Cancela el timer de refresco si existe (idéntico a stopVehicleInterval).
     */
    fun stopFleetInterval() {
        if (intervalTimer != null) {
            Log.d("MapsActivity", "stopIntervalFleet: Cancelando intervalo de refresco")
            intervalTimer?.cancel()
        }
    }

    // =========================================================================
    // showItemOnMap — inicialización del mapa con el item seleccionado
    // =========================================================================

    /**
     * Muestra en el mapa el item recibido en el intent, o [savedItem] si no hay ninguno,
     * como vehículo o flota según el tipo de seguimiento guardado.
     */
    fun showItemOnMap(savedItem: IdDescObject) {
        // A parsed intent item wins every time, and savedItem is only the fallback; this class
        // never clears selectedItem after onCreate.
        val itemToShow =
            if (selectedItem != null) {
                selectedItem!!
            } else {
                savedItem
            }

        // isFirstLoad is true only when the activity was not recreated from a Bundle, and only the
        // vehicle path receives it. Only the exact view "vehicle" takes that path; any other value
        // loads the item as a fleet.
        val isFirstLoad = savedState == null
        if (preferencesHelper.getCurrentTrackingView() == "vehicle") {
            mapsFragment.loadVehicleData(itemToShow, "MapsActivity", isFirstLoad)
        } else {
            mapsFragment.loadFleetData(itemToShow, "MapsActivity")
        }
    }

    /**
     * Posiciones de la ultima carga de vehiculo, que muestra el dialogo de historial.
     */
    fun updateItemsHistory(items: List<VehicleTrackingObject>) {
        // Clear then addAll swaps the contents but keeps the list object that HistoryDialog holds;
        // an empty input leaves the history empty.
        historyList.clear()
        historyList.addAll(items)
    }

    /**
     * Comandos del vehiculo cargado, que muestra el dialogo de comandos.
     */
    fun updateItemsCommands(items: List<NameDescriptionObject>) {
        // Same in-place refill for the list held by CommandsDialog.
        commandList.clear()
        commandList.addAll(items)
    }

    /**
     * Tras cada carga de vehiculo se programa el siguiente refresco.
     */
    fun onVehicleDataLoaded() {
        // Restarts the 10 s countdown from this moment, so reloads are spaced from each call
        // rather than at a fixed rate; nothing starts while tracking is off.
        startVehicleInterval()
    }

    /**
     * Tras cada carga de flota se programa el siguiente refresco.
     */
    fun onFleetDataLoaded() {
        // Restarts the 30 s countdown from this moment; it is ignored while tracking is off.
        startFleetInterval()
    }

    /**
     * Muestra u oculta las tarjetas de velocidad, batería y temperatura según
     * map_config_indicator_* y el contenedor de tarjetas según [showCards].
     */
    fun applyIndicatorVisibility(showCards: Boolean) {
        // A local SessionPrefs shadows the lazy field. Speed and battery are shown by default, and
        // temperature is hidden by default.
        val preferencesHelper = SessionPrefs(this)

        val showSpeed = preferencesHelper.getPreference("boolean", "map_config_indicator_speed", true) as Boolean
        if (showSpeed) {
            findViewById<CardView>(R.id.card_speed_container).setVisibility(View.VISIBLE)
        } else {
            findViewById<CardView>(R.id.card_speed_container).setVisibility(View.GONE)
        }

        val showBattery = preferencesHelper.getPreference("boolean", "map_config_indicator_battery", true) as Boolean
        if (showBattery) {
            findViewById<CardView>(R.id.card_battery_container).setVisibility(View.VISIBLE)
        } else {
            findViewById<CardView>(R.id.card_battery_container).setVisibility(View.GONE)
        }

        val showTemperature = preferencesHelper.getPreference("boolean", "map_config_indicator_temperature", false) as Boolean
        if (showTemperature) {
            findViewById<CardView>(R.id.card_temperature_container).setVisibility(View.VISIBLE)
        } else {
            findViewById<CardView>(R.id.card_temperature_container).setVisibility(View.GONE)
        }

        // showCards controls only the outer container; with false, as onCreate passes, the whole
        // card area is gone even if single cards are set visible.
        if (showCards) {
            findViewById<RelativeLayout>(R.id.cards_container).setVisibility(View.VISIBLE)
        } else {
            findViewById<RelativeLayout>(R.id.cards_container).setVisibility(View.GONE)
        }
    }

    /**
     * Cambia el icono de seguimiento según el estado (activo/desactivado)
     * y opcionalmente muestra un Toast con el estado.
     */
    fun updateTrackingIcon(
        item: MenuItem,
        showToast: Boolean,
    ) {
        Log.d("MapsActivity", "drawMenuTrackingIcon: Estado actual $trackingEnabled")
        val texto: String
        // The icon shows the state after any toggle: a stop icon while tracking runs, a play icon
        // while it is off.
        if (this.trackingEnabled) {
            item.setIcon(R.drawable.ic_stop_black_24dp)
            texto = "Modo seguimiento activo"
        } else {
            item.setIcon(R.drawable.ic_play_circle_outline_black_24dp)
            texto = "Modo seguimiento desactivado"
        }
        if (showToast) {
            Toast.makeText(this, texto, Toast.LENGTH_SHORT).show()
        }
    }
}
