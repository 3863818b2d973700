/*
 * Supplies the contents of map marker info windows from a layout that shows the marker's title in
 * black and its snippet in gray. Returning null from getInfoWindow keeps the map's default window
 * frame, so only getInfoContents fills it.
 */
package app.maps.info;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.belranix.appvectorgps.R;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

public final class InfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
    public final Context context;

    public InfoWindowAdapter(Context ctx) {
        this.context = ctx;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        @SuppressLint("InflateParams") View view = LayoutInflater.from(this.context)
                .inflate(R.layout.google_maps_infowindow, null);
        TextView textView = (TextView) view.findViewById(R.id.googleMapsTitle);
        textView.setTextColor(Color.BLACK);
        // Lee el titulo del marcador
        String title;
        title = marker.getTitle();
        int visibility;
        // A null title leaves the title view as it was inflated.
        if (title != null) {
            textView.setText(title);
        }

        TextView info = (TextView) view.findViewById(R.id.googleMapsSnippet);
        String snippet;
        snippet = marker.getSnippet();
        if (snippet != null) {
            info.setTextColor(Color.GRAY);

            info.setText(snippet);
            visibility = View.VISIBLE;
        } else {
            // Without a snippet, its view is removed from the layout so it takes no space.
            visibility = View.GONE;
        }

        info.setVisibility(visibility);
        // With neither a title nor a snippet, null makes the map use its default contents.
        return title == null && snippet == null ? null : view;
    }
}
