package klib.objects.hash

import java.nio.charset.Charset

import klib.interfaces.Hasher
import klib.types.hash.HashResult

/**
 * An class which uses SHA-256 to hash given data.
 */
object Sha256 : Hasher {

    /**
     * The default charset which will be used to encode Strings to Byte's if needed.
     * By default, it uses the system charset but it can be overwritten if needed.
     */
    var defaultCharset: Charset = Charset.defaultCharset()

    /**
     * Hash the given data with SHA-256
     * @param data the data to be hashed as a ByteArray
     * @return a HashResult object containing the hashed data
     */
    fun hash(data: ByteArray): HashResult = hash(data, "SHA-256")

    /**
     * Hash the given data with SHA-256
     * @param data the data to be hashed as a String
     * @return a HashResult object containing the hashed data
     */
    fun hash(data: String): HashResult = hash(data.toByteArray(defaultCharset), "SHA-256")
}
