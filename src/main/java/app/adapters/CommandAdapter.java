/*
 * Lists device commands inside a dialog, with each row showing a command's description next to a
 * send button. Binding attaches a SendCommandListener built from this adapter and the row's
 * command name, so a tap acts on that row's command. The context passed in must be a MapsActivity,
 * because the constructor casts it and keeps the cast reference alongside the dialog.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.belranix.appvectorgps.R;
import com.belranix.vyrtrack.data.model.NameDescriptionObject;
import com.belranix.vyrtrack.ui.maps.MapsActivity;

import java.util.List;

public final class CommandAdapter extends RecyclerView.Adapter<CommandAdapter.CommandHolder> {

    public final AlertDialog dialog;
    public final Context ctx;
    /**
     * Not final, so the list can be replaced, and getItemCount reads it on every call.
     */
    public List<NameDescriptionObject> commands;
    public final MapsActivity mapsActivity;

    public static final class CommandHolder extends RecyclerView.ViewHolder {
        public final AppCompatTextView descriptionView;
        public final AppCompatImageButton sendButton;

        public CommandHolder(@NonNull View view) {
            super(view);

            descriptionView = (AppCompatTextView) view.findViewById(R.id.tv_command_description);

            sendButton = (AppCompatImageButton) view.findViewById(R.id.btn_command_send);
        }
    }

    @Override
    public int getItemCount() {
        return commands.size();
    }

    public CommandAdapter(@NonNull List<NameDescriptionObject> items, @NonNull Context ctx, @NonNull AlertDialog dialog) {
        commands = items;
        this.ctx = ctx;
        this.dialog = dialog;

        // Throws ClassCastException if the given context is not a MapsActivity.
        mapsActivity = (MapsActivity) ctx;
    }

    @NonNull
    @Override
    public CommandHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(ctx)
                .inflate(R.layout.list_item_command, parent, false);

        return new CommandHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CommandHolder holder, int position) {
        holder.descriptionView.setText(commands.get(position).getDescription());

        String commandName = commands.get(position).getName();
        // A new listener is set on every bind and replaces the one from the holder's previous
        // item. Without this, a recycled row would send the old command.
        holder.sendButton.setOnClickListener(new SendCommandListener(this, commandName));
    }
}
