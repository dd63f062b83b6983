/*
 * Starts a suspending block with a receiver directly on the calling thread, without a dispatcher.
 * Its outcome goes either to a completion continuation or, for a scope coroutine, back to the
 * caller as a return value or a thrown exception. Both methods reach kotlinx.coroutines internals
 * through the file-level suppressions.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")

package app.coroutine

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.CoroutineStackFrame
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.RECOVER_STACK_TRACES
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.recoverStackTrace
import kotlinx.coroutines.internal.updateThreadContext
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.unboxState

/**
 * 协程调用器
 */
@Suppress("KotlinRedundantDiagnosticSuppress")
object CoroutineInvoker {

    /**
     * 运行挂起代码块
     */
    fun <R : Any?,T : Any?> runSuspendBlock(block: suspend R.() -> T, receiver: R, completion : Continuation<T>) {
        // 通知调试探针协程已创建
        val newCompletion: Continuation<T> = probeCoroutineCreated(completion)
        // The completion's thread context is installed only while the block runs up to its first
        // suspension or its end, and restored in finally even when the block throws.
        val r = try {
            val context = completion.context
            val oldValue = updateThreadContext(context, null)
            try {
                block.startCoroutineUninterceptedOrReturn(receiver, newCompletion)
            } finally {
                restoreThreadContext(context, oldValue)
            }
        } catch (e: Throwable) {
            // A synchronous throw is delivered to the completion as a failure instead of escaping
            // to the caller.
            newCompletion.resumeWith(Result.failure(e))
            return
        }
        // On suspension the block itself resumes newCompletion later; otherwise its immediate
        // value is delivered just below.
        if (r === COROUTINE_SUSPENDED) return
        @Suppress("UNCHECKED_CAST")
        newCompletion.resumeWith(Result.success(r as T))
    }

    /**
     * 处理回调并抛出异常的简单逻辑
     */
    fun <T, R> invokeUninterceptedOrReturn(coroutine: ScopeCoroutine<T>,receiver: R, block: suspend R.() -> T): Any? {
        val state = try {
            // undispatched coroutine
            block.startCoroutineUninterceptedOrReturn(receiver, coroutine)
        } catch (e: Throwable) {
            // A throw becomes an exceptional state, so it takes the same completion path as a
            // normal result.
            CompletedExceptionally(e)
        }
        if (state === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
        val result = coroutine.makeCompletingOnce(state)
        // Children are still running, so the caller suspends and the scope coroutine completes
        // later through its own continuation.
        if (result === COMPLETING_WAITING_CHILDREN) return COROUTINE_SUSPENDED
        if (result is CompletedExceptionally) {
            val cause = result.cause
            val uCont = coroutine.uCont
            throw when {
                // decide whether we should (and can) append current stacktrace to the exception
                !RECOVER_STACK_TRACES -> cause
                // the caller's continuation is not a stack frame
                uCont !is CoroutineStackFrame -> cause
                // recover async stack trace
                else -> recoverStackTrace(cause, uCont)
            }
        }
        // unboxState unwraps any boxed incomplete state so that the raw result is returned.
        return result.unboxState()
    }
}
