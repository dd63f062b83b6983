package app.dispatch.utils

import q8.h_2

object FileNameGenerator : h_2 {
    /**
     * Ignores the path; names only differ by current millisecond.
     */
    override fun a(filePath: String): String {
        return "${System.currentTimeMillis()}.jpeg"
    }
}
