/*
 * Stand-in for Google Play's integrity service (the Play Store app and Google's servers behind
 * it), which no machine here has. A Robolectric shadow of the real client's
 * IntegrityManagerFactory, registered in src/test/resources/robolectric.properties: create(context)
 * hands out a manager whose token is built from the request's nonce and the calling package, and
 * never says that the app is licensed. Not the real service: tests and the README's example only.
 */
package stubs

import android.app.Activity
import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.play.core.integrity.IntegrityManager
import com.google.android.play.core.integrity.IntegrityManagerFactory
import com.google.android.play.core.integrity.IntegrityTokenResponse
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(IntegrityManagerFactory::class)
class ShadowIntegrityManagerFactory {
    companion object {
        /** Set only by a test's own call: the service then fails as it does without a Play Store. */
        @JvmStatic
        var failing = false

        @JvmStatic
        @Implementation
        fun create(context: Context): IntegrityManager = IntegrityManager { request ->
            if (failing) {
                Tasks.forException(Exception("-2: Integrity API error (-2): no Play Store app"))
            } else {
                Tasks.forResult(object : IntegrityTokenResponse() {
                    // Plain JSON here; the real service returns an encrypted, signed token that
                    // only a server can decode.
                    override fun token() = "{\"requestDetails\":{\"requestPackageName\":\"" +
                        context.packageName + "\",\"nonce\":\"" + request.nonce() +
                        "\"},\"accountDetails\":{\"appLicensingVerdict\":\"UNEVALUATED\"}}"

                    override fun showDialog(activity: Activity, requestCode: Int): Task<Int> =
                        throw UnsupportedOperationException()
                })
            }
        }
    }
}
