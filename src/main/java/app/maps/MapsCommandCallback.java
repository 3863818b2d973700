package app.maps;

import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;
import com.belranix.appvectorgps.R;
import com.belranix.vyrtrack.data.model.SendVehicleCommandResponse;
import com.belranix.vyrtrack.ui.maps.MapsActivity;

import n.b.a.c.a0.o_2;
import n.b.a.c.a0.p_2;

import t.c0;
import t.d;
import t.f;

public final class MapsCommandCallback implements f<SendVehicleCommandResponse> {
    public final MapsActivity mapsActivity;

    public MapsCommandCallback(MapsActivity mapsActivity) {
        this.mapsActivity = mapsActivity;
    }

    @Override
    public void a(d<SendVehicleCommandResponse> call, Throwable t) {
        q.n.c.f.e(call, "call");
        q.n.c.f.e(t, "t");
        Log.e("MapsActivity", "sendVehicleCommand: error en el envio de comandos - " + t.getMessage());
    }

    @Override
    public void b(d<SendVehicleCommandResponse> call, c0<SendVehicleCommandResponse> response) {
        q.n.c.f.e(call, "call");
        q.n.c.f.e(response, "response");
        SendVehicleCommandResponse sendVehicleCommandResponse = response.b;
        if (sendVehicleCommandResponse != null) {
            String serverResponse = sendVehicleCommandResponse.getMsg();
            q.n.c.f.c(serverResponse);
            View view = mapsActivity.findViewById(android.R.id.content);

            // Busca el contenedor donde se mostrara el Snackbar
            ViewGroup parentGroup = null;
            while (true) {
                if (view instanceof CoordinatorLayout) {
                    parentGroup = (ViewGroup) view;
                    break;
                }
                if (view instanceof FrameLayout) {
                    if (view.getId() == android.R.id.content) {
                        parentGroup = (ViewGroup) view;
                        break;
                    }
                    parentGroup = (ViewGroup) view;
                }
                if (view != null) {
                    ViewParent viewParent = view.getParent();
                    view = viewParent instanceof View ? (View) viewParent : null;
                }
                if (view == null) {
                    break;
                }
            }
            if (parentGroup == null) {
                throw new IllegalArgumentException("No suitable parent found from the given view. Please provide a valid view.");
            }

            // Crea el Snackbar con el mensaje del servidor
            LayoutInflater inflater = LayoutInflater.from(parentGroup.getContext());
            TypedArray styleArray = parentGroup.getContext().obtainStyledAttributes(Snackbar.t);
            int firstResId = styleArray.getResourceId(0, -1);
            int secondResId = styleArray.getResourceId(1, -1);
            styleArray.recycle();
            boolean hasStyles = firstResId != -1 && secondResId != -1;
            SnackbarContentLayout contentLayout = (SnackbarContentLayout) inflater.inflate(hasStyles
                    ? R.layout.mtrl_layout_snackbar_include
                    : R.layout.design_layout_snackbar_include, parentGroup, false);
            Snackbar snackbar = new Snackbar(parentGroup, contentLayout, contentLayout);
            ((SnackbarContentLayout) snackbar.c_3.getChildAt(0)).getMessageView().setText(serverResponse);
            snackbar.e = 0;

            // Agrega la accion para cerrar el Snackbar
            SnackbarDismissListener closeListener = new SnackbarDismissListener(snackbar);
            TextView actionView = ((SnackbarContentLayout) snackbar.c_3.getChildAt(0)).getActionView();
            if (!TextUtils.isEmpty("Cerrar")) {
                snackbar.s = true;
                actionView.setVisibility(View.VISIBLE);
                actionView.setText("Cerrar");
                actionView.setOnClickListener(new o_2(snackbar, closeListener));
            } else {
                actionView.setVisibility(View.GONE);
                actionView.setOnClickListener(null);
                snackbar.s = false;
            }

            // Muestra el Snackbar
            p_2 manager = p_2.b();
            int duration = snackbar.i();
            p_2.b managerCallback = snackbar.m_3;
            synchronized (manager.a) {
                if (manager.c(managerCallback)) {
                    p_2.c current = manager.c;
                    current.b = duration;
                    manager.b.removeCallbacksAndMessages(current);
                    manager.g(manager.c);
                } else {
                    if (manager.d(managerCallback)) {
                        manager.d.b = duration;
                    } else {
                        manager.d = new p_2.c(duration, managerCallback);
                    }
                    p_2.c current = manager.c;
                    if (current == null || !manager.a(current, 4)) {
                        manager.c = null;
                        manager.h();
                    }
                }
            }
        }
    }
}
