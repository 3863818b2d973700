/*
 * Shows the tracking records passed in, with the last record in the list shown first, inside a
 * closable dialog over a MapsActivity. When there are no records it shows a placeholder label
 * instead. onCreateDialog decides which of the two views is visible. Only for a non-empty list
 * does it build a HistoryAdapter over the reversed records and attach it to a vertical
 * RecyclerView.
 */
package app.maps.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapters.HistoryAdapter
import com.belranix.appvectorgps.R
import com.belranix.vyrtrack.data.model.VehicleTrackingObject
import com.belranix.vyrtrack.ui.maps.MapsActivity

class HistoryDialog (private val items: List<VehicleTrackingObject> = emptyList()) : AppCompatDialogFragment() {

    private lateinit var mapsActivity: MapsActivity
    private lateinit var adapter : HistoryAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Retains the fragment across configuration changes so the constructor's items are not
        // replaced by the empty default.
        retainInstance = true
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)

        mapsActivity = activity as MapsActivity

        val layoutInflater = mapsActivity.layoutInflater
        val rootView = layoutInflater.inflate(R.layout.dialog_history, null)

        val noHistorialLabel = rootView.findViewById<TextView>(R.id.text_historial)
        val recyclerViewHistorial = rootView.findViewById<RecyclerView>(R.id.recycler_view_historial)

        // With no items the adapter is never assigned, so reading it in that case would throw.
        if (items.isEmpty()) {
            noHistorialLabel.visibility = View.VISIBLE
            recyclerViewHistorial.visibility = View.GONE
        } else {
            noHistorialLabel.visibility = View.GONE
            recyclerViewHistorial.visibility = View.VISIBLE
            // Reverses the order for display: records [A, B, C] are shown as C, B, A. reversed()
            // returns a new list and leaves the constructor's list unchanged.
            val reversedItems = items.reversed()

            adapter = HistoryAdapter(reversedItems, mapsActivity)
            recyclerViewHistorial.layoutManager = LinearLayoutManager(mapsActivity, RecyclerView.VERTICAL, false)
            recyclerViewHistorial.adapter = adapter
        }

        val alertDialogBuilder = AlertDialog.Builder(mapsActivity)
        alertDialogBuilder.setView(rootView)
        alertDialogBuilder.setPositiveButton ("CERRAR", null)
        return alertDialogBuilder.create()
    }
}
