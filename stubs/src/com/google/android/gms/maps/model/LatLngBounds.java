// Stand-in for the Google Maps SDK class of this name (play-services-maps needs Google Play
// services, which this build does not have); only the members that the app calls, keeping what
// the app does so that a run can read it back.
package com.google.android.gms.maps.model;

public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        if (northeast.latitude < southwest.latitude) {
            throw new IllegalArgumentException("southern latitude exceeds northern latitude");
        }
        this.southwest = southwest;
        this.northeast = northeast;
    }

    /** The middle, also when the bounds cross the 180th meridian. */
    public LatLng getCenter() {
        double west = southwest.longitude;
        double east = northeast.longitude;
        double span = (east - west + 360) % 360;
        return new LatLng((southwest.latitude + northeast.latitude) / 2, west + span / 2);
    }
}
