/*
 * Pins the exact labels VersionHelper builds: the app version as App v<name>(<code>), the Android
 * release with its SDK level, and the environment and mode line, where each constant maps to a
 * display name.
 */
package za.co.d6.relay.utils

import android.os.Build
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import za.co.d6.relay.data.utils.Globals

@RunWith(RobolectricTestRunner::class)
class VersionHelperTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun versionLabels() {
        assertEquals("App v100.0.15(25)", VersionHelper.getAppVersion(context))
        // Robolectric runs this test at SDK 35, so both SDK labels read 35.
        assertEquals("${Build.VERSION.RELEASE} • sdk 35", VersionHelper.getAndroidVersionLong())
        assertEquals("35", VersionHelper.getAndroidVersionShort())
        assertEquals(Build.MODEL, VersionHelper.getDeviceModel())
    }

    @Test
    fun modeAndEnvironment() {
        assertEquals(
            "Environment: Staging • Mode: Sales",
            VersionHelper.getModeEnv(context, Globals.MODE_SALES, Globals.ENV_STAGING)
        )
        // Modes show as title-cased names, not as raw constants such as the_lab.
        assertEquals(
            "Environment: Production • Mode: The Lab",
            VersionHelper.getModeEnv(context, Globals.MODE_THE_LAB, Globals.ENV_PROD)
        )
        // An env that matches neither constant leaves its label empty
        assertEquals(
            "Environment:  • Mode: Translator",
            VersionHelper.getModeEnv(context, Globals.MODE_TRANSLATOR, "other")
        )
    }
}
