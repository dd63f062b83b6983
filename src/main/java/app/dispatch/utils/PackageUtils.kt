package app.dispatch.utils

import android.content.Context

object PackageUtils {
    fun getPackageName(context: Context): String = context.packageName
}
