@file:JvmName("z0_2")

package app.coroutines

import t7.f0_2

@JvmField
val b = f0_2("CLOSED_EMPTY")

@JvmField
val a = f0_2("REMOVED_TASK")

fun a(): f0_2 = b
fun b(): f0_2 = a

/**
 * Converts milliseconds to nanoseconds. Non-positive values give 0, very large ones give [Long.MAX_VALUE].
 */
fun c(timeMillis: Long): Long {
    // Clamps before multiplying, since from 9223372036855 ms upward the product would overflow
    // Long.
    return if (timeMillis <= 0) 0L
    else if (timeMillis >= 9223372036854L) Long.MAX_VALUE
    else timeMillis * 1_000_000
}
