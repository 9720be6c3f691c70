package klib.extensions

import java.io.File
import java.io.InputStream

/**
 * Throws an [IllegalArgumentException] when this String equals the denied value.
 */
fun String.deny(value: String) = require(this != value) { "The value '$value' is denied" }

/**
 * Throws an [IllegalArgumentException] when either part of this Pair equals the denied value.
 */
fun <A, B> Pair<A, B>.deny(value: Any?) = require(first != value && second != value) { "The value '$value' is denied" }

/**
 * Leaves the file existing and empty.
 */
fun File.reset() = writeText("")

/**
 * Writes the whole stream into the file and closes the stream.
 */
fun InputStream.toFile(file: File) = use { input -> file.outputStream().use { input.copyTo(it) } }
