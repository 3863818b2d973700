/*
 * Shows a list of GetAlertData records in a RecyclerView, one row per alert with its subject,
 * plate and formatted time. The adapter keeps the RecyclerView's context when it is attached and
 * uses that context later while binding to format timestamps, so binding relies on attachment
 * having happened first. AlertHolder looks up its three text views once per inflated row, so
 * binding only has to set text.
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
import com.belranix.vyrtrack.data.model.GetAlertData;

import java.util.List;

public final class AlertAdapter extends RecyclerView.Adapter<AlertAdapter.AlertHolder> {

    /**
     * The list is kept by reference, not copied, and getItemCount and binding both read it on
     * every call.
     */
    public final List<GetAlertData> alerts;
    public Context ctx;

    public AlertAdapter(@NonNull List<GetAlertData> alerts) {
        this.alerts = alerts;
    }

    @Override
    public int getItemCount() {
        return alerts.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        Context context = recyclerView.getContext();

        // Stored so onBindViewHolder can pass it to formatDate; it stays null until the adapter is
        // attached.
        ctx = context;
    }

    @NonNull
    @Override
    public AlertHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_alert, parent, false);

        return new AlertHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AlertHolder holder, int position) {
        TokenHelper tHelper = new TokenHelper();
        // Date and time are joined with one space before formatting, so date D and time T become
        // "D T".
        String str = tHelper.formatDate(ctx, alerts.get(position).getTimestamp_date() + " " + alerts.get(position).getTimestamp_time());

        holder.subjectView.setText(alerts.get(position).getSubject());
        // The plate is shown after a fixed "Placa: " label.
        holder.licenseView.setText("Placa: " + alerts.get(position).getLicensePlate());
        holder.timestampView.setText(str);
    }

    public static final class AlertHolder extends RecyclerView.ViewHolder {

        public final AppCompatTextView subjectView;
        public final AppCompatTextView licenseView;
        public final AppCompatTextView timestampView;

        public AlertHolder(View view) {
            super(view);

            subjectView = (AppCompatTextView) view.findViewById(R.id.alert_subject);
            licenseView = (AppCompatTextView) view.findViewById(R.id.alert_message);
            timestampView = (AppCompatTextView) view.findViewById(R.id.alert_timestamp);
        }
    }
}
