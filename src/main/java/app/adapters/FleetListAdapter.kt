/*
 * Shows fleet descriptions in a RecyclerView and narrows them by a text query. The filter builds
 * its match list from the constructor list off the main thread. publishResults then swaps items
 * and redraws, so the item count, binding and click positions all read the same current list. Each
 * row's click goes to an ItemClickListener that holds this adapter and the row's position.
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
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import app.maps.MapsTrackingFragment
import com.belranix.appvectorgps.R
import com.belranix.vyrtrack.data.model.IdDescObject

/**
 * ctx is used only to get the inflater for rows. drawerLayout and fragment are public fields that
 * the adapter itself never reads.
 */
class FleetListAdapter(items: List<IdDescObject>, private val ctx: Context, @JvmField val drawerLayout: DrawerLayout, @JvmField val fragment: MapsTrackingFragment)
	: RecyclerView.Adapter<FleetListAdapter.FleetViewHolder>(), Filterable
{
	@JvmField val TAG = FleetListAdapter::class.java.simpleName

	// Starts as the same list object as allItems. Within this class only publishResults replaces
	// it, and neither list is ever mutated.
	@JvmField var items:List<IdDescObject> = items

	// Keeps the constructor list so every filter searches the full set, not the previous result.
	private val allItems = items

	override fun onBindViewHolder(holder: FleetViewHolder, position: Int) {
		holder.descriptionView.text = items[position].desc
		// The position is fixed at bind time and refers to the current, possibly filtered, items.
		holder.descriptionView.setOnClickListener(ItemClickListener(this, position))
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FleetViewHolder
	{
		// attachToRoot is false because RecyclerView attaches the row itself; passing parent still
		// applies its layout params.
		val v = LayoutInflater.from(ctx).inflate(R.layout.list_item_fleet, parent, false)
		return FleetViewHolder(v)
	}

	override fun getItemCount(): Int
	{
		return items.size
	}

	override fun getFilter(): Filter
	{
		return FleetListFilter()
	}

	class FleetViewHolder(view: View): RecyclerView.ViewHolder(view)
	{
		/**
		 * The cast throws when the holder is created if item_fleet in list_item_fleet is not an
		 * AppCompatTextView.
		 */
		val descriptionView = itemView.findViewById(R.id.item_fleet) as AppCompatTextView
	}

	inner class FleetListFilter: Filter()
	{
		/**
		 * Filter runs this off the main thread. It must not touch items, only build the result.
		 */
		override fun performFiltering(charSequence: CharSequence?): FilterResults
		{
			Log.d(TAG, "performFiltering: busqueda $charSequence")
			// An empty query gives back the full list.
			val listFiltered = if (charSequence.toString().isEmpty())
				allItems
			else{
				val filtered = mutableListOf<IdDescObject>()

				// Example: the query "Ab" against descriptions "abc" and "xyz" keeps only "abc",
				// and matches keep their original order.
				for (v in allItems)
				{
					// Case-insensitive substring match. desc must be non-null, or this throws.
					if (v.desc!!.toLowerCase().contains(charSequence.toString().toLowerCase()))
						filtered.add(v)
				}

				// A new list is built on every run, so allItems stays untouched.
				filtered
			}

			return FilterResults().also {
				it.values = listFiltered
			}
		}

		override fun publishResults(charSequence: CharSequence?, filterResults: FilterResults?)
		{
			Log.d(TAG, "publishResults: busqueda $charSequence")

			// Runs on the main thread. items is replaced before notifying, so counts and binds
			// agree.
			items = filterResults!!.values as List<IdDescObject>
			notifyDataSetChanged()
		}
	}
}
