@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PROPERTY_TYPE", "EXPOSED_FUNCTION_RETURN_TYPE")

package app.coroutines

import kotlinx.coroutines.internal.Symbol

@JvmField
val CLOSED_EMPTY = Symbol("CLOSED_EMPTY")

@JvmField
val REMOVED_TASK = Symbol("REMOVED_TASK")

fun closedEmpty(): Symbol = CLOSED_EMPTY
fun removedTask(): Symbol = REMOVED_TASK

/**
 * Converts milliseconds to nanoseconds. Non-positive values give 0, very large ones give [Long.MAX_VALUE].
 */
fun delayToNanos(timeMillis: Long): Long {
    // Clamps before multiplying, since from 9223372036855 ms upward the product would overflow
    // Long.
    return if (timeMillis <= 0) 0L
    else if (timeMillis >= 9223372036854L) Long.MAX_VALUE
    else timeMillis * 1_000_000
}
