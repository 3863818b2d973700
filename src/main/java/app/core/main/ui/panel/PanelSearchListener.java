/*
 * Feeds SearchView text into the panel list's filter, both on every keystroke and on submit. Each
 * call builds a fresh PanelListFilter on the owner's current adapter. While that adapter is still
 * null, the text is dropped.
 */
package app.core.main.ui.panel;

import android.util.Log;

import androidx.appcompat.widget.SearchView;

import com.belranix.vyrtrack.ui.panel.PanelActivity;

public final class PanelSearchListener implements SearchView.OnQueryTextListener {
    public final PanelActivity owner;

    @Override
    public boolean onQueryTextChange(String newText) {
        Log.i("PanelActivity", "Llego al onQueryTextChange - " + newText);
        if (owner.recyclerViewAdapter != null) {
            owner.recyclerViewAdapter.new PanelListFilter().filter(newText);
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        Log.i("PanelActivity", "Llego al onQueryTextSubmit - " + query);
        if (owner.recyclerViewAdapter != null) {
            owner.recyclerViewAdapter.new PanelListFilter().filter(query);
        }
        // False lets SearchView also run its default submit action, while change events return
        // true to mark them handled.
        return false;
    }

    public PanelSearchListener(PanelActivity owner) {
        this.owner = owner;
    }
}
