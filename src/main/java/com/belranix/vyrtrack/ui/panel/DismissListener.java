/*
 * Shared click handler that closes the dialog whose button was pressed; used as the logout
 * dialog's cancel action.
 */
package com.belranix.vyrtrack.ui.panel;

import android.content.DialogInterface;

public final class DismissListener implements DialogInterface.OnClickListener {
    public static final DismissListener INSTANCE = new DismissListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
