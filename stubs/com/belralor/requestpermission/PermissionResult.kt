/*
 * Stand-in for the maker's permission library (com.belralor.requestpermission, not to be had here):
 * the system's answer for each permission asked.
 */
package com.belralor.requestpermission

class PermissionResult(private val granted: Map<String, Boolean>) {
    fun allGranted(permissions: Array<String>): Boolean = permissions.all { granted[it] == true }
}
