/*
 * Shows the server's reply to a vehicle command as a long Snackbar with a close action. When the
 * response has a body, it walks up the view tree from the activity's content view to choose the
 * Snackbar's parent. It then builds the Snackbar and attaches a SnackbarDismissListener bound to
 * that same Snackbar. A null body shows nothing, and a failed call is only logged.
 */
package app.maps;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;

import com.belranix.appvectorgps.R;
import com.belranix.vyrtrack.data.model.SendVehicleCommandResponse;
import com.belranix.vyrtrack.ui.maps.MapsActivity;

import kotlin.jvm.internal.Intrinsics;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class MapsCommandCallback implements Callback<SendVehicleCommandResponse> {
    public final MapsActivity mapsActivity;

    public MapsCommandCallback(MapsActivity mapsActivity) {
        this.mapsActivity = mapsActivity;
    }

    @Override
    public void onFailure(Call<SendVehicleCommandResponse> call, Throwable t) {
        Log.e("MapsActivity", "sendVehicleCommand: error en el envio de comandos - " + t.getMessage());
    }

    @Override
    public void onResponse(Call<SendVehicleCommandResponse> call, Response<SendVehicleCommandResponse> response) {
        SendVehicleCommandResponse sendVehicleCommandResponse = response.body();
        if (sendVehicleCommandResponse != null) {
            String serverResponse = sendVehicleCommandResponse.getMsg();
            // A body whose msg is null throws here, and no Snackbar is shown.
            Intrinsics.checkNotNull(serverResponse);
            View view = mapsActivity.findViewById(android.R.id.content);

            // Busca el contenedor donde se mostrara el Snackbar
            ViewGroup parentGroup = null;
            // A CoordinatorLayout is taken at once, and a FrameLayout with the content id also
            // stops the walk. Any other FrameLayout is remembered as a fallback while the walk
            // keeps climbing, so the last one seen is used if the root is reached. Because the
            // walk starts on the content view, a FrameLayout there ends it on the first pass.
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
            // Reached only when neither kind of layout lies on the path from the content view up
            // to the root.
            if (parentGroup == null) {
                throw new IllegalArgumentException("No suitable parent found from the given view. Please provide a valid view.");
            }

            // Crea el Snackbar con el mensaje del servidor
            Snackbar snackbar = Snackbar.make(parentGroup, serverResponse, Snackbar.LENGTH_LONG);

            // Agrega la accion para cerrar el Snackbar
            SnackbarDismissListener closeListener = new SnackbarDismissListener(snackbar);
            snackbar.setAction("Cerrar", closeListener);

            // Muestra el Snackbar
            snackbar.show();
        }
    }
}
