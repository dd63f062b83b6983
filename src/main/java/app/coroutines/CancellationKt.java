package app.coroutines;

import coroutinecontext.ExecutionContext;

import java.util.concurrent.CancellationException;

/**
 * Static facade over Jobs; every method forwards its arguments unchanged, so cancellation and
 * completion rules are those of Jobs.
 */
public final class CancellationKt {
    public static final void cancelWith(ExecutionContext context, CancellationException cancellationException) {
        Jobs.cancelWith(context, cancellationException);
    }

    // Default-argument bridge; mask tells which arguments take their defaults.
    public static void cancelWith$default(ExecutionContext context, CancellationException cancellationException, int mask, Object obj) {
        Jobs.cancelWith$default(context, cancellationException, mask, obj);
    }

    public static final void cancelChildren(ExecutionContext context) {
        Jobs.cancelChildren(context);
    }

    public static final void join(CoroutineJob job) {
        Jobs.join(job);
    }

    /**
     * The two flags are passed straight through; the returned registration is whatever
     * Jobs.onCompletion hands back.
     */
    public static final CompletionRegistration onCompletion(CoroutineJob job, boolean onCancelling, boolean invokeImmediately, CompletionHandler handler) {
        return Jobs.onCompletion(job, onCancelling, invokeImmediately, handler);
    }

    // Default-argument bridge; mask tells which arguments take their defaults.
    public static CompletionRegistration onCompletion$default(CoroutineJob job, boolean onCancelling, boolean invokeImmediately, CompletionHandler handler, int mask, Object obj) {
        return Jobs.onCompletion$default(job, onCancelling, invokeImmediately, handler, mask, obj);
    }
}
