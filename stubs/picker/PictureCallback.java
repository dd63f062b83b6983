/*
 * Stand-in for the picker library's result callback (the library is not served).
 */
package picker;

public abstract class PictureCallback<T> {
    public abstract void onEvent(T event);
}
