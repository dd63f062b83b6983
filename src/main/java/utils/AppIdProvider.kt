package utils

import base.BaseApp

object AppIdProvider {
    /**
     * The app id is the package name of BaseApp's context.
     */
    fun getAppId(): String = BaseApp.getContext().packageName
}
