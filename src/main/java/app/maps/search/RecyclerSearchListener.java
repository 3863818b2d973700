package app.maps.search;

import android.util.Log;

import androidx.appcompat.widget.SearchView;

import app.adapters.VehicleListAdapter;

public final class RecyclerSearchListener implements SearchView.OnQueryTextListener {
    public final FleetListFragment owner;

    @Override
    public boolean onQueryTextChange(String newText) {
        Log.i(owner.TAG, "Llego al onQueryTextChange - " + newText);
        if (owner.vehicleAdapter != null) {
            owner.vehicleAdapter.new VehicleListFilter().filter(newText);
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        Log.i(owner.TAG, "Llego al onQueryTextSubmit - " + query);
        if (owner.vehicleAdapter != null) {
            owner.vehicleAdapter.new VehicleListFilter().filter(query);
        }
        return false;
    }

    public RecyclerSearchListener(FleetListFragment owner) {
        this.owner = owner;
    }
}
