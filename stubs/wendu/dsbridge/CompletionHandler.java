/*
 * Stand-in for DSBridge's CompletionHandler (wendu.dsbridge, not served): how an asynchronous
 * bridge method hands its value back to the page.
 */
package wendu.dsbridge;

/**
 * Unlike DSBridge's interface, this one has no complete() without an argument.
 */
public interface CompletionHandler<T> {
    /** Sends the final value; the page's callback is removed afterwards. */
    void complete(T retValue);

    /** Sends an intermediate value; the page's callback stays. */
    void setProgressData(T value);
}
