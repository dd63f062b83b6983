@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_FUNCTION_RETURN_TYPE")

package app.coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.jvm.internal.CoroutineStackFrame
import kotlinx.coroutines.CopyableThreadContextElement
import kotlinx.coroutines.CoroutineId
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.DEBUG
import kotlinx.coroutines.COROUTINE_ID
import kotlinx.coroutines.DispatchedCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.UndispatchedCoroutine
import kotlinx.coroutines.UndispatchedMarker

/**
 * Merges two coroutine contexts, merging [CopyableThreadContextElement] instances that are stored in the
 * left/right context under the same key.
 *
 * The merging rules are as follows:
 *   1. If both contexts contain an element for the same key, the left element is replaced with the
 *      result of calling [CopyableThreadContextElement.mergeForChild] on it with the right element as the argument, and the right one is dropped.
 *   2. If the [isNewCoroutine] flag is `true`, [CopyableThreadContextElement] instances only present in the left context
 *      are copied using [CopyableThreadContextElement.copyForChild]. All other elements of the left context remain unchanged.
 *   3. If the right context has [CopyableThreadContextElement] instances, the remaining ones are copied using [CopyableThreadContextElement.copyForChild].
 *   4. All remaining elements from the right context are added to the left context.
 */
internal fun foldCopies(leftContext: CoroutineContext, rightContext: CoroutineContext, isNewCoroutine: Boolean): CoroutineContext {
    val hasCopyableLeft: Boolean = leftContext.hasCopyableElements()
    val hasCopyableRight: Boolean = rightContext.hasCopyableElements()
    // With no CopyableThreadContextElement on either side there is nothing to merge or copy, so plain plus is enough.
    if (!hasCopyableLeft && !hasCopyableRight) return leftContext + rightContext
    // Do copy
    var rightRemaining = rightContext
    val leftContextMerged = leftContext.fold<CoroutineContext>(EmptyCoroutineContext) { lc, el ->
        if (el !is CopyableThreadContextElement<*>)
            return@fold lc + el
        // A left CopyableThreadContextElement with no right counterpart is copied through copyForChild only for a new coroutine;
        // otherwise it is kept as is.
        val rightValue = rightRemaining[el.key] ?: return@fold if (isNewCoroutine) lc + el.copyForChild() else lc + el
        // Removing the key keeps the right element from being added again, or copied, when the
        // remaining right elements are merged.
        rightRemaining = rightRemaining.minusKey(el.key)
        lc + el.mergeForChild(rightValue)
    }
    // When the right side has no CopyableThreadContextElement, the fold is skipped and the remainder is used as is.
    val remainingRightMerged: CoroutineContext = if (!hasCopyableRight)
        rightRemaining
    else rightRemaining.fold<CoroutineContext>(EmptyCoroutineContext) { rc, el ->
        if (el is CopyableThreadContextElement<*>) {
            val copy = el.copyForChild()
            rc + copy
        } else {
            rc + el
        }
    }
    // For keys on both sides that are not CopyableThreadContextElement, plus keeps the right element.
    return leftContextMerged + remainingRightMerged
}

internal fun CoroutineContext.coroutineName(): String? {
    if (!DEBUG) {
        return null
    }
    // Null when debugging is off or the context carries no CoroutineId.
    val coroutineId = this[CoroutineId] ?: return null
    // Name can be missing
    val coroutineName = this[CoroutineName]?.name ?: "coroutine"
    return "$coroutineName#${coroutineId.id}"
}

/**
 * Returns `true` if any element within this [CoroutineContext] is an instance of [CopyableThreadContextElement].
 */
internal fun CoroutineContext.hasCopyableElements(): Boolean =
    fold(false) { found, element ->
        found || element is CopyableThreadContextElement<*>
    }

/**
 * Same as [plus], but merges [CopyableThreadContextElement] elements through [foldCopies] when [appendedContext] contains any.
 */
internal fun CoroutineContext.newCoroutineContext(appendedContext: CoroutineContext): CoroutineContext =
    if (!appendedContext.hasCopyableElements()) this + appendedContext else foldCopies(
        this,
        appendedContext,
        false
    )

/**
 * Creates a context for a new coroutine from this scope's context and [context].
 * Adds a [CoroutineId] id when [DEBUG] is on, and [Dispatchers.Default] when the combined context is not it
 * and has no [ContinuationInterceptor].
 */
public fun CoroutineScope.newCoroutineContext(context: CoroutineContext): CoroutineContext {
    // True marks a new coroutine, so left-only CopyableThreadContextElement elements are copied rather than shared.
    val combined = foldCopies(coroutineContext, context, true)
    // Each call takes a fresh id from the shared counter.
    val debug = if (DEBUG) combined + CoroutineId(COROUTINE_ID.incrementAndGet()) else combined
    // The identity check looks at combined, before the debug id is added; Dispatchers.Default is added only
    // when combined is not it and has no interceptor.
    return if (combined === Dispatchers.Default || combined[ContinuationInterceptor] != null) debug
    else debug + Dispatchers.Default
}

/**
 * Finds the closest [UndispatchedCoroutine] among the caller frames of [this].
 * Returns `null` if a [DispatchedCoroutine] frame or the end of the chain is reached first.
 */
public fun CoroutineStackFrame.undispatchedCompletion(): UndispatchedCoroutine<*>? {
    // Walk up the caller frames until an UndispatchedCoroutine is found; stop at a DispatchedCoroutine
    var frame: CoroutineStackFrame? = this
    // The loop ends only through one of the returns.
    while (true) {
        // Lookup the next stack frame
        frame = when (frame) {
            is DispatchedCoroutine<*> -> return null
            else -> frame?.callerFrame ?: return null
        }
        // The first frame tested is the caller of this, never this itself.
        if (frame is UndispatchedCoroutine<*>) return frame
    }
}

/**
 * If [completion] is a stack frame and [context] contains [UndispatchedMarker], finds the nearest [UndispatchedCoroutine]
 * through [undispatchedCompletion] and passes [context] and [oldValue] to its [UndispatchedCoroutine.saveThreadContext].
 *
 * @return the [UndispatchedCoroutine] that was found, or `null` otherwise.
 */
public fun updateUndispatchedCompletion(
    completion: Continuation<*>,
    context: CoroutineContext,
    oldValue: Any?
): UndispatchedCoroutine<*>? {
    // only if this completion is stackframe.
    if (completion is CoroutineStackFrame && context[UndispatchedMarker] != null) {
        // Find the UndispatchedCoroutine and update its context
        return completion.undispatchedCompletion()?.apply {
            // apply gives back the found UndispatchedCoroutine itself, so the caller receives it.
            saveThreadContext(context, oldValue)
        }
    }
    // Also null when the context lacks UndispatchedMarker, even if an UndispatchedCoroutine frame exists.
    return null
}
