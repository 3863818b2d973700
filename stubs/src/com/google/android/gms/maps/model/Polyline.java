// Stand-in for the Google Maps SDK class of this name (play-services-maps needs Google Play
// services, which this build does not have); only the members that the app calls, keeping what
// the app does so that a run can read it back.
package com.google.android.gms.maps.model;

import java.util.List;

/** A line on a map, made from its options; remove() takes it off that map. */
public final class Polyline {
    /**
     * Public here for reading back; the SDK's Polyline exposes no options.
     */
    public final PolylineOptions options;
    private final List<Polyline> map;
    private List<PatternItem> pattern;
    private boolean visible = true;

    public Polyline(PolylineOptions options, List<Polyline> map) {
        this.options = options;
        this.map = map;
    }

    public List<PatternItem> getPattern() {
        return pattern;
    }

    public void setPattern(List<PatternItem> pattern) {
        this.pattern = pattern;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void remove() {
        map.remove(this);
    }
}
