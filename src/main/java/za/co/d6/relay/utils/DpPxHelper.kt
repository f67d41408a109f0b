/*
 * Converts dp to whole pixels by screen density, rounding to nearest: 8dp at density 2.625 gives
 * 21px.
 */
package za.co.d6.relay.utils

import android.content.Context
import kotlin.math.roundToInt

object DpPxHelper {
    fun dpToPx(context: Context, dp: Float): Int {
        return (dp * context.resources.displayMetrics.density).roundToInt()
    }
}
