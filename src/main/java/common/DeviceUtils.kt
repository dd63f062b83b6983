package common

import android.os.Build

object DeviceUtils {
    fun model(): String = Build.MODEL

    fun osVersion(): String = Build.VERSION.RELEASE

    fun brand(): String = Build.BRAND
}
