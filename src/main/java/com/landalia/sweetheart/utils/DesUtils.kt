/*
 * Encrypts text with DES in CBC mode and returns the result as Base64 without line breaks.
 */
package com.landalia.sweetheart.utils

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object DesUtils {

    /**
     * DES/CBC/PKCS5Padding of [plain] with [key] and [iv], as Base64 text.
     */
    @JvmStatic
    fun encryptDES(plain: String, key: String, iv: ByteArray): String {
        val cipher = Cipher.getInstance("DES/CBC/PKCS5Padding")
        // The key needs at least eight bytes and the iv exactly eight, or init throws.
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key.toByteArray(), "DES"), IvParameterSpec(iv))
        return Base64.encodeToString(cipher.doFinal(plain.toByteArray()), Base64.NO_WRAP)
    }
}
