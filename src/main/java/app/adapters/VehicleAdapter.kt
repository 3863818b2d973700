/*
 * Shows a searchable list of vehicle descriptions in a RecyclerView. items is the list currently
 * on screen, while allItems keeps the list given at construction. VehicleFilter therefore always
 * searches the full set, stores its matches in items and then has the adapter rebind. Each bound
 * row gets a VehicleClickListener built from this adapter and the row's position.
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
import java.util.Locale

class VehicleAdapter(
    @JvmField var items: List<IdDescObject>,
    val context: Context,
    @JvmField val drawer: DrawerLayout,
    @JvmField val host: MapsTrackingFragment
) : RecyclerView.Adapter<VehicleAdapter.ViewHolder>(), Filterable {

    /**
     * Set once from the constructor argument, so later reassignments of items by the filter leave
     * it unchanged.
     */
    val allItems: List<IdDescObject> = items
    @JvmField val tag = VehicleAdapter::class.java.simpleName

    inner class VehicleFilter : Filter() {
        override fun performFiltering(p0: CharSequence?): FilterResults {
            Log.d(tag, "performFiltering: busqueda $p0")

            // An empty query restores the full list. Any other query keeps the entries whose desc
            // contains it, ignoring case under the default locale; for example "tru" matches
            // "Truck 12".
            val filteredItems = if (p0.toString().isEmpty()) {
                allItems
            } else {
                val resultList = mutableListOf<IdDescObject>()
                allItems.forEach {
                    if (it.desc.lowercase(Locale.getDefault()).contains(p0.toString().lowercase(Locale.getDefault()))) {
                        resultList.add(it)
                    }
                }
                resultList
            }

            val filterResults = FilterResults()
            filterResults.values = filteredItems

            return filterResults
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(p0: CharSequence?, p1: FilterResults?) {
            Log.d(tag, "publishResults: busqueda $p0")
            // Replaces the displayed list and rebinds every row, so positions given to click
            // listeners afterwards index into this filtered list.
            items = p1!!.values as List<IdDescObject>
            notifyDataSetChanged()
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val textView: AppCompatTextView = view.findViewById(R.id.item_vehicle)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(
            R.layout.list_item_vehicle,
            parent, false
        )
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.textView.text = items[position].desc
        // The position is fixed at bind time and indexes into items as it stands at that moment.
        holder.textView.setOnClickListener(
            VehicleClickListener(
                this,
                position
            )
        )
    }

    override fun getItemCount(): Int = items.size

    override fun getFilter(): Filter {
        return VehicleFilter()
    }
}
