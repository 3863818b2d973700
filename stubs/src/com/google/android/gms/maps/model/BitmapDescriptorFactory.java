// Stand-in for the Google Maps SDK class of this name (play-services-maps needs Google Play
// services, which this build does not have); only the members that the app calls, keeping what
// the app does so that a run can read it back.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    /**
     * Needs no initialization, unlike the SDK factory, which fails without it.
     */
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId, null);
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(0, image);
    }
}
