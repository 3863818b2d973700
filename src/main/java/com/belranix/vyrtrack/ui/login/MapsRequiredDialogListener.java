/*
 * Handles the two buttons of the Google Maps required dialog. Kind 0 closes the app's task with
 * finishAffinity. Kind 1 opens the Maps listing in the Play Store app, falls back to the web store
 * page if no app handles the market link, and then also closes the task.
 */
package com.belranix.vyrtrack.ui.login;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 *
 * Action en caso se requiera descargar google maps para el funcionamiento de la aplicación
 *
 */

public final class MapsRequiredDialogListener implements DialogInterface.OnClickListener {

    // 0: cerrar la aplicación, 1: descargar Google Maps
    public final int kind;
    public final Object target;

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        switch(this.kind) {

            case 0:
                ((LoginActivity)this.target).finishAffinity();
                return;

            case 1:

                // The market link throws ActivityNotFoundException when no store app can open it,
                // which switches to the https address.
                try {

                    Activity activity = (LoginActivity)this.target;
                    activity.startActivity(new Intent("android.intent.action.VIEW",
                            Uri.parse("market://details?id=com.google.android.apps.maps")));

                } catch (ActivityNotFoundException e) {

                    ((LoginActivity)this.target).startActivity(new Intent("android.intent.action.VIEW",
                            Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.apps.maps")));

                }

                ((LoginActivity)this.target).finishAffinity();
                return;

            default:
                // Any kind other than 0 or 1 throws NullPointerException.
                throw null;

        }

    }

    public MapsRequiredDialogListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;

    }

}
