/*
 * Lets the user pick a map type and toggle three map layers, starting from the values saved in
 * SessionPrefs. onCreateDialog resolves the map fragment and preferences and binds the radio
 * buttons and switches. It sets their checked state from stored keys, then gives each control a
 * MapLayerClickListener carrying its index and this dialog. The controls and preferences exist
 * only after onCreateDialog has run. The listener can reach them through the public view fields
 * and getPreferences.
 */
package app.maps.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.RadioButton
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.appcompat.widget.SwitchCompat
import app.helper.SessionPrefs
import app.maps.MapsTrackingFragment
import com.google.android.gms.maps.GoogleMap
import com.belranix.appvectorgps.R
import com.belranix.vyrtrack.ui.maps.MapsActivity

/**
 * Exposed as a plain Java field so callers can set the target map fragment directly; it may stay
 * null until onCreateDialog fills it.
 */
class OptionsDialog (@JvmField var mapFragment: MapsTrackingFragment? = null) : AppCompatDialogFragment() {

    private lateinit var mapsActivity: MapsActivity
    private lateinit var preferences: SessionPrefs

    lateinit var streetRadio: RadioButton
    lateinit var satelliteRadio: RadioButton
    lateinit var terrainRadio: RadioButton
    lateinit var trafficSwitch: SwitchCompat
    lateinit var travelSwitch: SwitchCompat
    lateinit var markersSwitch: SwitchCompat

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the instance, and with it mapFragment and the listeners' target, across
        // configuration changes.
        retainInstance = true
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)

        mapsActivity = activity as MapsActivity
        // Re-created by the system with no arguments, the dialog works on the host's map.
        mapFragment = mapFragment ?: mapsActivity.mapsFragment
        preferences = SessionPrefs(mapsActivity)

        val layoutInflater: LayoutInflater = mapsActivity.layoutInflater
        val rootView = layoutInflater.inflate(R.layout.dialog_options, null)

        streetRadio = rootView.findViewById(R.id.mapTypeStreet)
        satelliteRadio = rootView.findViewById(R.id.mapTypeSatellite)
        terrainRadio = rootView.findViewById(R.id.mapTypeTerrain)

        trafficSwitch = rootView.findViewById(R.id.mapLayerTraffic)
        travelSwitch = rootView.findViewById(R.id.mapLayerTravel)
        markersSwitch = rootView.findViewById(R.id.mapLayerMarkers)

        // The default 1 equals GoogleMap.MAP_TYPE_NORMAL, so with nothing saved the street option
        // is checked. The satellite radio matches MAP_TYPE_HYBRID. A value matching none of the
        // three branches leaves the radios as the layout defines them.
        val mapStyle = preferences.getPreference("int", "KEY_CURRENT_MAP_STYLE", 1)

        if (mapStyle == GoogleMap.MAP_TYPE_NORMAL) {
            streetRadio.isChecked = true
            satelliteRadio.isChecked = false
            terrainRadio.isChecked = false
        } else if (mapStyle == GoogleMap.MAP_TYPE_HYBRID) {
            streetRadio.isChecked = false
            satelliteRadio.isChecked = true
            terrainRadio.isChecked = false
        } else if (mapStyle == GoogleMap.MAP_TYPE_TERRAIN) {
            streetRadio.isChecked = false
            satelliteRadio.isChecked = false
            terrainRadio.isChecked = true
        }

        // The casts throw ClassCastException if a returned value is not a Boolean. The defaults
        // are traffic off, and travel and markers on.
        trafficSwitch.isChecked = preferences.getPreference("boolean","KEY_CURRENT_MAP_LAYER_TRAFFIC", false) as Boolean
        travelSwitch.isChecked = preferences.getPreference("boolean", "KEY_CURRENT_MAP_LAYER_TRAVEL", true) as Boolean
        markersSwitch.isChecked = preferences.getPreference("boolean", "KEY_CURRENT_MAP_LAYER_MARKERS", true) as Boolean

        // Indexes 0 to 2 are the map types and 3 to 5 the layers, in the order the views were
        // bound above.
        streetRadio.setOnClickListener(MapLayerClickListener(0, this))
        satelliteRadio.setOnClickListener(MapLayerClickListener(1, this))
        terrainRadio.setOnClickListener(MapLayerClickListener(2, this))

        trafficSwitch.setOnClickListener(MapLayerClickListener(3, this))
        travelSwitch.setOnClickListener(MapLayerClickListener(4, this))
        markersSwitch.setOnClickListener(MapLayerClickListener(5, this))

        val alertDialogBuilder = AlertDialog.Builder(mapsActivity)
        alertDialogBuilder.setView(rootView)
        // With a null listener the button only dismisses the dialog.
        alertDialogBuilder.setPositiveButton ("CERRAR", null)
        return alertDialogBuilder.create()
    }

    companion object {
        /**
         * Exposes the private preferences as a static method for Java callers. It throws if called
         * before onCreateDialog has assigned them.
         */
        @JvmStatic fun getPreferences(dialog: OptionsDialog): SessionPrefs {
            return dialog.preferences
        }
    }
}
