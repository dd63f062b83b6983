@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(InternalCoroutinesApi::class)

package app.coroutine

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.internal.ScopeCoroutine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

class CoroutineTest {
    /** Records what a coroutine completes with. */
    private class Recorder<T>(override val context: CoroutineContext = Dispatchers.Unconfined) : Continuation<T> {
        /**
         * This stays null while the coroutine is suspended or not yet finished.
         */
        var result: Result<T>? = null
        override fun resumeWith(result: Result<T>) {
            this.result = result
        }
    }

    /** An interceptor that refuses, as a broken dispatcher would. */
    private object FailingInterceptor : AbstractCoroutineContextElement(ContinuationInterceptor), ContinuationInterceptor {
        /**
         * It throws whenever a continuation with this context is intercepted, so starting fails.
         */
        override fun <T> interceptContinuation(continuation: Continuation<T>): Continuation<T> = throw IllegalStateException("no dispatch")
    }

    @Test
    fun runSuspendBlockDeliversResultFailureAndLaterResume() {
        val done = Recorder<Int>()
        // The block runs with the receiver "abcd" and completes with its length, 4.
        CoroutineInvoker.runSuspendBlock<String, Int>({ length }, "abcd", done)
        assertEquals(4, done.result!!.getOrThrow())

        val failed = Recorder<Int>()
        // A throw inside the block reaches the completion as a failure and is not thrown to the
        // caller.
        CoroutineInvoker.runSuspendBlock<String, Int>({ throw IllegalArgumentException(this) }, "bad", failed)
        assertEquals("bad", failed.result!!.exceptionOrNull()!!.message)

        var resume: Continuation<Int>? = null
        val later = Recorder<Int>()
        // The block suspends without a value and saves its continuation so the test can resume it.
        CoroutineInvoker.runSuspendBlock<Unit, Int>({ suspendCoroutineUninterceptedOrReturn { resume = it; COROUTINE_SUSPENDED } }, Unit, later)
        // While it is still suspended, nothing has reached the completion.
        assertEquals(null, later.result)
        // A later resume delivers 7 straight to the completion.
        resume!!.resumeWith(Result.success(7))
        assertEquals(7, later.result!!.getOrThrow())
    }

    @Test
    fun invokeUninterceptedOrReturnReturnsValueOrThrowsCause() {
        val scope = ScopeCoroutine(EmptyCoroutineContext, Recorder<Int>())
        // A value returned without suspending comes back directly, here the length of "abc", 3.
        assertEquals(3, CoroutineInvoker.invokeUninterceptedOrReturn<Int, String>(scope, "abc") { length })

        val failing = ScopeCoroutine(EmptyCoroutineContext, Recorder<Int>())
        // The failure is thrown to the caller, whereas runSuspendBlock hands it to the completion.
        val thrown = assertThrows(IllegalStateException::class.java) {
            CoroutineInvoker.invokeUninterceptedOrReturn<Int, String>(failing, "x") { error("boom $this") }
        }
        assertEquals("boom x", thrown.message)
    }

    @Test
    fun startCancellableRunsTheBlockOrHandsFailureToFatalCompletion() {
        val done = Recorder<Int>()
        // The block resumes done itself, and the outer Recorder only serves as its completion.
        CoroutineStarter.startCancellable(suspend { done.resumeWith(Result.success(1)) }.createCoroutineUnintercepted(Recorder()), Recorder<Unit>())
        assertEquals(1, done.result!!.getOrThrow())

        val fatal = Recorder<Unit>()
        // This coroutine's context holds FailingInterceptor, so intercepting it throws.
        val refused = suspend { }.createCoroutineUnintercepted(Recorder(FailingInterceptor))
        val thrown = assertThrows(IllegalStateException::class.java) { CoroutineStarter.startCancellable(refused, fatal) }
        // The same exception object is both thrown and handed to the fatal completion.
        assertSame(thrown, fatal.result!!.exceptionOrNull())
    }

    @Test
    fun startUndispatchedDeliversResultOrFailureAndRethrowsStartFailure() {
        val done = Recorder<String>()
        // It runs at once on the calling thread, so the result is set when the call returns.
        CoroutineStarter.startUndispatched<Int, String>({ "n=$this" }, 5, done)
        assertEquals("n=5", done.result!!.getOrThrow())

        val failed = Recorder<String>()
        // A failure inside the block reaches the completion rather than being thrown.
        CoroutineStarter.startUndispatched<Int, String>({ throw ArithmeticException("$this") }, 6, failed)
        assertTrue(failed.result!!.exceptionOrNull() is ArithmeticException)

        // The completion's context holds FailingInterceptor, so starting throws and the completion
        // gets the same exception.
        val refused = Recorder<String>(FailingInterceptor)
        val thrown = assertThrows(IllegalStateException::class.java) {
            CoroutineStarter.startUndispatched<Int, String>({ "never" }, 7, refused)
        }
        assertSame(thrown, refused.result!!.exceptionOrNull())
    }
}
