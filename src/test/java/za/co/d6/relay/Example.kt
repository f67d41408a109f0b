/*
 * Runs the app's filter chip as a user would, picking Pears in its sheet and cancelling the sheet,
 * then prints version labels and an integrity verdict. Koin holds the Robolectric Application from
 * start to finish, and the main looper is idled after each step whose work is posted.
 */
package za.co.d6.relay

import android.app.Application
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import za.co.d6.relay.data.utils.Globals
import za.co.d6.relay.utils.IntegrityHelper
import za.co.d6.relay.utils.VersionHelper
import za.co.d6.relay.utils.filters.Filter
import za.co.d6.relay.utils.filters.FilterChip
import za.co.d6.relay.utils.filters.FilterOption
import za.co.d6.relay.utils.filters.FiltersFragment

/** The README's example: the app's part, run with `mvn -q test -Dtest=Example`. Not a test. */
@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun run() {
        // The app starts Koin with its Application
        startKoin { modules(module { single<Application> { RuntimeEnvironment.getApplication() } }) }
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // Runs everything queued on the paused main looper; without it the sheet's fragment
        // transaction and the verdict callbacks never run.
        val idle = { shadowOf(Looper.getMainLooper()).idle() }

        val options = listOf(FilterOption("1", "Apples"), FilterOption("2", "Pears"))
        val filter = Filter("fruit", "Fruit", options, false, mutableListOf())
        val chip = FilterChip(activity)
        activity.setContentView(chip)
        chip.setUp(filter, object : FilterChip.OnFilterSelectedListener {
            override fun filterSelected(filter: Filter) = println("filterSelected: ${filter.name}")
        })
        chip.performClick()
        idle()
        // The chip shows its sheet under this tag, and the lookup only succeeds after the idle
        // above.
        val sheet = activity.supportFragmentManager.findFragmentByTag("FILTER_FRAGMENT") as FiltersFragment
        val rows = sheet.requireView().findViewById<RecyclerView>(R.id.list_filters)
        // Child 1 is Pears, because rows follow the order of the options list.
        rows.getChildAt(1).performClick()
        // Cancelling, as back or an outside tap does, is when the pick reaches the filter and the
        // chip.
        sheet.requireDialog().cancel()
        idle()
        // With one pick this prints chip: Pears, checked: true, and a list holding only the Pears
        // option.
        println("chip: ${chip.text}, checked: ${chip.isChecked}, selectedIDs: ${filter.selectedIDs}")

        val context = RuntimeEnvironment.getApplication()
        println(VersionHelper.getAppVersion(context))
        println(VersionHelper.getAndroidVersionLong())
        println(VersionHelper.getModeEnv(context, Globals.MODE_DEFAULT, Globals.ENV_PROD))

        IntegrityHelper.requestVerdict(object : IntegrityHelper.IntegrityTokenListener {
            override fun onCompleted(token: String) = print("onCompleted: $token")
            override fun onFailed(message: String?) = println("onFailed: $message")
        })
        idle()
        // A later startKoin in the same process would fail if Koin were still running.
        stopKoin()
    }
}
