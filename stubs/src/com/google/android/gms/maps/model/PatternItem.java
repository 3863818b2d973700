// Stand-in for the Google Maps SDK class of this name (play-services-maps needs Google Play
// services, which this build does not have); only the members that the app calls, keeping what
// the app does so that a run can read it back.
package com.google.android.gms.maps.model;

/** One piece of a stroke pattern: a dot, a dash or a gap, with its length in pixels. */
public class PatternItem {
    public final float length;

    PatternItem(float length) {
        this.length = length;
    }
}
