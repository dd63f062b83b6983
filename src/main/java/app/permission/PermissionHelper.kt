/*
 * Requests camera or storage permissions on a FragmentActivity and, when they are refused, shows a
 * dialog that can open the app's system settings page. Each request first checks whether the
 * permissions are already held, then reads an in-memory denied flag, and only then launches the
 * request through RequestPermissionBuilder with a title and description bundle. The flags live in
 * this object for the process lifetime: once set, later calls skip the request and go straight to
 * the dialog until a check finds the permissions granted.
 */
package app.permission

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import androidx.core.app.ActivityCompat
import androidx.fragment.app.FragmentActivity
import app.access.PermissionGroups
import app.dialog.DialogHelper
import app.dispatch.utils.MmkvStore
import com.belralor.dispatch.utils.permission.RequestPermissionActivityJD
import com.belralor.requestpermission.PermissionResult
import com.belralor.requestpermission.RequestPermissionBuilder

/**
 * 封装权限自测、申请
 */
object PermissionHelper {
    /**相机权限是否被禁止*/
    var cameraDenied = false
    /**内置存储读写是否被禁止*/
    var storageDenied = false

    /**
     * 是否有权限不再显示申请说明（拒绝且不再询问）
     */
    fun hasMissingPermissions(activity: FragmentActivity, permissions: Array<String>): Boolean {
        // Returns true as soon as any permission reports no rationale to show; an empty array
        // returns false. It is consulted only after a refusal, where a missing rationale is read
        // as "do not ask again".
        for (permission in permissions) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true
            }
        }
        return false
    }

    fun requestCameraPermission(activity: FragmentActivity,onDenied: (() -> Unit)?,onGranted: () -> Unit){
        // Written on every call, before the grant check, so it is set even when no request
        // follows.
        MmkvStore.put("camera",true)
        val bundle = Bundle()
        bundle.putString("permission_title","直通宝运配端需要申请相机权限")
        bundle.putString("permission_desc",
            "直通宝运配端需要访问您的相机权限，以便您可以在实地拍照取证，作为审批的证明材料。该权限仅用于在应用内拍照，用于审批流程，不会将照片上传或共享给任何第三方。")
        val permissions = PermissionGroups.CAMERA
        val hasPermissions = PermissionGroups.hasPermissions(activity, permissions)
        // Already granted: the flag is cleared and onGranted runs right away, with no
        // request.
        if(hasPermissions) {
            Log.i("PermissionHelper","相机权限已获取")
            cameraDenied = false
            onGranted()
            return
        }

        // Within this object the flag is set only when an earlier request ended in denial with no
        // rationale; in that case the system prompt is not shown again.
        if(cameraDenied) {
            Log.i("PermissionHelper","拒绝且不再询问1111")
            showPermissionDialog(activity = activity,message = "没有相机或存储权限，无法继续使用应用。请到系统设置中允许应用获取相机和存储权限。",onDismissed = onDenied)
            return
        }

        RequestPermissionBuilder(activity).withPermissions(
            permissions.toList(),
            bundle
        )
            .onResult(RequestPermissionActivityJD::class.java) { result: PermissionResult ->
                if (result.allGranted(permissions)) {
                    // allGranted is checked against the whole CAMERA group, so one refused
                    // permission counts as a refusal.
                    cameraDenied = false
                    onGranted()
                } else {
                    // Both branches show the same dialog; they differ only in whether the flag is
                    // set, which decides whether the next call asks the system again.
                    if (hasMissingPermissions(activity, permissions)) {
                        Log.i("PermissionHelper","拒绝且不再询问")
                        cameraDenied = true
                        showPermissionDialog(activity = activity,message = "没有相机或存储权限，无法继续使用应用。请到系统设置中允许应用获取相机和存储权限。",onDismissed = onDenied)
                    }else {
                        cameraDenied = false
                        Log.i("PermissionHelper","拒绝")
                        showPermissionDialog(activity = activity,message = "没有相机或存储权限，无法继续使用应用。请到系统设置中允许应用获取相机和存储权限。",onDismissed = onDenied)
                    }
                }
            }
    }

    fun requestStoragePermission(activity: FragmentActivity,onDenied: (() -> Unit)?,onGranted: () -> Unit){
        // The storage request follows the same flow as the camera one, with its own flag, store
        // key and messages.
        MmkvStore.put("storage",true)
        val bundle = Bundle()
        bundle.putString("permission_title","直通宝运配需要申请相册权限")
        bundle.putString("permission_desc",
            "直通宝运配需申请相册权限用于存储相片等服务")
        val permissions = PermissionGroups.STORAGE

        val hasPermissions = PermissionGroups.hasPermissions(activity, permissions)
        if(hasPermissions) {
            Log.i("PermissionHelper","图片存储权限已获取")
            storageDenied = false
            onGranted()
            return
        }

        if(storageDenied) {
            Log.i("PermissionHelper","拒绝且不再询问1111")
            showPermissionDialog(activity = activity,message = "没有存储权限，无法继续使用应用。请到系统设置中允许应用获取存储权限。",onDismissed=onDenied)
            return
        }

        RequestPermissionBuilder(activity).withPermissions(
            permissions.toList(),
            bundle
        )
            .onResult(RequestPermissionActivityJD::class.java) { result: PermissionResult ->
                if (result.allGranted(permissions)) {
                    storageDenied = false
                    onGranted()
                } else {
                    if (hasMissingPermissions(activity, permissions)) {
                        storageDenied = true
                        Log.i("PermissionHelper","拒绝且不再询问")
                        showPermissionDialog(activity = activity,message = "没有存储权限，无法继续使用应用。请到系统设置中允许应用获取存储权限。",onDismissed = onDenied)
                    }else {
                        storageDenied = false
                        Log.i("PermissionHelper","拒绝")
                        showPermissionDialog(activity = activity,message = "没有存储权限，无法继续使用应用。请到系统设置中允许应用获取存储权限。",onDismissed = onDenied)
                    }
                }
            }
    }

    /**
     * The trailing lambda opens the app's details settings page. onDismissed, when given, runs on
     * any dismissal of the returned dialog, not only on cancel.
     */
    private fun showPermissionDialog(activity: FragmentActivity,message: String,onDismissed: (() -> Unit)?){
        activity.run {
            DialogHelper.showConfirmDialog(
                this,
                true,
                "提示",
                message,
                "取消",
                "去设置",
                {
                    openAppSettings(this)
                }
            ).setOnDismissListener {
                onDismissed?.invoke()
            }
        }
    }

    /**
     * 跳转设置页面权限界面
     */
    private fun openAppSettings(activity: FragmentActivity) {
        val intent = Intent()
        // The new-task flag and a package URI built from this app's name select its details page
        // in system settings.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        intent.data = Uri.fromParts("package", activity.packageName, null)
        activity.startActivity(intent)
    }

}
