package com.melnerel.cosnixdb

/**
 * the flag byte is neither stored nor read; the ordinal is what identifies each flag.
 */
enum class StoreFlags(flag: Byte) {
    /** will allow the [Blob]s on designated [String] to replace other
     [Blob]s which are correlated to a [Blob.uuid] already in the [MutableList]. */
    ALLOW_KEY_OVERRIDE(0x00000010),
    /** will prevent a [Blob] from getting [FaradayDB.remove]d */
    DENY_KEY_DELETE(0x00000011),
    /** will prevent a [MutableList]s matching [Blob]s from getting all get removed at once.
     will prevent the [FaradayDB.clear] call. */
    DENY_STORE_DELETE(0x00000020),
}
