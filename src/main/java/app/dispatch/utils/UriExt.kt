/*
 * Copies the content behind a Uri into a timestamped cache file, then compresses it with Luban or
 * keeps it. Files under 10 KB yield null. newFile wraps a lifecycle coroutine doing the IO work in
 * a suspend call, and asyncNewFile runs newFile and passes its result to callbacks.
 */
package app.dispatch.utils

import android.net.Uri
import android.os.Environment
import android.util.Log
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import top.zibin.luban.Luban
import java.io.File
import java.io.FileOutputStream
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

fun Uri.asyncNewFile(
    activity: FragmentActivity,
    onError: ((Throwable) -> Unit)?,
    onSuccess: ((uri: Uri, File) -> Unit)?,
) {
    activity.lifecycleScope.launch(
        CoroutineExceptionHandler { _, error ->
            error.printStackTrace()
            onError?.invoke(error)
        }
    ) {
        // A null result, meaning a file under 10 KB, calls neither callback.
        val file = newFile(activity)
        if (null != file) {
            onSuccess?.invoke(this@asyncNewFile, file)
        }
    }
}

/**
 * Integer division truncates, so a 10,239-byte file counts as 9 KB and fails the default check.
 */
fun File.isAtLeastKb(kb: Int = 10) = length() / 1024 >= kb

suspend fun Uri.newFile(
    activity: FragmentActivity,
    compress: Boolean = true,
) = suspendCancellableCoroutine<File?> { continuation ->
    activity.launch {
        withContext(Dispatchers.IO) {
            try {
                val file = createCacheFile(activity)
                // If the resolver or stream is null, nothing is written and the file never exists.
                // Its length is then 0, so the result is null.
                activity.contentResolver?.openInputStream(this@newFile)?.use { input ->
                    FileOutputStream(file).use { output ->
                        input.copyTo(output, 8 * 1024)
                    }
                }
                if (file.isAtLeastKb())
                {
                    // compress defaults to true, so Luban runs unless the caller passes false.
                    // Even with false, a 4 MB copy exceeds 3.5 MB and is still compressed.
                    val imageFile = if(file.length() / 1024F / 1024F > 3.5 || compress)
                    {
                        Log.d("newFile","图片已压缩：${file.length() / 1024F / 1024F}M")

                        // get() returns one output per loaded file, so index 0 is the single
                        // result.
                        Luban.with(activity).setRenameListener(FileNameGenerator)
                        .load(file).get()[0]
                    } else{
                        Log.d("newFile","图片未被压缩:${file.length() / 1024F / 1024F}M")
                        val cachedFile = createCacheFile(activity)
                        file.renameTo(cachedFile)
                        cachedFile
                    }
                    continuation.resume(imageFile)
                }
                else {
                    continuation.resume(null)
                }

            } catch (e: Exception) {
                // Copy or compression failures are thrown to the suspended caller. In asyncNewFile
                // they reach onError.
                continuation.resumeWithException(e)
            }
        }
    }
}

fun createCacheFile(activity: FragmentActivity): File {
    val outFile = if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
        File(activity.externalCacheDir, "${System.currentTimeMillis()}.jpg")
    } else {
        File(activity.cacheDir, "${System.currentTimeMillis()}.jpg")
    }
    return outFile
}
