/*
 * Forwards search text from the SearchView to the vehicle list's adapter, creating a new
 * VehicleFilter for each change or submit. Nothing is filtered until the fragment has an adapter.
 */
package app.maps.search;

import android.util.Log;

import androidx.appcompat.widget.SearchView;

import app.adapters.VehicleAdapter;

public final class ListSearchListener implements SearchView.OnQueryTextListener {
    public final VehicleListFragment owner;

    @Override
    public boolean onQueryTextChange(String newText) {
        Log.i(owner.TAG, "Llego al onQueryTextChange - " + newText);
        if (owner.vehicleAdapter != null) {
            owner.vehicleAdapter.new VehicleFilter().filter(newText);
        }
        // True marks each text change as handled by this listener.
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        Log.i(owner.TAG, "Llego al onQueryTextSubmit - " + query);
        if (owner.vehicleAdapter != null) {
            owner.vehicleAdapter.new VehicleFilter().filter(query);
        }
        // False lets the SearchView carry out its default submit action after filtering.
        return false;
    }

    public ListSearchListener(VehicleListFragment owner) {
        this.owner = owner;
    }
}
