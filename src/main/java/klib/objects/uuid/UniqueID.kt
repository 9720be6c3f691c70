package klib.objects.uuid

import java.util.UUID

/**
 * Ids take UUID.toString's dashed 36-character form.
 */
object UniqueID {
    /**
     * A new random id at each read.
     */
    val random: String
        get() = UUID.randomUUID().toString()
}
