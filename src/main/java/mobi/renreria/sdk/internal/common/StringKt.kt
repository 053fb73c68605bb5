/*
 * Hashes the string's UTF-8 bytes with MD5 and returns 32 uppercase hex characters.
 */
package mobi.renreria.sdk.internal.common

import java.security.MessageDigest

fun String.toMD5(): String {
    val md5 = MessageDigest.getInstance("MD5")
    md5.update(toByteArray(Charsets.UTF_8))
    val digest = md5.digest()
    return digest.toHex()
}
