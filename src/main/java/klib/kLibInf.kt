package klib

import klib.interfaces.Json

/**
 * Holds what kLib is set up with; the JSON handler is set by the program before any use.
 */
object kLibInf {
    private lateinit var json: Json

    /**
     * Reading before setJsonHandler throws UninitializedPropertyAccessException.
     */
    val jsonHandler: Json
        get() = json

    fun setJsonHandler(handler: Json) {
        json = handler
    }
}
