@file:JvmName("StoreFlagsKt")

package com.melnerel.cosnixdb

/**
 * Builds a [StoreFlags] [List] by the given bytes, matched against the flags' ordinals.
 * @return a [List] of [StoreFlags].
 */
fun storeFlagsOf(vararg bytes: Byte): List<StoreFlags> = run {
    val list = mutableListOf<StoreFlags>()
    bytes.forEach {
        // bytes are matched against ordinals 0, 1 and 2, not the constructor values; any other
        // byte is ignored and duplicates are added again.
        when (it.toInt()) {
            StoreFlags.ALLOW_KEY_OVERRIDE.ordinal -> list.add(StoreFlags.ALLOW_KEY_OVERRIDE)
            StoreFlags.DENY_KEY_DELETE.ordinal -> list.add(StoreFlags.DENY_KEY_DELETE)
            StoreFlags.DENY_STORE_DELETE.ordinal -> list.add(StoreFlags.DENY_STORE_DELETE)
        }
    }
    list
}
