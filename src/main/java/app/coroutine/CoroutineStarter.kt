/*
 * Starts coroutines through their interceptor with cancellable resumption. Any exception raised
 * while starting goes to a completion continuation as a failure and is then rethrown, so both the
 * continuation and the caller see it.
 */
package app.coroutine

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.internal.resumeCancellableWith

/**
 * 协程启动器，以可取消的方式启动协程
 */
@Suppress("KotlinRedundantDiagnosticSuppress")
object CoroutineStarter {

    /**
     * 异常处理并重新抛出
     */
    fun Continuation<*>.resumeWithException(e: Throwable){
        // Resumes with the failure first, then rethrows, so the caller's stack also unwinds.
        resumeWith(Result.failure(e))
        throw e
    }

    /**
     * 拦截并以可取消方式恢复协程, 失败时交给 [fatalCompletion] 处理
     */
    @InternalCoroutinesApi
    fun startCancellable(continuation: Continuation<Unit>, fatalCompletion: Continuation<*>) {
        try {
            // intercepted wraps the continuation with the context's dispatcher; if the job is
            // already cancelled, it is resumed with a cancellation exception instead of Unit.
            continuation
                .intercepted()
                .resumeCancellableWith(Result.success(Unit))
        } catch (e: Throwable) {
            fatalCompletion.resumeWithException(e)
        }
    }


    /**
     * 启动协程调度协程
     */
    @InternalCoroutinesApi
    fun <R, T> startUndispatched(block: suspend R.() -> T, receiver: R, completion: Continuation<T>, onCancellation: ((cause: Throwable) -> Unit)? = null) {
        try {
            // The coroutine is built without running; the dispatcher runs it, and onCancellation
            // is passed on to the cancellable resume.
            block.createCoroutineUnintercepted(receiver, completion)
                .intercepted()
                .resumeCancellableWith(Result.success(Unit), onCancellation)
        } catch (e: Throwable) {
            completion.resumeWithException(e)
        }
    }

}
