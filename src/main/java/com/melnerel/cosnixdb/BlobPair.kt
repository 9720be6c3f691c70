package com.melnerel.cosnixdb

/**
 * BlobPair
 *
 * [BlobPair] object can be used to pair 2 Blobs and return them paired together.
 */
class BlobPair(
    var blob1: Blob?,
    var blob2: Blob?,
)
