/*
 * Shows a bottom sheet where the user picks options for one Filter, and writes each change
 * straight into filter.selectedIDs instead of returning a result. The Filter comes through the
 * secondary constructor or through newInstance's bundle under "FILTER", and onCreate restores it
 * from the arguments after recreation. onViewCreated sets the title and picks an adapter by the
 * runtime type of filter.data. It also wires the reset button to clear both the filter and the
 * adapter. Dismissing the sheet then notifies the optional listener.
 */
package za.co.d6.relay.utils.filters

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import za.co.d6.relay.R
import za.co.d6.relay.domain.models.Community
import za.co.d6.relay.presentation.fragments.ResponsiveBottomSheetDialogFragment

class FiltersFragment() : ResponsiveBottomSheetDialogFragment() {

    /**
     * Set by the secondary constructor or in onCreate; reading it before either has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var filter: Filter

    constructor(filter: Filter) : this() {
        this.filter = filter
    }

    interface OnFilterSheetDismissListener {
        fun onFilterSheetDismiss()
    }

    /**
     * Not kept in the arguments, so after the system recreates the fragment it stays null until
     * someone sets it again.
     */
    var onFilterSheetDismissListener: OnFilterSheetDismissListener? = null

    companion object {
        /**
         * The bundle must hold a Serializable Filter under "FILTER", otherwise the cast throws.
         * Keeping the bundle as arguments is what lets onCreate recover the filter later.
         */
        fun newInstance(bundle: Bundle): FiltersFragment {
            val filter = bundle.getSerializable("FILTER") as Filter
            val fragment = FiltersFragment(filter)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Android rebuilds the fragment through the no-argument constructor; the filter then comes
        // back from the arguments that newInstance kept.
        if (!::filter.isInitialized) filter = requireArguments().getSerializable("FILTER") as Filter
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_filter, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.text_name).text = filter.name
        requireView().findViewById<RecyclerView>(R.id.list_filters).layoutManager =
            LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.list_filters).hasFixedSize()
        requireView().findViewById<RecyclerView>(R.id.list_filters).isNestedScrollingEnabled = false

        // Options grouped by community use the list adapter; a flat option list uses the option adapter
        when (filter.data) {
            is LinkedHashMap<*, *> -> {
                // Empty data only reveals the empty-state view; an adapter is still installed, so
                // the reset handler below always finds one.
                if ((filter.data as LinkedHashMap<*, *>).isEmpty()) {
                    requireView().findViewById<LinearLayout>(R.id.container_empty).visibility =
                        View.VISIBLE
                }
                requireView().findViewById<RecyclerView>(R.id.list_filters).adapter =
                    FilterListAdapter(
                        requireContext(), filter.data as LinkedHashMap<Community, List<FilterOption>>,
                        filter.selectedIDs, object : OnFilterSelectListener {
                            // Each callback replaces the whole selection with the adapter's list,
                            // so the filter always holds the latest choice.
                            override fun onFilterSelectionChange(selected: List<FilterOption>) {
                                filter.selectedIDs = selected
                            }
                        })
            }
            else -> {
                // Any data that is not a LinkedHashMap is treated as a flat list; another type
                // fails this cast with ClassCastException.
                if ((filter.data as List<*>).isEmpty()) {
                    requireView().findViewById<LinearLayout>(R.id.container_empty).visibility =
                        View.VISIBLE
                }
                requireView().findViewById<RecyclerView>(R.id.list_filters).adapter =
                    FilterOptionAdapter(
                        requireContext(), filter.data as List<FilterOption>,
                        filter.selectedIDs, object : OnFilterSelectListener {
                            override fun onFilterSelectionChange(selected: List<FilterOption>) {
                                filter.selectedIDs = selected
                            }

                        })
            }
        }

        // Clears the model first, then tells whichever adapter is installed to drop its selection;
        // the else branch takes the option adapter as the only other kind.
        requireView().findViewById<Button>(R.id.button_reset).setOnClickListener {
            filter.selectedIDs = listOf()
            when (val adapter = requireView().findViewById<RecyclerView>(R.id.list_filters).adapter) {
                is FilterListAdapter -> adapter.setSelectedOptions(listOf())
                else -> (adapter as FilterOptionAdapter).setSelectedOptions(listOf())
            }
        }
    }

    /**
     * Runs however the sheet is closed, so the listener is where a caller can act on the edited
     * filter.selectedIDs.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onFilterSheetDismissListener?.onFilterSheetDismiss()
    }
}
