/*
 * Handles a tap on a fleet list entry. It closes the start drawer, then has the adapter's fragment
 * load that entry's fleet data, tagged with the adapter's TAG. The position is fixed when the
 * listener is created.
 */
package app.adapters;

import android.util.Log;
import android.view.View;

import androidx.core.view.GravityCompat;

public final class ItemClickListener implements View.OnClickListener {

  public final FleetListAdapter adapter;
  public final int position;

  public ItemClickListener(FleetListAdapter fleetListAdapter, int position) {
    adapter = fleetListAdapter;
    this.position = position;
  }

  @Override
  public final void onClick(View view) {
    Log.d(adapter.TAG, "onBindViewHolder: click al item " + position + " - ID: " + adapter.items.get(position).getId());
    adapter.drawerLayout.closeDrawer(GravityCompat.START);
    adapter.fragment.loadFleetData(adapter.items.get(position), adapter.TAG);
  }
}
