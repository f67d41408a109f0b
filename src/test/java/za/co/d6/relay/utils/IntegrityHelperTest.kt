/*
 * Checks IntegrityHelper.requestVerdict against the manager that ShadowIntegrityManagerFactory
 * builds. A verdict must arrive as Base64 AES/CBC ciphertext of the service's JSON token, carrying
 * a new nonce per request. A failure must reach onFailed carrying the exception's message. Koin
 * holds the Application for each test, and the listener records every outcome in arrival order.
 */
package za.co.d6.relay.utils

import android.app.Application
import android.os.Looper
import android.util.Base64
import java.util.UUID
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.ShadowIntegrityManagerFactory
import za.co.d6.relay.R

@RunWith(RobolectricTestRunner::class)
class IntegrityHelperTest {
    private val app = RuntimeEnvironment.getApplication()
    private val results = mutableListOf<String?>()
    private val listener = object : IntegrityHelper.IntegrityTokenListener {
        override fun onCompleted(token: String) {
            results.add(token)
        }

        override fun onFailed(message: String?) {
            results.add("failed: $message")
        }
    }

    @Before
    fun startApp() {
        startKoin { modules(module { single<Application> { app } }) }
    }

    @After
    fun stopApp() {
        // failing lives in a companion object, so it is reset here or a later test would get the
        // failing manager.
        ShadowIntegrityManagerFactory.failing = false
        stopKoin()
    }

    /**
     * Reverses the helper's encryption, using the raw bytes of two string resources as key and IV;
     * a wrong key, IV or padding makes doFinal throw.
     */
    private fun decrypt(token: String): String {
        val cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING")
        cipher.init(
            Cipher.DECRYPT_MODE,
            SecretKeySpec(app.getString(R.string.integrity_key).toByteArray(), "AES"),
            IvParameterSpec(app.getString(R.string.integrity_iv).toByteArray())
        )
        return String(cipher.doFinal(Base64.decode(token, Base64.DEFAULT)))
    }

    @Test
    fun verdictIsTheEncryptedTokenForAFreshNonce() {
        IntegrityHelper.requestVerdict(listener)
        IntegrityHelper.requestVerdict(listener)
        shadowOf(Looper.getMainLooper()).idle()

        val nonces = results.map { token ->
            val nonce = Regex("\"nonce\":\"([^\"]+)\"").find(decrypt(token!!))!!.groupValues[1]
            // UUID.fromString rejects a nonce that is not a UUID, and comparing against its
            // toString also demands the canonical lower-case form.
            assertEquals(
                "{\"requestDetails\":{\"requestPackageName\":\"za.co.d6.relay\",\"nonce\":\"" +
                    UUID.fromString(nonce) + "\"},\"accountDetails\":{\"appLicensingVerdict\":\"UNEVALUATED\"}}",
                decrypt(token)
            )
            nonce
        }
        assertEquals(2, nonces.size)
        // Two calls must send two different nonces.
        assertNotEquals(nonces[0], nonces[1])
    }

    @Test
    fun failureReachesOnFailed() {
        ShadowIntegrityManagerFactory.failing = true
        IntegrityHelper.requestVerdict(listener)
        shadowOf(Looper.getMainLooper()).idle()

        // The listener's prefix followed by the exception's message, unchanged by requestVerdict.
        assertEquals(listOf("failed: -2: Integrity API error (-2): no Play Store app"), results)
    }
}
