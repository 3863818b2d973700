// Stand-in for the Google Maps SDK class of this name (play-services-maps needs Google Play
// services, which this build does not have); only the members that the app calls, keeping what
// the app does so that a run can read it back.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private int mapType = MAP_TYPE_NORMAL;
    private boolean trafficEnabled;
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2f);
    private InfoWindowAdapter infoWindowAdapter;
    private OnCameraMoveListener onCameraMoveListener;

    GoogleMap() {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    /**
     * The SDK's GoogleMap has no getter for the info window adapter; this one lets a run read back
     * what was set.
     */
    public InfoWindowAdapter getInfoWindowAdapter() {
        return infoWindowAdapter;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        onCameraMoveListener = listener;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    /** Moves the camera at once and tells the camera move listener, as a map does. */
    public void moveCamera(CameraUpdate update) {
        if (update.bounds == null) {
            cameraPosition = new CameraPosition(update.target, update.zoom);
        } else {
            cameraPosition = new CameraPosition(update.bounds.getCenter(), fitZoom(update));
        }
        if (onCameraMoveListener != null) {
            onCameraMoveListener.onCameraMove();
        }
    }

    /** The largest zoom at which the bounds fit in the view less the padding on each side (256 px tiles). */
    private static float fitZoom(CameraUpdate update) {
        double west = update.bounds.southwest.longitude;
        double east = update.bounds.northeast.longitude;
        double lngSpan = (east - west + 360) % 360;
        double latSpan = mercatorY(update.bounds.northeast.latitude) - mercatorY(update.bounds.southwest.latitude);
        double width = Math.max(1, update.width - 2 * update.padding);
        double height = Math.max(1, update.height - 2 * update.padding);
        double zoomX = lngSpan == 0 ? 21 : Math.log(width * 360 / (256 * lngSpan)) / Math.log(2);
        double zoomY = latSpan == 0 ? 21 : Math.log(height * 2 * Math.PI / (256 * latSpan)) / Math.log(2);
        return (float) Math.max(0, Math.min(21, Math.min(zoomX, zoomY)));
    }

    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 * Math.log((1 + sin) / (1 - sin));
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, polylines);
        polylines.add(polyline);
        return polyline;
    }

    /** The markers on the map now, in the order they were added. */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    /** The polylines on the map now. */
    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }
}
