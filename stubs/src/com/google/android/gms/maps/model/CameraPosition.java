// Stand-in for the Google Maps SDK class of this name (play-services-maps needs Google Play
// services, which this build does not have); only the members that the app calls, keeping what
// the app does so that a run can read it back.
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    /**
     * Lacks the SDK's tilt and bearing arguments.
     */
    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
