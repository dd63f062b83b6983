/*
 * Stand-in for the maker's permission library (com.belralor.requestpermission, not to be had here):
 * the screen that asks the system for each group in turn, shows the group being asked, hands the
 * answers to the caller's callback and finishes.
 */
package com.belralor.requestpermission

import android.content.pm.PackageManager
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import permission.PermissionGroup

open class GlobalRequestPermissionActivity : AppCompatActivity() {
    private var request: Pair<MutableList<PermissionGroup>, (PermissionResult) -> Unit>? = null
    private var index = 0
    private val granted = mutableMapOf<String, Boolean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val found = requests.remove(intent.getIntExtra(EXTRA_REQUEST, -1))
        if (found == null) {
            finish()
            return
        }
        request = found
        initPermissionView(found.first)
        requestNextGroup()
    }

    open fun initPermissionView(permissionGroupList: MutableList<PermissionGroup>) {
    }

    open fun onPermissionGroupRequest(permissionGroup: PermissionGroup) {
    }

    private fun requestNextGroup() {
        val (groups, callback) = request ?: return
        if (index >= groups.size) {
            finish()
            callback(PermissionResult(granted))
            return
        }
        val group = groups[index]
        onPermissionGroupRequest(group)
        ActivityCompat.requestPermissions(this, group.permissions.toTypedArray(), REQUEST_CODE)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode != REQUEST_CODE) return
        permissions.forEachIndexed { i, permission ->
            granted[permission] = grantResults.getOrNull(i) == PackageManager.PERMISSION_GRANTED
        }
        index++
        requestNextGroup()
    }

    companion object {
        const val EXTRA_REQUEST = "request_permission_id"
        private const val REQUEST_CODE = 0x5E1
        private val requests = mutableMapOf<Int, Pair<MutableList<PermissionGroup>, (PermissionResult) -> Unit>>()
        private var nextId = 0

        fun register(groups: MutableList<PermissionGroup>, callback: (PermissionResult) -> Unit): Int {
            requests[++nextId] = groups to callback
            return nextId
        }
    }
}
