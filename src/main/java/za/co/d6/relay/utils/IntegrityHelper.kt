/*
 * Requests a Google Play Integrity token with a fresh random nonce, AES-CBC encrypts it with a key
 * and IV read from string resources, and hands the Base64 text to an IntegrityTokenListener. The
 * application, key and IV are resolved once, when the object is first used, so requestVerdict must
 * run after Koin has been started. Results arrive asynchronously on the Play task's listeners. A
 * failing task reaches onFailed, while a completed task whose token cannot be read is only logged.
 */
package za.co.d6.relay.utils

import android.app.Application
import android.util.Base64
import android.util.Log
import com.google.android.gms.tasks.Task
import com.google.android.play.core.integrity.IntegrityManagerFactory
import com.google.android.play.core.integrity.IntegrityTokenRequest
import com.google.android.play.core.integrity.IntegrityTokenResponse
import java.util.UUID
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import za.co.d6.relay.R

object IntegrityHelper : KoinComponent {
    /**
     * Declared before SECRET_KEY and SECRET_IV because their initializers read resources through
     * it, and property initializers run in declaration order.
     */
    val application: Application = get()

    /**
     * Encryption
     */
    val SECRET_KEY: String = application.getString(R.string.integrity_key)
    val SECRET_IV: String = application.getString(R.string.integrity_iv)

    /**
     * Google Play Integrity API
     */
    fun requestVerdict(callback: IntegrityTokenListener) {
        val nonce = UUID.randomUUID().toString()

        try {
            val integrityManager = IntegrityManagerFactory.create(application.baseContext)

            // Requests an integrity token.
            val integrityTokenRequest = IntegrityTokenRequest.builder()
                .setNonce(nonce)
                .build()

            val task: Task<IntegrityTokenResponse> =
                integrityManager.requestIntegrityToken(integrityTokenRequest)

            task.addOnCompleteListener { task ->
                try {
                    val integrityToken = task.result.token()

                    // Encrypt the token
                    callback.onCompleted(encryptCBC(integrityToken))
                } catch (e1: Exception) {
                    Log.d("Integrity Helper", e1.cause.toString())
                }
            }.addOnFailureListener {
                callback.onFailed(it.message)
            }
        } catch (e2: Exception) {
            // Reached when creating the manager or issuing the request throws synchronously; no
            // message is passed in that case.
            callback.onFailed(null)
        }
    }


    private fun encryptCBC(plainText: String): String {
        try {
            // Key and IV are the strings' default-charset bytes. AES needs a 16-byte IV and a 16,
            // 24 or 32 byte key; otherwise init throws and the caught exception makes the method
            // return an empty string.
            val iv = IvParameterSpec(SECRET_IV.toByteArray())
            val skeySpec = SecretKeySpec(SECRET_KEY.toByteArray(), "AES")

            val cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING")
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv)

            val encrypted: ByteArray = cipher.doFinal(plainText.toByteArray())
            // Base64.DEFAULT inserts line breaks, so a long token comes back split over several
            // lines with a trailing newline.
            return String(Base64.encode(encrypted, Base64.DEFAULT))
        } catch (e: Exception) {
            Log.d("Integrity Helper", e.cause.toString())
        }
        return ""
    }

    interface IntegrityTokenListener {
        /**
         * Success
         * ^^^^^^^
         * @param token - the integrity token, AES-encrypted and Base64-encoded.
         */
        fun onCompleted(token: String)

        /**
         * Failure
         * ^^^^^^^
         */
        fun onFailed(message: String?)
    }
}
