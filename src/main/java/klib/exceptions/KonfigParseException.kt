package klib.exceptions

/**
 * Thrown when a Konfig file cannot be read or parsed.
 */
class KonfigParseException(message: String) : Exception(message)
