/*
 * Stand-in for the maker's permission library (com.belralor.requestpermission, not to be had here):
 * collects the groups to ask for and starts the screen that asks for them.
 */
package com.belralor.requestpermission

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import permission.PermissionGroup

class RequestPermissionBuilder(private val activity: FragmentActivity) {
    private val groups = mutableListOf<PermissionGroup>()

    fun withPermissions(permissions: List<String>, extras: Bundle?): RequestPermissionBuilder {
        groups.add(PermissionGroup(permissions, extras))
        return this
    }

    fun onResult(activityClass: Class<out GlobalRequestPermissionActivity>, callback: (PermissionResult) -> Unit) {
        val id = GlobalRequestPermissionActivity.register(groups, callback)
        activity.startActivity(Intent(activity, activityClass).putExtra(GlobalRequestPermissionActivity.EXTRA_REQUEST, id))
    }
}
