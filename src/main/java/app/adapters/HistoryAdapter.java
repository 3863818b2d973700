/*
 * Shows a vehicle's tracking history as a RecyclerView list of three-line rows. The first line
 * holds a reverse index, the formatted timestamp and the status. The second holds speed and
 * battery, and the third holds the address. The context from the constructor is used both to
 * inflate rows and to format dates.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import app.helper.TokenHelper;

import com.belranix.appvectorgps.R;
import com.belranix.vyrtrack.data.model.VehicleTrackingObject;

import java.util.List;

public final class HistoryAdapter extends RecyclerView.Adapter<app.adapters.HistoryAdapter.HistoryHolder> {

    /**
     * Read on every call to getItemCount and onBindViewHolder, so both work from the same list.
     */
    public List<VehicleTrackingObject> items;
    public final Context ctx;

    public static final class HistoryHolder extends RecyclerView.ViewHolder {
        public final AppCompatTextView firstLine;
        public final AppCompatTextView secondLine;
        public final AppCompatTextView thirdLine;

        public HistoryHolder(@NonNull View view) {
            super(view);

            firstLine = (AppCompatTextView) view.findViewById(R.id.firstLine);

            secondLine = (AppCompatTextView) view.findViewById(R.id.secondLine);

            thirdLine = (AppCompatTextView) view.findViewById(R.id.thirdLine);
        }
    }

    public int getItemCount() {
        return items.size();
    }

    public HistoryAdapter(@NonNull List<VehicleTrackingObject> items, @NonNull Context ctx) {
        this.items = items;
        this.ctx = ctx;
    }

    @NonNull
    public HistoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(ctx)
                .inflate(R.layout.list_item_history, parent, false);

        return new HistoryAdapter.HistoryHolder(view);
    }

    public void onBindViewHolder(@NonNull HistoryHolder holder, int position) {
        TokenHelper tHelper = new TokenHelper();
        // Date and time are joined with a single space before being formatted.
        String str = tHelper.formatDate(ctx, items.get(position).getTimestamp_date() + " " + items.get(position).getTimestamp_time());

        // Entries are numbered in reverse order of the list
        int p = items.size() - position;
        // With 5 items, position 0 is shown as [5] and position 4 as [1].
        holder.firstLine.setText("[" + p + "] " + str + " - " + (items.get(position).getEstado()));
        // For speed 40, units km/h and battery 80, this reads "40 km/h - 80% Bateria".
        holder.secondLine.setText((items.get(position).getSpeed()) + " " + (items.get(position).getSpeed_units()) + " - " + (items.get(position).getBattery()) + "% Bateria");
        holder.thirdLine.setText(items.get(position).getAddress());
    }
}
