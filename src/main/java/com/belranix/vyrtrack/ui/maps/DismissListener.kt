/*
 * Single shared click listener that dismisses whichever dialog invokes it, ignoring the button
 * index.
 */
package com.belranix.vyrtrack.ui.maps

import android.content.DialogInterface

/**
 * Listener que cierra el diálogo al pulsar el botón.
 */
object DismissListener : DialogInterface.OnClickListener {
    override fun onClick(
        dialog: DialogInterface,
        which: Int,
    ) {
        dialog.dismiss()
    }
}
