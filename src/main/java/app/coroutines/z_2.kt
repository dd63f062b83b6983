@file:JvmName("z_2")

package app.coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.jvm.internal.CoroutineStackFrame

/**
 * Merges two coroutine contexts, merging [x_2] instances that are stored in the
 * left/right context under the same key.
 *
 * The merging rules are as follows:
 *   1. If both contexts contain an element for the same key, the left element is replaced with the
 *      result of calling [x_2.C] on it with the right element as the argument, and the right one is dropped.
 *   2. If the [isNewCoroutine] flag is `true`, [x_2] instances only present in the left context
 *      are copied using [x_2.f]. All other elements of the left context remain unchanged.
 *   3. If the right context has [x_2] instances, the remaining ones are copied using [x_2.f].
 *   4. All remaining elements from the right context are added to the left context.
 */
internal fun a(leftContext: CoroutineContext, rightContext: CoroutineContext, isNewCoroutine: Boolean): CoroutineContext {
    val hasCopyableLeft: Boolean = leftContext.c()
    val hasCopyableRight: Boolean = rightContext.c()
    // With no x_2 on either side there is nothing to merge or copy, so plain plus is enough.
    if (!hasCopyableLeft && !hasCopyableRight) return leftContext + rightContext
    // Do copy
    var rightRemaining = rightContext
    val leftContextMerged = leftContext.fold<CoroutineContext>(EmptyCoroutineContext) { lc, el ->
        if (el !is x_2<*>)
            return@fold lc + el
        // A left x_2 with no right counterpart is copied through f only for a new coroutine;
        // otherwise it is kept as is.
        val rightValue = rightRemaining[el.key] ?: return@fold if (isNewCoroutine) lc + el.f() else lc + el
        // Removing the key keeps the right element from being added again, or copied, when the
        // remaining right elements are merged.
        rightRemaining = rightRemaining.minusKey(el.key)
        lc + el.C(rightValue)
    }
    // When the right side has no x_2, the fold is skipped and the remainder is used as is.
    val remainingRightMerged: CoroutineContext = if (!hasCopyableRight)
        rightRemaining
    else rightRemaining.fold<CoroutineContext>(EmptyCoroutineContext) { rc, el ->
        if (el is x_2<*>) {
            val copy = el.f()
            rc + copy
        } else {
            rc + el
        }
    }
    // For keys on both sides that are not x_2, plus keeps the right element.
    return leftContextMerged + remainingRightMerged
}

internal fun CoroutineContext.b(): String? {
    if (!j0_2.c()) {
        return null
    }
    // Null when debugging is off or the context carries no d0_2 id.
    val coroutineId = this[d0_2.b] ?: return null
    // Name can be missing
    val coroutineName = this[e0_2.b]?.E() ?: "coroutine"
    return "$coroutineName#${coroutineId.E()}"
}

/**
 * Returns `true` if any element within this [CoroutineContext] is an instance of [x_2].
 */
internal fun CoroutineContext.c(): Boolean =
    fold(false) { found, element ->
        found || element is x_2<*>
    }

/**
 * Same as [plus], but merges [x_2] elements through [a] when [appendedContext] contains any.
 */
internal fun CoroutineContext.d(appendedContext: CoroutineContext): CoroutineContext =
    if (!appendedContext.c()) this + appendedContext else a(
        this,
        appendedContext,
        false
    )

/**
 * Creates a context for a new coroutine from this scope's context and [context].
 * Adds a [d0_2] id when [j0_2.c] is on, and [r0_2.a] when the combined context is not it
 * and has no [ContinuationInterceptor].
 */
public fun f0_2.e(context: CoroutineContext): CoroutineContext {
    // True marks a new coroutine, so left-only x_2 elements are copied rather than shared.
    val combined = a(e(), context, true)
    // Each call takes a fresh id from the shared counter.
    val debug = if (j0_2.c()) combined + d0_2(j0_2.b().incrementAndGet()) else combined
    // The identity check looks at combined, before the debug id is added; r0_2.a() is added only
    // when combined is not it and has no interceptor.
    return if (combined === r0_2.a() || combined[ContinuationInterceptor] != null) debug
    else debug + r0_2.a()
}

/**
 * Finds the closest [c2_2] among the caller frames of [this].
 * Returns `null` if an [o0_2] frame or the end of the chain is reached first.
 */
public fun CoroutineStackFrame.f(): c2_2<*>? {
    // Walk up the caller frames until a c2_2 is found; stop at an o0_2
    var frame: CoroutineStackFrame? = this
    // The loop ends only through one of the returns.
    while (true) {
        // Lookup the next stack frame
        frame = when (frame) {
            is o0_2<*> -> return null
            else -> frame?.callerFrame ?: return null
        }
        // The first frame tested is the caller of this, never this itself.
        if (frame is c2_2<*>) return frame
    }
}

/**
 * If [completion] is a stack frame and [context] contains [d2_2.a], finds the nearest [c2_2]
 * through [f] and passes [context] and [oldValue] to its [c2_2.z0].
 *
 * @return the [c2_2] that was found, or `null` otherwise.
 */
public fun g(
    completion: Continuation<*>,
    context: CoroutineContext,
    oldValue: Any?
): c2_2<*>? {
    // only if this completion is stackframe.
    if (completion is CoroutineStackFrame && context[d2_2.a] != null) {
        // Find the c2_2 coroutine and update its context
        return completion.f()?.apply {
            // apply gives back the found c2_2 itself, so the caller receives it.
            z0(context, oldValue)
        }
    }
    // Also null when the context lacks d2_2.a, even if a c2_2 frame exists.
    return null
}
