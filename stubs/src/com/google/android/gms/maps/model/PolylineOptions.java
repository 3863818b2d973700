// Stand-in for the Google Maps SDK class of this name (play-services-maps needs Google Play
// services, which this build does not have); only the members that the app calls, keeping what
// the app does so that a run can read it back.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
    private final List<LatLng> points = new ArrayList<>();


    public PolylineOptions add(LatLng point) {
        points.add(point);
        return this;
    }

    /**
     * Width and color discard their argument here, unlike the Maps SDK, which stores both.
     */
    public PolylineOptions width(float value) {
        return this;
    }

    public PolylineOptions color(int value) {
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
