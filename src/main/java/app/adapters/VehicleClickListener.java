/*
 * Handles a tap on a vehicle list entry by closing the start drawer and asking the adapter's host
 * to load that vehicle. It passes along the adapter's tag and the value true. The item is looked
 * up by the position captured at construction.
 */
package app.adapters;

import android.util.Log;
import android.view.View;

import androidx.core.view.GravityCompat;

public final class VehicleClickListener implements View.OnClickListener {

  public final VehicleAdapter vehicleAdapter;
  public final int position;

  public VehicleClickListener(VehicleAdapter vehicleAdapter, int position) {
    this.vehicleAdapter = vehicleAdapter;
    this.position = position;
  }

  @Override
  public final void onClick(View view) {
    Log.d(vehicleAdapter.tag, "onBindViewHolder: click al item " + position + " - ID: " + vehicleAdapter.items.get(position).getId());
    vehicleAdapter.drawer.closeDrawer(GravityCompat.START);
    vehicleAdapter.host.loadVehicleData(vehicleAdapter.items.get(position), vehicleAdapter.tag, true);
  }
}
