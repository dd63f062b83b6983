package utils

import android.app.Activity

/**
 * The app's open activities, oldest first.
 */
object ActivityStackManager {
    private val activityStack = mutableListOf<Activity>()

    fun add(activity: Activity) {
        activityStack.add(activity)
    }

    fun remove(activity: Activity) {
        activityStack.remove(activity)
    }

    fun getActivityStack(): List<Activity> = activityStack.toList()

    fun finishAllActivities() {
        getActivityStack().forEach { if (!it.isFinishing) it.finish() }
        activityStack.clear()
    }
}
