package app.maps.info;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.belranix.appvectorgps.R;

import n.b.a.b.h.b;
import n.b.a.b.h.h.g;
import n.b.a.b.h.h.l_2;

import q.n.c.f;

public final class InfoWindowAdapter implements b.a {
    public final Context context;

    public InfoWindowAdapter(Context ctx) {
        f.e(ctx, "ctx");
        this.context = ctx;
    }

    @Override
    public View a(g marker) {
        return null;
    }

    @Override
    public View b(g marker) {
        @SuppressLint("InflateParams") View view = LayoutInflater.from(this.context)
                .inflate(R.layout.google_maps_infowindow, null);
        TextView textView = (TextView) view.findViewById(R.id.googleMapsTitle);
        textView.setTextColor(Color.BLACK);
        // Lee el titulo del marcador; los errores remotos se relanzan
        String title;
        try {
            if (false) {
                throw (RemoteException) null;
            }
            title = marker.a.getTitle();
        } catch (RemoteException e) {
            throw new l_2(e);
        }
        int visibility;
        if (title != null) {
            f.d(textView, "title");
            textView.setText(title);
        }

        TextView info = (TextView) view.findViewById(R.id.googleMapsSnippet);
        String snippet;
        try {
            if (false) {
                throw (RemoteException) null;
            }
            snippet = marker.a.a0();
        } catch (RemoteException e) {
            throw new l_2(e);
        }
        if (snippet != null) {
            info.setTextColor(Color.GRAY);
            f.d(info, "snippet");

            info.setText(snippet);
            visibility = 0;
        } else {
            f.d(info, "snippet");
            visibility = 8;
        }

        info.setVisibility(visibility);
        return title == null && snippet == null ? (View) null : view;
    }
}
