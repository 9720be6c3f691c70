package klib.interfaces

import java.security.MessageDigest

import klib.types.hash.HashResult

/**
 * An interface that provides basic functionality for hash objects
 */
interface Hasher {

    /**
     * Hashes the given data using the given algorithm
     * @param data the data to be hashed
     * @param algo the algorithm to be used
     * @return a HashResult object containing the hashed data
     */
    fun hash(data: ByteArray, algo: String): HashResult {
        val md = MessageDigest.getInstance(algo)
        val digest = md.digest(data)
        // Each byte becomes two lowercase hex digits, with signed bytes formatted as their
        // unsigned value, so SHA-256 yields 64 characters.
        val hexString = digest.fold("") { str, it ->
            str + "%02x".format(it)
        }
        return HashResult(hexString, algo)
    }
}
