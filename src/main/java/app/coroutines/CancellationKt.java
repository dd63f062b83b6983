/*
 * Static forwarders for coroutine cancellation, child cancellation, joining and completion
 * callbacks. Each method passes its arguments unchanged to the method of the same name on Jobs and
 * returns whatever that call returns. The class adds no checks, logic or state of its own, so its
 * behavior is entirely that of Jobs.
 */
package app.coroutines;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.DisposableHandle;
import kotlinx.coroutines.Job;

import java.util.concurrent.CancellationException;

public final class CancellationKt {
    public static final void cancelWith(CoroutineContext context, CancellationException cancellationException) {
        Jobs.cancelWith(context, cancellationException);
    }

    // Default-argument bridge; mask tells which arguments take their defaults.
    public static void cancelWith$default(CoroutineContext context, CancellationException cancellationException, int mask, Object obj) {
        Jobs.cancelWith$default(context, cancellationException, mask, obj);
    }

    public static final void cancelChildren(CoroutineContext context) {
        Jobs.cancelChildren(context);
    }

    public static final void join(Job job) {
        Jobs.join(job);
    }

    /**
     * The two flags and the handler reach Jobs.onCompletion exactly as given, and the
     * DisposableHandle returned is the one that Jobs produces.
     */
    public static final DisposableHandle onCompletion(Job job, boolean onCancelling, boolean invokeImmediately, CompletionHandler handler) {
        return Jobs.onCompletion(job, onCancelling, invokeImmediately, handler);
    }

    // Default-argument bridge; mask tells which arguments take their defaults.
    public static DisposableHandle onCompletion$default(Job job, boolean onCancelling, boolean invokeImmediately, CompletionHandler handler, int mask, Object obj) {
        return Jobs.onCompletion$default(job, onCancelling, invokeImmediately, handler, mask, obj);
    }
}
