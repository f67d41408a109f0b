package za.co.d6.relay.utils.filters

import java.io.Serializable

/**
 * One option of a filter; picks are found again in Filter.selectedIDs by equality.
 */
data class FilterOption(val id: String, val name: String) : Serializable
