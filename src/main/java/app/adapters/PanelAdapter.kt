/*
 * Shows FleetTrackingObject entries in a RecyclerView, one card each with the description,
 * address, formatted timestamp with status, and speed with units. The adapter keeps two lists:
 * allItems, fixed at construction, and items, which is what is currently displayed.
 * PanelListFilter matches the query against allItems in performFiltering, then publishResults
 * replaces items and redraws every row. Clicks on a card go to FleetClickListener with the adapter
 * and the bound position.
 */
package app.adapters

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import app.helper.TokenHelper
import com.belranix.appvectorgps.R
import com.belranix.vyrtrack.data.model.FleetTrackingObject
import com.belranix.vyrtrack.ui.panel.PanelActivity

class PanelAdapter(items: List<FleetTrackingObject>, private val ctx: Context): RecyclerView.Adapter<PanelAdapter.PanelViewHolder>(), Filterable
{
	// The cast runs at construction and throws ClassCastException if ctx is not a PanelActivity.
	@JvmField val activity = ctx as PanelActivity

	@JvmField val TAG = PanelAdapter::class.java.simpleName

	var items: List<FleetTrackingObject> = items
	set(value)
	{
		field = value
	}

	// Filtering always starts from this list, so a later empty query brings back every original
	// item whatever items holds at that moment.
	private val allItems = items

	override fun onBindViewHolder(holder: PanelViewHolder, position: Int)
	{
		Log.d(TAG, "onBindViewHolder: item ${items[position]}")

		// Date and time are joined with one space before TokenHelper formats them, so the
		// formatter receives "<date> <time>".
		val tiempo = "${items[position].timestamp_date} ${items[position].timestamp_time}"

				val tiempoTexto = TokenHelper().formatDate(ctx, tiempo)

		holder.plateView.text = items[position].deviceDesc
		holder.addressView.text = items[position].address
		holder.statusView.text = "Fecha: $tiempoTexto - Estado: ${items[position].estado}"
		holder.speedView.text = "Velocidad: ${items[position].speed} ${items[position].speed_units}"
		// The listener keeps the position from bind time, which indexes the items list that was
		// shown then.
		holder.cardView.setOnClickListener(FleetClickListener(this, position))
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int):PanelViewHolder
	{
		val view = LayoutInflater.from(ctx).inflate(R.layout.list_item_panel_vehicle, parent, false)
		return PanelViewHolder(view)
	}

	override fun getItemCount(): Int
	{
		return items.size
	}

	override fun getFilter(): Filter {
		return PanelListFilter()
	}

	class PanelViewHolder(view: View): RecyclerView.ViewHolder(view)
	{
		val cardView = itemView.findViewById(R.id.card_container_panel) as CardView
		val plateView = itemView.findViewById(R.id.panel_placa) as AppCompatTextView
		val addressView = itemView.findViewById(R.id.panel_direccion) as AppCompatTextView
		val statusView = itemView.findViewById(R.id.panel_estados) as AppCompatTextView
		val speedView = itemView.findViewById(R.id.panel_estados2) as AppCompatTextView
	}

	inner class PanelListFilter: Filter()
	{
		override fun performFiltering(charSequence: CharSequence?): FilterResults
		{
			Log.d(TAG, "performFiltering: busqueda $charSequence")
			// An empty query returns allItems itself rather than a copy.
			val listFiltered = if (charSequence.toString().isEmpty())
				allItems
			else
			{
				val filtered = mutableListOf<FleetTrackingObject>()

				for (c in allItems)
				{
					// Both sides are lowercased, so the query "abc" matches the description
					// "XABCY".
					if (c.deviceDesc.toLowerCase().contains(charSequence.toString().toLowerCase()))
						filtered.add(c)
				}

				filtered
			}

			return FilterResults().also {
				it.values = listFiltered
			}
		}

		override fun publishResults(charSequence: CharSequence?, filterResults: FilterResults?)
		{
			Log.d(TAG, "publishResults: busqueda $charSequence")

			// The values were set in performFiltering as a List of these objects, so the cast
			// holds. notifyDataSetChanged redraws every row because no diff is computed.
			items = filterResults!!.values as List<FleetTrackingObject>
			notifyDataSetChanged()
		}
	}
}
