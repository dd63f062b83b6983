/*
 * Stand-in for the maker's permission library (com.belralor.requestpermission, not to be had here):
 * one group of permissions asked together, with the extras its screen shows.
 */
package permission

import android.os.Bundle

class PermissionGroup(val permissions: List<String>, val extras: Bundle?)
