package utils

object StorageSync {
    /** The page's stored user name goes to the crash reporter too. */
    fun sync(value: String) {
        // The stored value also becomes the crash reporter's user id.
        CrashHelper.setUserId(value)
    }
}
