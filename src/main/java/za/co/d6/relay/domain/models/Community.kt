/*
 * A named community; filter data can map each one to a group of options.
 */
package za.co.d6.relay.domain.models

import java.io.Serializable

data class Community(val name: String) : Serializable
