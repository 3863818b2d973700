/*
 * Runs the action for one control of the map options dialog, reading that dialog's widgets and its
 * map fragment at click time. Ids 0, 1 and 2 act as a radio group: each unchecks the two other
 * style radios, sets the fragment's map type to normal, hybrid or terrain, and saves that type as
 * an int. Ids 3, 4 and 5 read a switch, apply it to traffic, the travel polyline or the markers,
 * and save the switch state as a boolean. Every widget is null-checked before use, and a null
 * widget ends the click in an exception.
 */
package app.maps.dialog;

import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import app.helper.SessionPrefs;
import app.maps.MapsTrackingFragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import kotlin.jvm.internal.Intrinsics;

/**
 * One listener class serves six controls of the options dialog. The id selects the action, and
 * every id acts on the dialog that it was given.
 */
public final class MapLayerClickListener implements View.OnClickListener {
    /**
     * Action selector fixed at construction: 0 normal style, 1 hybrid, 2 terrain, 3 traffic, 4
     * travel line, 5 markers. Any other value makes onClick throw.
     */
    public final int id;
    /**
     * Source of the radios, switches, preferences and map fragment that every action reads. Its
     * widgets must be bound before the first click.
     */
    public final OptionsDialog dialog;

    public MapLayerClickListener(int id, OptionsDialog dialog) {

        this.id = id;
        this.dialog = dialog;
    }

    /**
     * Each failed inequality test falls through to the block for that id once the inner chain
     * ends, so id 0 runs the final else and id 5 runs the innermost block.
     */
    @Override public final void onClick(View view) {
        int id = this.id;
        if (id != 0) {
            if (id != 1) {
                if (id != 2) {
                    if (id != 3) {
                        if (id != 4) {
                            if (id != 5) {
                                // Ids outside 0 to 5 throw NullPointerException here, before any
                                // widget, map or preference is touched.
                                throw null;
                            }
                            {
                                // Markers action: the switch state is read once and applied to the
                                // fragment's marker list; the switch is then read again for the
                                // value to save.
                                final MapsTrackingFragment fragment = dialog.mapFragment;
                                CompoundButton chkMapsLayerMarkers = dialog.markersSwitch;
                                // If the checkbox is unbound, its field name goes to Intrinsics and
                                // the click ends in an exception. No marker is touched.
                                if (chkMapsLayerMarkers == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("chkMapsLayerMarkers");
                                    throw null;
                                }
                                final boolean isChecked = chkMapsLayerMarkers.isChecked();
                                Log.d(fragment.tag, "markersOnMap: " + fragment.markers.size());
                                // The counter is 1-based. With 5 markers the test i < 4 passes for
                                // i = 1, 2 and 3. With one or two markers nothing changes, and an
                                // empty list only logs its size.
                                int i = 1;
                                for (Marker marker : fragment.markers) {
                                    Log.d(fragment.tag, "markersOnMap: i => " + i);
                                    // the last two markers keep their visibility
                                    if (i < fragment.markers.size() - 1) {
                                        marker.setVisible(isChecked);
                                    }
                                    i++;
                                }
                                // Saving happens after the loop and runs even when no marker
                                // changed visibility, as with lists of two or fewer.
                                SessionPrefs prefs = OptionsDialog.getPreferences(dialog);
                                CompoundButton checkBox = dialog.markersSwitch;
                                if (checkBox != null) {
                                    prefs.putPreference("boolean", "KEY_CURRENT_MAP_LAYER_MARKERS", checkBox.isChecked());
                                    return;
                                } else {
                                    Intrinsics.throwUninitializedPropertyAccessException("chkMapsLayerMarkers");
                                    throw null;
                                }
                            }
                        }
                        {
                            // Travel action: a missing travel polyline is skipped, but the switch
                            // state is still saved.
                            final MapsTrackingFragment fragment = dialog.mapFragment;
                            CompoundButton chkMapsLayerTravel = dialog.travelSwitch;
                            if (chkMapsLayerTravel == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("chkMapsLayerTravel");
                                throw null;
                            }
                            final boolean isChecked = chkMapsLayerTravel.isChecked();
                            Polyline travelLayer = fragment.travelLayer;
                            if (travelLayer != null) {
                                travelLayer.setVisible(isChecked);
                            }
                            SessionPrefs prefs = OptionsDialog.getPreferences(dialog);
                            CompoundButton checkBox = dialog.travelSwitch;
                            if (checkBox != null) {
                                prefs.putPreference("boolean", "KEY_CURRENT_MAP_LAYER_TRAVEL", checkBox.isChecked());
                                return;
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException("chkMapsLayerTravel");
                                throw null;
                            }
                        }
                    }
                    {
                        // Traffic action: the switch toggles the map's traffic layer when the
                        // fragment holds a map. With no map yet, only the preference is written.
                        final MapsTrackingFragment fragment = dialog.mapFragment;
                        CompoundButton chkMapsLayerTraffic = dialog.trafficSwitch;
                        if (chkMapsLayerTraffic == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("chkMapsLayerTraffic");
                            throw null;
                        }
                        final boolean isChecked = chkMapsLayerTraffic.isChecked();
                        GoogleMap map = fragment.gMap;
                        if (map != null) {
                            map.setTrafficEnabled(isChecked);
                        }
                        SessionPrefs prefs = OptionsDialog.getPreferences(dialog);
                        CompoundButton checkBox = dialog.trafficSwitch;
                        if (checkBox != null) {
                            prefs.putPreference("boolean", "KEY_CURRENT_MAP_LAYER_TRAFFIC", checkBox.isChecked());
                            return;
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("chkMapsLayerTraffic");
                            throw null;
                        }
                    }
                }
                {
                    // Terrain style (id 2): the satellite and street radios are cleared in code,
                    // while the clicked radio is not touched here, so the three behave as one
                    // group.
                    RadioButton rbtnMapsSatellite = dialog.satelliteRadio;
                    if (rbtnMapsSatellite != null) {
                        rbtnMapsSatellite.setChecked(false);
                        RadioButton rbtnMapsStreet = dialog.streetRadio;
                        if (rbtnMapsStreet != null) {
                            rbtnMapsStreet.setChecked(false);
                            // The map type changes before the preference write, and both use the
                            // same GoogleMap constant, so the saved int equals the type just
                            // applied.
                            dialog.mapFragment.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                            OptionsDialog.getPreferences(dialog).putPreference("int", "KEY_CURRENT_MAP_STYLE", GoogleMap.MAP_TYPE_TERRAIN);
                            return;
                        } else {
                            // A missing street radio throws after the satellite radio was already
                            // cleared, leaving both the map type and the saved style unchanged.
                            Intrinsics.throwUninitializedPropertyAccessException("rbtnMapsStreet");
                            throw null;
                        }
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("rbtnMapsSatellite");
                    throw null;
                }
            }
            {
                // Hybrid style (id 1): clears the street and terrain radios, then applies and
                // saves the hybrid type under the shared style key.
                RadioButton rbtnMapsStreet = dialog.streetRadio;
                if (rbtnMapsStreet != null) {
                    rbtnMapsStreet.setChecked(false);
                    RadioButton rbtnMapsTerrain = dialog.terrainRadio;
                    if (rbtnMapsTerrain != null) {
                        rbtnMapsTerrain.setChecked(false);
                        dialog.mapFragment.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                        OptionsDialog.getPreferences(dialog).putPreference("int", "KEY_CURRENT_MAP_STYLE", GoogleMap.MAP_TYPE_HYBRID);
                        return;
                    } else {
                        // Here a missing terrain radio fails after the street radio was already
                        // cleared, so neither the map nor the preference changes.
                        Intrinsics.throwUninitializedPropertyAccessException("rbtnMapsTerrain");
                        throw null;
                    }
                }
                Intrinsics.throwUninitializedPropertyAccessException("rbtnMapsStreet");
                throw null;
            }
        } else {
            {
                // Normal style (id 0): clears the satellite and terrain radios, then applies the
                // normal type and saves it under the same style key the other two radios use.
                RadioButton rbtnMapsSatellite = dialog.satelliteRadio;
                if (rbtnMapsSatellite != null) {
                    rbtnMapsSatellite.setChecked(false);
                    RadioButton rbtnMapsTerrain = dialog.terrainRadio;
                    if (rbtnMapsTerrain != null) {
                        rbtnMapsTerrain.setChecked(false);
                        dialog.mapFragment.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        OptionsDialog.getPreferences(dialog).putPreference("int", "KEY_CURRENT_MAP_STYLE", GoogleMap.MAP_TYPE_NORMAL);
                        return;
                    } else {
                        // A missing terrain radio fails after the satellite radio was already
                        // cleared, before the map type or the preference is written.
                        Intrinsics.throwUninitializedPropertyAccessException("rbtnMapsTerrain");
                        throw null;
                    }
                }
                Intrinsics.throwUninitializedPropertyAccessException("rbtnMapsSatellite");
                throw null;
            }
        }
    }
}
