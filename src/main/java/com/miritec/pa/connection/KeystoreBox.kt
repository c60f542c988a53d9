package com.miritec.pa.connection

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

private const val STORE = "AndroidKeyStore"

private const val KEY_NAME = "pa_device_token"

private const val TRANSFORMATION = "AES/GCM/NoPadding"

private const val TAG_BITS = 128

/**
 * The Android implementation of [SecretBox]. The AES key is generated
 * inside Android's keystore and is never written into app storage.
 * `open` returns null when the key is gone or the text can't be opened;
 * `seal` passes keystore and cipher errors on to the caller.
 */
class KeystoreBox : SecretBox {

    override fun seal(secret: String): String {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        val key = existingKey() ?: newKey()
        cipher.init(Cipher.ENCRYPT_MODE, key)
        val bytes = cipher.doFinal(secret.toByteArray(Charsets.UTF_8))
        return encode(cipher.iv) + ":" + encode(bytes)
    }

    override fun open(sealed: String): String? {
        return try {
            // "iv:ciphertext", both Base64
            val parts = sealed.split(':', limit = 2).map { Base64.decode(it, Base64.NO_WRAP) }
            val key = existingKey() ?: return null
            val cipher = Cipher.getInstance(TRANSFORMATION)
            cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(TAG_BITS, parts[0]))
            String(cipher.doFinal(parts[1]), Charsets.UTF_8)
        } catch (e: Exception) {
            null   // wiped/unreadable
        }
    }

    private fun existingKey(): SecretKey? {
        val store = KeyStore.getInstance(STORE).apply { load(null) }
        return store.getKey(KEY_NAME, null) as SecretKey?
    }

    private fun newKey(): SecretKey {
        val generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, STORE)
        generator.init(
            KeyGenParameterSpec.Builder(
                KEY_NAME,
                KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT,
            )
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .setKeySize(256)
                .build(),
        )
        return generator.generateKey()
    }

    private fun encode(bytes: ByteArray): String =
        Base64.encodeToString(bytes, Base64.NO_WRAP)
}
