/*
 * Shows a list of name-and-description commands in a closable dialog over a MapsActivity.
 * onCreateDialog inflates the layout and builds the AlertDialog. It then hands the items, the
 * activity and that dialog to a CommandAdapter, which fills a vertical RecyclerView.
 */
package app.maps.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapters.CommandAdapter
import com.belranix.appvectorgps.R
import com.belranix.vyrtrack.data.model.NameDescriptionObject
import com.belranix.vyrtrack.ui.maps.MapsActivity

class CommandsDialog (private val items: List<NameDescriptionObject> = emptyList()) : AppCompatDialogFragment() {

    private lateinit var mapsActivity: MapsActivity
    private lateinit var adapter : CommandAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this fragment object across configuration changes, so the items passed to the
        // constructor survive a rotation instead of falling back to the empty default.
        retainInstance = true
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)

        // Throws if the dialog is hosted by any other activity or is not yet attached to one.
        mapsActivity = activity as MapsActivity

        val layoutInflater = mapsActivity.layoutInflater
        val rootView = layoutInflater.inflate(R.layout.dialog_commands, null)
        val recyclerViewCommands = rootView.findViewById<RecyclerView>(R.id.recycler_view_commands)
        val alertDialogBuilder = AlertDialog.Builder(mapsActivity)
        alertDialogBuilder.setView(rootView)
        alertDialogBuilder.setPositiveButton ("CERRAR", null)
        val dialog : AlertDialog = alertDialogBuilder.create()

        // The dialog is created before the adapter because the adapter takes it as an argument.
        adapter = CommandAdapter(items, mapsActivity, dialog)
        recyclerViewCommands.layoutManager = LinearLayoutManager(mapsActivity, RecyclerView.VERTICAL, false)
        recyclerViewCommands.adapter = adapter
        return dialog
    }
}
