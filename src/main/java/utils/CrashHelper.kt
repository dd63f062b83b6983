package utils

import com.tencent.bugly.crashreport.CrashReport

object CrashHelper {
    fun setUserId(userId: String) {
        // Later crash reports carry this user id.
        CrashReport.setUserId(userId)
    }
}
