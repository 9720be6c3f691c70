package com.melnerel.cosnixdb

import java.util.UUID

/**
 * The key defaults to a fresh random UUID string, so two Blobs built without a key never share
 * one.
 */
class Blob(
    val uuid: String = UUID.randomUUID().toString(),
    var data: Any,
)

/**
 * Generate a [Blob] from a given Key and Data.
 *
 * @param uuid The [String] that should be used as Key.
 * @param data The Data the Blob should store [Any].
 */
fun blobOf(uuid: String, data: Any): Blob = Blob(uuid, data)

/**
 * One-liner function used to generate a [BlobPair].
 *
 * @param blob1 The First Pair [Blob].
 * @param blob2 The Second [Blob].
 */
fun blobPairOf(blob1: Blob?, blob2: Blob?): BlobPair = BlobPair(blob1, blob2)
