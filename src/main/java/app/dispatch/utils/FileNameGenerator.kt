/*
 * Names each compressed image after the current epoch milliseconds, ignoring filePath.
 */
package app.dispatch.utils

import top.zibin.luban.OnRenameListener

object FileNameGenerator : OnRenameListener {
    override fun rename(filePath: String): String {
        return "${System.currentTimeMillis()}.jpeg"
    }
}
