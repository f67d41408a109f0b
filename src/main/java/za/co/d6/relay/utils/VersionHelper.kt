/*
 * Builds display strings describing the app, the Android release and the configured environment
 * and mode, all from static companion functions. getAndroidVersionLong finds the SDK level by
 * reflecting over Build.VERSION_CODES, and getModeEnv maps Globals constants to localized labels.
 */
package za.co.d6.relay.utils

import android.content.Context
import android.os.Build
import org.koin.core.component.KoinComponent
import za.co.d6.relay.R
import za.co.d6.relay.data.utils.Globals

class VersionHelper : KoinComponent {
    companion object {
        fun getAppVersion(context: Context): String {
            // The version suffix is a fixed literal appended to the side-menu name resource, so it
            // does not follow the build's own version.
            return context.getString(R.string.side_menu_name) + " v100.0.15(25)"
        }

        fun getAndroidVersionLong(): String {
            val sb = StringBuilder()
            // Every public field of VERSION_CODES is read as an int; the Any() argument is ignored
            // because the fields are static.
            val fields = Build.VERSION_CODES::class.java.fields
            sb.append(Build.VERSION.RELEASE)

            for (i in fields.indices) {
                // -1 stays when a read throws, so a failing field never matches SDK_INT.
                var fieldValue = -1
                try {
                    fieldValue = fields[i].getInt(Any())
                } catch (e: IllegalArgumentException) {
                    e.printStackTrace()
                } catch (e: IllegalAccessException) {
                    e.printStackTrace()
                } catch (e: NullPointerException) {
                    e.printStackTrace()
                }

                // Appends once per matching constant; with RELEASE "14" and SDK_INT 34 the result
                // is "14 • sdk 34".
                if (fieldValue == Build.VERSION.SDK_INT) {
                    sb.append(" • ")
                    sb.append("sdk ").append(fieldValue)
                }
            }

            return sb.toString()
        }

        fun getAndroidVersionShort(): String {
            return Build.VERSION.SDK_INT.toString()
        }

        fun getModeEnv(
            context: Context,
            mode: String,
            env: String
        ): String {
            val sb = StringBuilder()
            sb.append(context.getString(R.string.env_label))
            sb.append(": ")

            // An env equal to neither constant appends nothing after the label, and an
            // unrecognised mode likewise leaves the mode value blank.
            if (env == Globals.ENV_PROD) {
                sb.append(context.getString(R.string.production_environment))
            } else if (env == Globals.ENV_STAGING) {
                sb.append(context.getString(R.string.staging_environment))
            }

            sb.append(" • ")
            sb.append(context.getString(R.string.mode_label))
            sb.append(": ")

            // Customisation description
            if (mode == Globals.MODE_DEFAULT) {
                sb.append(context.getString(R.string._default))
            } else if (mode == Globals.MODE_THE_LAB) {
                sb.append(context.getString(R.string.the_lab))
            } else if (mode == Globals.MODE_SALES) {
                sb.append(context.getString(R.string.sales))
            } else if (mode == Globals.MODE_CUSTOM) {
                sb.append(context.getString(R.string.custom))
            } else if (mode == Globals.MODE_PLAY_STORE) {
                sb.append(context.getString(R.string.play_store_review))
            } else if (mode == Globals.MODE_TRANSLATOR) {
                // The only label in this method not taken from resources.
                sb.append("Translator")
            }

            return sb.toString()
        }

        /**************************************
         * GET DEVICE MODEL
         * ^^^^^^^^^^^^^^^^
         * Returns the device model name as reported by Build.MODEL.
         **************************************/
        fun getDeviceModel(): String {
            return Build.MODEL
        }
    }
}
