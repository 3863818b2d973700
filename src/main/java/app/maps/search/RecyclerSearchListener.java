/*
 * Forwards search text from the SearchView to the fleet list's adapter, creating a new
 * FleetListFilter for each change or submit. Queries typed while the fragment has no adapter are
 * only logged.
 */
package app.maps.search;

import android.util.Log;

import androidx.appcompat.widget.SearchView;

import app.adapters.FleetListAdapter;

public final class RecyclerSearchListener implements SearchView.OnQueryTextListener {
    public final FleetListFragment owner;

    @Override
    public boolean onQueryTextChange(String newText) {
        Log.i(owner.TAG, "Llego al onQueryTextChange - " + newText);
        if (owner.fleetAdapter != null) {
            owner.fleetAdapter.new FleetListFilter().filter(newText);
        }
        // True marks each text change as handled by this listener.
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        Log.i(owner.TAG, "Llego al onQueryTextSubmit - " + query);
        if (owner.fleetAdapter != null) {
            owner.fleetAdapter.new FleetListFilter().filter(query);
        }
        // False lets the SearchView carry out its default submit action after filtering.
        return false;
    }

    public RecyclerSearchListener(FleetListFragment owner) {
        this.owner = owner;
    }
}
