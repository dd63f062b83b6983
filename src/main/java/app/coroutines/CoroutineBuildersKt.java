package app.coroutines;

import coroutinecontext.ContinuationHandle;
import coroutinecontext.ExecutionContext;
import core.UnitResult;
import functions.TwoArgFunction;

/**
 * Thin static facade over Builders; each method forwards its arguments unchanged and adds no
 * behavior of its own.
 */
public final class CoroutineBuildersKt {
    public static final CoroutineJob launch(LaunchScope scope, ExecutionContext context, StartMode start, TwoArgFunction<? super LaunchScope, ? super ContinuationHandle<? super UnitResult>, ? extends Object> block) {
        return Builders.launch(scope, context, start, block);
    }

    // Default-argument bridge; mask tells which arguments take their defaults.
    public static CoroutineJob launch$default(LaunchScope scope, ExecutionContext context, StartMode start, TwoArgFunction block, int mask, Object obj) {
        return Builders.launch$default(scope, context, start, block, mask, obj);
    }

    /**
     * Returns whatever Builders.withContext returns for the given continuation, so the result may
     * be the block's value or a suspension marker.
     */
    public static final <T> Object withContext(ExecutionContext context, TwoArgFunction<? super LaunchScope, ? super ContinuationHandle<? super T>, ? extends Object> block, ContinuationHandle<? super T> continuation) {
        return Builders.withContext(context, block, continuation);
    }
}
