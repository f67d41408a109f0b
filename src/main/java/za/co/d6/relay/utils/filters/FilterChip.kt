/*
 * A Material chip that shows one Filter and reports changes through OnFilterSelectedListener. A
 * filter carrying data opens a FiltersFragment sheet on click and updates its checked state and
 * text when the sheet is dismissed. A filter without data acts as a plain toggle that copies the
 * chip's checked state into checkState.
 */
package za.co.d6.relay.utils.filters

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import com.google.android.material.chip.Chip
import za.co.d6.relay.R
import za.co.d6.relay.utils.DpPxHelper

class FilterChip : Chip, FiltersFragment.OnFilterSheetDismissListener {
    var activity: FragmentActivity? = null
    var listener: OnFilterSelectedListener? = null
    var filter: Filter? = null
    var filtered: Boolean = false
    private lateinit var filtersFragment: FiltersFragment

    interface OnFilterSelectedListener {
        fun filterSelected(filter: Filter)
    }

    constructor(context: Context) : super(context) {
        init()
        // Throws ClassCastException unless the context is a FragmentActivity, which the click
        // handler needs to show the sheet.
        this.activity = context as FragmentActivity
    }

    constructor(context: Context, filter: Filter) : super(context) {
        this.activity = context as FragmentActivity
        // Filter is assigned before init so the close icon, checked state and text reflect it.
        this.filter = filter
        init()
    }

    fun setUp(filter: Filter?, listener: OnFilterSelectedListener) {
        this.filter = filter
        this.listener = listener

        init()
    }

    fun init() {
        isSaveEnabled = true
        isFocusable = true
        isCheckable = true
        setCloseIconResource(R.drawable.ic_arrow_down)
        isCloseIconVisible = filter?.data != null
        setChipIconTintResource(R.color.colorPrimary)
        setChipStrokeColorResource(R.color.color_tag_filter_stroke)
        setChipBackgroundColorResource(R.color.color_tag_filter)
        maxWidth = DpPxHelper.dpToPx(context, 150F)
        ellipsize = TextUtils.TruncateAt.MIDDLE

        // Checked when any option is selected or the toggle flag is set.
        isChecked =
            (filter?.selectedIDs?.isNotEmpty() == true || filter?.checkState == true)
        setName()

        setOnClickListener {
            if (filter?.data != null) {
                // Undoes the toggle the Chip applies on click; the real state is set in
                // onFilterSheetDismiss.
                isChecked = false // Don't allow change until Dialog is shown

                val bundle = Bundle()
                bundle.putSerializable("FILTER", filter!!)
                filtersFragment = FiltersFragment.newInstance(bundle)
                filtersFragment.show(activity!!.supportFragmentManager, "FILTER_FRAGMENT")
                filtersFragment.onFilterSheetDismissListener = this

            } else {
                filter?.checkState = isChecked
                listener?.filterSelected(filter!!)
            }
        }
    }

    /**
     * Called when the filter sheet is dismissed
     */
    override fun onFilterSheetDismiss() {
        // Notifies on every dismissal, even with no change, and rechecks from selectedIDs alone,
        // ignoring checkState.
        listener?.filterSelected(filter!!)

        isChecked = filter?.selectedIDs?.isNotEmpty() == true

        setName()
    }

    @SuppressLint("SetTextI18n")
    private fun setName() {
        val selectedIDCount = filter?.selectedIDs?.size ?: 0
        var name = filter?.name ?: ""

        // Name "Region" with three options gives "Region (3)"; one option named "North" gives just
        // "North"; none leaves "Region".
        if (selectedIDCount > 1) {
            name += " ($selectedIDCount)"
        } else if (selectedIDCount == 1) {
            name = filter?.selectedIDs?.get(0)?.name ?: filter?.name ?: " (1)"
        }

        text = name
    }
}
