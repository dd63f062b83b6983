package app.coroutines

/**
 * A throwable that can create a copy of itself.
 */
public interface y_2<T> where T : Throwable, T : y_2<T> {
    /**
     * Creates a copy of this throwable.
     */
    fun a(): T?
}
