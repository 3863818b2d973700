/*
 * Handles a tap on a fleet row by opening the map screen for that row's device. It reads the item
 * from the adapter's list at the position captured when the listener was made. It packs the item's
 * id and description into an intent extra, then starts MapsActivity with a slide transition.
 */
package app.adapters;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.belranix.appvectorgps.R;
import com.belranix.vyrtrack.data.model.FleetTrackingObject;
import com.belranix.vyrtrack.ui.maps.MapsActivity;
import com.google.gson.Gson;

public final class FleetClickListener implements View.OnClickListener {

  public final PanelAdapter fleetAdapter;
  public final int position;

  public FleetClickListener(PanelAdapter panelAdapter, int position) {
    this.fleetAdapter = panelAdapter;
    this.position = position;
  }

  @Override
  public final void onClick(View view) {
    Log.d(fleetAdapter.TAG, "onBindViewHolder: click al item " + position);
    Activity activity = fleetAdapter.activity;
    FleetTrackingObject item = fleetAdapter.getItems().get(position);
    Log.d("PanelActivity", "openMapsActivity: " + item);
    Intent intent = new Intent(activity, MapsActivity.class);
    // The selected device is handed to the map screen as a small JSON string
    intent.putExtra("item", "{\"id\": " + new Gson().toJson(item.getDeviceId()) + ", \"desc\": " + new Gson().toJson(item.getDeviceDesc()) + "}");
    activity.startActivity(intent);
    activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
  }
}
