/*
 * Serializable filter state, so a chip can pass it to the filter sheet inside a Bundle.
 */
package za.co.d6.relay.utils.filters

import java.io.Serializable

class Filter(
    val key: String,
    val name: String,
    val data: Any?,
    var checkState: Boolean,
    var selectedIDs: List<FilterOption>
) : Serializable
