package utils

import android.app.Activity
import android.content.Intent

object AppRestarter {
    /** Starts the launcher activity in a fresh task. */
    fun restart(activity: Activity) {
        // If the package has no launch intent, nothing is started.
        val intent = activity.packageManager.getLaunchIntentForPackage(activity.packageName) ?: return
        // CLEAR_TASK works only with NEW_TASK, and together they end the old task's activities.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        activity.startActivity(intent)
    }
}
