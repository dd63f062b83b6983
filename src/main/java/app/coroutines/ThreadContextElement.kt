package app.coroutines

import kotlin.coroutines.CoroutineContext

/**
 * An element of the [CoroutineContext] whose state is set for a coroutine and restored afterwards.
 */
public interface ThreadContextElement<S> : CoroutineContext.Element {
    /**
     * Updates the state for [context]; the returned state is later passed to [restoreThreadContext].
     */
    public fun updateThreadContext(context: CoroutineContext): S?

    /**
     * Restores [oldState] after running in [context].
     */
    public fun restoreThreadContext(context: CoroutineContext, oldState: S)
}
