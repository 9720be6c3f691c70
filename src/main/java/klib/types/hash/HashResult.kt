package klib.types.hash

/**
 * The result of a [klib.interfaces.Hasher]: the digest as lowercase hex and the algorithm used.
 */
class HashResult(val hex: String, val algorithm: String)
