package app.coroutines

import kotlin.coroutines.CoroutineContext

/**
 * An element of the [CoroutineContext] whose state is set for a coroutine and restored afterwards.
 */
public interface z1_2<S> : CoroutineContext.Element {
    /**
     * Updates the state for [context]; the returned state is later passed to [D].
     */
    public fun d(context: CoroutineContext): S?

    /**
     * Restores [oldState] after running in [context].
     */
    public fun D(context: CoroutineContext, oldState: S)
}
