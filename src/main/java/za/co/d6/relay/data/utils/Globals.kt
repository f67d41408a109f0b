/*
 * Fixed string names for the two environments and six modes, which tests pass to
 * VersionHelper.getModeEnv.
 */
package za.co.d6.relay.data.utils

object Globals {
    const val ENV_PROD = "prod"
    const val ENV_STAGING = "staging"

    const val MODE_DEFAULT = "default"
    const val MODE_THE_LAB = "the_lab"
    const val MODE_SALES = "sales"
    const val MODE_CUSTOM = "custom"
    const val MODE_PLAY_STORE = "play_store"
    const val MODE_TRANSLATOR = "translator"
}
