/*
 * Click handler that asks for confirmation before sending a vehicle command. On confirm it closes
 * the confirmation dialog and the host's dialog, then reads the selected vehicle id from the maps
 * activity's preferences. If that id is non-empty, it enqueues sendVehicleCommand with the
 * activity's account, user, password and commandId, and MapsCommandCallback handles the reply. The
 * negative button only closes the dialog.
 */
package app.adapters

import android.content.DialogInterface
import android.util.Log
import android.view.View
import androidx.appcompat.app.AlertDialog
import app.maps.MapsCommandCallback
import app.remote.api.ApiProvider
import com.belranix.appvectorgps.R

class SendCommandListener(val host: CommandAdapter, val commandId:String): View.OnClickListener {
	override fun onClick(p0: View?) {
		AlertDialog.Builder(host.ctx)
				.setTitle(R.string.dialog_confirmation)
				.setMessage(R.string.command_send_confirmation_msg)
				.setPositiveButton(R.string.ENVIAR) { di, _ ->
					di.dismiss()
					host.dialog.dismiss()
					host.mapsActivity.apply {
						Log.d("MapsActivity", "sendVehicleCommand: se envia el comando $commandId")
						// The empty default means no vehicle is selected; in that case nothing is
						// sent, but both dialogs are already closed.
						val vehicleId = preferencesHelper.getPreference("string", "KEY_CURRENT_VEHICLE_SELECTED_ID", "") as String
						if (vehicleId.isNotEmpty()){
							Log.d("MapsActivity", "sendVehicleCommand: parametros ($account/$user/$vehicleId/$commandId)")
							ApiProvider.get()
									.sendVehicleCommand(account, user, password, vehicleId, commandId)
									.enqueue(MapsCommandCallback(this))
						}
					}
				}
				.setNegativeButton(R.string.CERRAR, DismissListener.DISMISS)
				.show()
	}
	/**
	 * The private constructor and the single DISMISS instance make every dialog reuse one
	 * stateless listener.
	 */
	private class DismissListener private constructor(): DialogInterface.OnClickListener
	{
		companion object
		{
			val DISMISS = DismissListener()
		}

		override fun onClick(di: DialogInterface, i: Int) {
			di.dismiss()
		}
	}
}
