/*
 * Adapts a map of communities to their filter options as rows, each hosting a nested
 * FilterOptionAdapter. One shared selection list is passed to every row. A change in any nested
 * list replaces it, rebinds all rows and is forwarded to the outer listener.
 */
package za.co.d6.relay.utils.filters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import za.co.d6.relay.R
import za.co.d6.relay.domain.models.Community

class FilterListAdapter(
    private var context: Context,
    private var filters: LinkedHashMap<Community, List<FilterOption>>,
    private var selectedIDs: List<FilterOption>,
    private val listener: OnFilterSelectListener
) :
    RecyclerView.Adapter<FilterListAdapter.ViewHolder>() {
    /**
     * Snapshot of the keys in the map's insertion order, giving each community a fixed row
     * position; it is not refreshed if the map later changes.
     */
    private val communities = ArrayList<Community>(filters.keys)

    inner class ViewHolder(listItemView: View) : RecyclerView.ViewHolder(listItemView) {
        val item: View
        val nameText: TextView
        val list: RecyclerView

        init {
            item = itemView
            nameText = itemView.findViewById(za.co.d6.dagbreek.R.id.text_community_name)
            list = itemView.findViewById(R.id.list)
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        val context = parent.context
        val inflater = LayoutInflater.from(context)
        val itemView = inflater.inflate(R.layout.list_item_filter, parent, false)

        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(
        viewHolder: ViewHolder,
        position: Int
    ) {
        val community = communities[position]

        viewHolder.nameText.text = community.name

        viewHolder.list.adapter =
            FilterOptionAdapter(
                context,
                filters[community] ?: emptyList(),
                selectedIDs,
                object : OnFilterSelectListener {
                    override fun onFilterSelectionChange(_selectedIDs: MutableList<FilterOption>) {
                        selectedIDs = _selectedIDs

                        // Rebinding every row hands the new selection to the other communities'
                        // nested adapters as well.
                        notifyDataSetChanged()

                        listener.onFilterSelectionChange(selectedIDs)
                    }
                })
    }

    override fun getItemCount(): Int {
        return filters.size
    }

    override fun getItemViewType(position: Int): Int {
        // Each position gets its own view type, so row views are never reused across communities.
        return position
    }

    /**
     * Replaces the selection from outside and rebinds all rows; it does not call the listener.
     */
    fun setSelectedOptions(_selectedIDs: List<FilterOption>) {
        selectedIDs = _selectedIDs

        notifyDataSetChanged()
    }
}
