package klib.interfaces

import java.lang.reflect.Type

/**
 * An interface for JSON parsing and deserialization objects
 */
interface Json {

    /**
     * Converts an object to a JSON String
     * @param data the object to be serialized
     * @return a serialized object in JSON
     */
    fun fromObject(data: Any): String

    /**
     * Converts a JSON string to an object
     * @param data the serialized object in JSON format
     * @param type the Type object which represents the serialized object
     * @return the serialized object
     */
    fun toObject(data: String, type: Type): Any?
}
