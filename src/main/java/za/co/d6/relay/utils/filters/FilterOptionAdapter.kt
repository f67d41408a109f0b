package za.co.d6.relay.utils.filters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckedTextView
import androidx.recyclerview.widget.RecyclerView
import za.co.d6.relay.R

/**
 * A row per option, checked when the option is in the selection; a tap picks or unpicks it and
 * hands the whole new selection to the listener.
 */
class FilterOptionAdapter(
    private var context: Context,
    private var options: List<FilterOption>,
    private var selectedIDs: List<FilterOption>,
    private val listener: OnFilterSelectListener
) :
    RecyclerView.Adapter<FilterOptionAdapter.ViewHolder>() {

    inner class ViewHolder(val optionText: CheckedTextView) : RecyclerView.ViewHolder(optionText)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(context)
            .inflate(R.layout.list_item_filter_option, parent, false)

        return ViewHolder(itemView as CheckedTextView)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val option = options[position]

        viewHolder.optionText.text = option.name
        // Data-class equality: an option matches only if both its id and its name are equal.
        viewHolder.optionText.isChecked = selectedIDs.contains(option)
        viewHolder.optionText.setOnClickListener {
            // Works on a copy, so a list given earlier, to the constructor or the listener, is
            // never changed by a tap.
            val selected = selectedIDs.toMutableList()
            // remove gives false when the option is not picked, so one tap toggles: a picked
            // option is dropped, any other is appended at the end.
            if (!selected.remove(option)) {
                selected.add(option)
            }
            // The rows are redrawn before the listener hears of the change.
            setSelectedOptions(selected)

            listener.onFilterSelectionChange(selected)
        }
    }

    override fun getItemCount(): Int {
        return options.size
    }

    /**
     * Replaces the selection and redraws every row.
     */
    fun setSelectedOptions(_selectedIDs: List<FilterOption>) {
        selectedIDs = _selectedIDs

        notifyDataSetChanged()
    }
}
