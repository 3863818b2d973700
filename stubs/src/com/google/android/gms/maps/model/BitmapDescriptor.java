// Stand-in for the Google Maps SDK class of this name (play-services-maps needs Google Play
// services, which this build does not have); only the members that the app calls, keeping what
// the app does so that a run can read it back.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/** A drawable resource id or a bitmap. */
public final class BitmapDescriptor {
    /**
     * Readable here; the SDK's BitmapDescriptor is opaque.
     */
    public final int resourceId;
    public final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }
}
