package app.coroutines

/**
 * A throwable that can create a copy of itself.
 */
public interface CopyableThrowable<T> where T : Throwable, T : CopyableThrowable<T> {
    /**
     * Creates a copy of this throwable.
     */
    fun createCopy(): T?
}
