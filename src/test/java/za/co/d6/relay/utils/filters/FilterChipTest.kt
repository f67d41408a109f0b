/*
 * Drives FilterChip and the FiltersFragment sheet it opens, inside a Robolectric activity. The
 * data given to a filter picks the behaviour: null makes a chip that toggles on each click, a list
 * of options opens a flat sheet, and a Community-to-options map opens one group per community with
 * one shared selection. With a sheet, the listener hears once, when the sheet is cancelled.
 */
package za.co.d6.relay.utils.filters

import android.os.Looper
import android.view.View
import android.widget.CheckedTextView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import za.co.d6.relay.R
import za.co.d6.relay.domain.models.Community

@RunWith(RobolectricTestRunner::class)
class FilterChipTest {
    private val controller = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
    private val activity = controller.get()
    private val chip = FilterChip(activity)
    /**
     * Each filter handed to the listener, one entry per call, in call order.
     */
    private val selected = mutableListOf<Filter>()
    private val a = FilterOption("1", "Apples")
    private val b = FilterOption("2", "Pears")
    private val c = FilterOption("3", "Plums")

    /**
     * Binds a fresh filter to the same chip on each call, so loops within a test reuse one chip
     * with new data.
     */
    private fun setUp(data: Any?): Filter {
        val filter = Filter("fruit", "Fruit", data, false, mutableListOf())
        activity.setContentView(chip)
        chip.setUp(filter, object : FilterChip.OnFilterSelectedListener {
            override fun filterSelected(filter: Filter) {
                selected.add(filter)
            }
        })
        return filter
    }

    /**
     * Goes through controller.get() so that after recreate() it finds the sheet in the new
     * activity rather than in the destroyed one held by activity.
     */
    private fun fragment() =
        controller.get().supportFragmentManager.findFragmentByTag("FILTER_FRAGMENT") as FiltersFragment

    /** Taps the chip and returns the sheet that opens. */
    private fun open(): View {
        chip.performClick()
        idle()
        return fragment().requireView()
    }

    /** Closes the sheet as a user does, with back or a tap outside. */
    private fun close() {
        fragment().requireDialog().cancel()
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Every option row in the sheet, of all groups. */
    private fun rows(list: RecyclerView): List<CheckedTextView> = (0 until list.childCount).flatMap {
        when (val row = list.getChildAt(it)) {
            is CheckedTextView -> listOf(row)
            else -> rows(row.findViewById(R.id.list))
        }
    }

    private fun tap(sheet: View, name: String) {
        rows(sheet.findViewById(R.id.list_filters)).first { it.text == name }.performClick()
        idle()
    }

    @Test
    fun plainFilterToggles() {
        val filter = setUp(null)
        assertFalse(chip.isCloseIconVisible)

        chip.performClick()
        assertTrue(chip.isChecked)
        assertTrue(filter.checkState)
        // With no options there is no sheet, so the listener hears on the click itself.
        assertEquals(listOf(filter), selected)

        chip.performClick()
        assertFalse(filter.checkState)
        assertEquals("Fruit", chip.text.toString())
    }

    @Test
    fun listOfOptionsIsPickedInTheSheet() {
        val filter = setUp(listOf(a, b, c))
        assertTrue(chip.isCloseIconVisible)

        var sheet = open()
        assertEquals("Fruit", sheet.findViewById<TextView>(R.id.text_name).text.toString())
        assertEquals(View.GONE, sheet.findViewById<View>(R.id.container_empty).visibility)
        assertEquals(listOf("Apples", "Pears", "Plums"), rows(sheet.findViewById(R.id.list_filters)).map { it.text })
        tap(sheet, "Apples")
        tap(sheet, "Pears")
        // Tapping Apples twice cancels out, leaving only Pears picked.
        tap(sheet, "Apples")
        close()
        // Three taps yet one listener call, made when the sheet closed.
        assertEquals(listOf(filter), selected)
        assertEquals(listOf(b), filter.selectedIDs)
        // One pick shows its own name, two show the filter name with a count, and none shows the
        // bare name and unchecks the chip.
        assertEquals("Pears", chip.text.toString())
        assertTrue(chip.isChecked)

        sheet = open()
        // Reopening checks the rows from the earlier selection.
        assertEquals(listOf(false, true, false), rows(sheet.findViewById(R.id.list_filters)).map { it.isChecked })
        tap(sheet, "Plums")
        close()
        assertEquals("Fruit (2)", chip.text.toString())

        sheet = open()
        tap(sheet, "Pears")
        tap(sheet, "Plums")
        close()
        assertEquals("Fruit", chip.text.toString())
        assertFalse(chip.isChecked)
    }

    @Test
    fun sheetIsRebuiltWhenTheActivityIs() {
        setUp(listOf(a, b))
        tap(open(), "Pears")
        // Recreating the activity restores the open sheet along with its pick not yet applied.
        controller.recreate()
        idle()
        val sheet = fragment().requireView()
        assertEquals("Fruit", sheet.findViewById<TextView>(R.id.text_name).text.toString())
        assertEquals(listOf(false, true), rows(sheet.findViewById(R.id.list_filters)).map { it.isChecked })
    }

    @Test
    fun groupsShareOneSelection() {
        // linkedMapOf keeps insertion order, so the groups appear North then South.
        val filter = setUp(linkedMapOf(Community("North") to listOf(a, b), Community("South") to listOf(c)))

        val sheet = open()
        val list = sheet.findViewById<RecyclerView>(R.id.list_filters)
        assertEquals(
            listOf("North", "South"),
            (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.text_community_name).text }
        )
        assertEquals(listOf("Apples", "Pears", "Plums"), rows(list).map { it.text })
        tap(sheet, "Pears")
        tap(sheet, "Plums")
        assertEquals(listOf(false, true, true), rows(list).map { it.isChecked })
        close()
        // Picks from different groups land in one list, in tap order.
        assertEquals(listOf(b, c), filter.selectedIDs)
        assertEquals("Fruit (2)", chip.text.toString())
    }

    @Test
    fun noOptionsShowTheEmptyView() {
        // An empty list and an empty map both show the empty view.
        for (data in listOf(listOf<FilterOption>(), linkedMapOf<Community, List<FilterOption>>())) {
            setUp(data)
            val sheet = open()
            assertEquals(View.VISIBLE, sheet.findViewById<View>(R.id.container_empty).visibility)
            close()
        }
    }

    @Test
    fun resetClearsEveryPick() {
        for (data in listOf(listOf(a, b), linkedMapOf(Community("North") to listOf(a), Community("South") to listOf(b)))) {
            val filter = setUp(data)
            val sheet = open()
            tap(sheet, "Apples")
            tap(sheet, "Pears")
            assertEquals(listOf(true, true), rows(sheet.findViewById(R.id.list_filters)).map { it.isChecked })
            // Reset unchecks every row in every group and empties the filter's selection before
            // the sheet is closed.
            sheet.findViewById<View>(R.id.button_reset).performClick()
            idle()
            assertEquals(listOf(false, false), rows(sheet.findViewById(R.id.list_filters)).map { it.isChecked })
            assertTrue(filter.selectedIDs.isEmpty())
            close()
        }
    }
}
