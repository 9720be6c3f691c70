package klib.functions

fun <A, B> pairOf(first: A, second: B) = Pair(first, second)

/**
 * Runs the block and gives its result, or false when it throws.
 */
fun (() -> Boolean).exceptionHandled(): Boolean = try {
    this()
} catch (e: Exception) {
    // Only Exception subclasses become false; an Error still propagates.
    false
}
