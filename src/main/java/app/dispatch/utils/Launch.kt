/*
 * Starts a coroutine in the owner's lifecycle scope, named after the owner's class. Any Exception
 * from block is logged and rethrown, so the handler prints it and passes it to onError.
 */
package app.dispatch.utils

import android.util.Log
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.launch

fun LifecycleOwner.launch(
    onError: ((Throwable) -> Unit)? = null,
    block: suspend () -> Unit
) {
    // The lifecycle scope cancels this coroutine when the owner is destroyed.
    lifecycleScope.launch(
        CoroutineExceptionHandler { _, error ->
            error.printStackTrace()
            onError?.invoke(error)
        } + CoroutineName(this::class.java.simpleName)
    ) {
        try {
            block()
        } catch (e: Exception) {
            // Rethrown exceptions reach onError once, through the handler; cancellation doesn't.
            Log.e("coroutine_launch", "${e.message}")
            throw e
        }
    }
}
