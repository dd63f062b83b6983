/*
 * Checks whether this app may post notifications and opens the matching system settings screen.
 * Below Android O, the check reads the app-op for posting notifications by reflection on
 * AppOpsManager. From O on, it calls the notification service's per-package query by reflection on
 * NotificationManager. When reflection fails, the app-op path returns false and the service path
 * returns true.
 */
package app.permission

import android.app.AppOpsManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.os.Build
import android.provider.Settings
import java.lang.reflect.Method
import app.dispatch.utils.PackageUtils

object NotificationHelper {

    fun hasNotificationPermission(context: Context): Boolean {
        // Chooses the reflection path by SDK level; both paths pass this app's package name and
        // uid.
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            checkAppOpsPermission(context)
        } else {
            checkNotificationManagerEnabled(context)
        }
    }

    fun checkAppOpsPermission(context: Context): Boolean {
        val appOps = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        val appInfo = context.applicationInfo
        val pkg = context.applicationContext.packageName
        val uid = appInfo.uid

        // checkOpNoThrow and OP_POST_NOTIFICATION are looked up by name, so a missing method or
        // field throws and falls through to false.
        try {
            val appOpsManagerCls = Class.forName(AppOpsManager::class.java.name)
            val checkOpNoThrowMethod = appOpsManagerCls.getMethod(
                "checkOpNoThrow",
                Integer.TYPE,
                Integer.TYPE,
                String::class.java
            )
            val opPostNotificationValue = appOpsManagerCls.getDeclaredField("OP_POST_NOTIFICATION")
            // The field's value is the op code passed as the first argument to checkOpNoThrow,
            // followed by the uid and the package.
            val value = opPostNotificationValue.get(Integer.TYPE) as Int
            // Any mode other than MODE_ALLOWED counts as not permitted.
            return (checkOpNoThrowMethod.invoke(appOps, value, uid, pkg) as Int) == AppOpsManager.MODE_ALLOWED
        } catch (e: Exception) {
            // ignore
        }
        return false
    }

    fun checkNotificationManagerEnabled(context: Context): Boolean {
        val appInfo: ApplicationInfo = context.applicationInfo
        val pkg = context.applicationContext.packageName
        val uid = appInfo.uid
        try {
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager


            // getService is looked up on the manager's runtime class and made accessible before it
            // is invoked; the service object it returns is then queried by reflection as well.
            val method: Method = notificationManager.javaClass.getDeclaredMethod("getService")
            method.isAccessible = true

            val service = method.invoke(notificationManager)

            // The lookup matches a method declared on the service's own class that takes a String
            // and then a primitive int.
            val areEnabledMethod: Method = service.javaClass.getDeclaredMethod(
                "areNotificationsEnabledForPackage",
                String::class.java,
                Int::class.java
            )
            areEnabledMethod.isAccessible = true

            return areEnabledMethod.invoke(service, pkg, uid) as Boolean
        } catch (e: java.lang.Exception) {
            //ignore
        }
        // Reached only when reflection throws, so an unknown state counts as enabled.
        return true
    }


    fun openNotificationSettings(context: Context) {
        // From O on, this opens the app's notification settings page; below O, it opens the
        // general app details page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val intent = Intent()
            intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
            // Settings' hidden EXTRA_APP_UID; the channel id extra takes a channel's name.
            intent.putExtra("app_uid", context.applicationInfo.uid)
            context.startActivity(intent)
        } else {
            val intent = Intent()
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            // Here the package name comes from PackageUtils rather than context.packageName, and
            // only this branch sets the new-task flag.
            intent.data = Uri.fromParts("package", PackageUtils.getPackageName(context), null)
            context.startActivity(intent)
        }
    }


}
