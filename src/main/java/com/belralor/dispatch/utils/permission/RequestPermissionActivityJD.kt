/*
 * Shows a permission-request screen whose explanation card follows the permission group being
 * requested. initPermissionView inflates the layout, binds the views and pads for the status bar,
 * then clears the texts. Each onPermissionGroupRequest then fills the title and description from
 * that group's extras. The card is hidden whenever both texts are empty.
 */
package com.belralor.dispatch.utils.permission

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout

import com.belralor.dispatch.R
import com.belralor.requestpermission.GlobalRequestPermissionActivity

import permission.PermissionGroup

import tools.StatusBarUtils

class RequestPermissionActivityJD : GlobalRequestPermissionActivity() {

	private lateinit var llContent: LinearLayout
	private lateinit var contentContainer: ConstraintLayout
	private lateinit var cardTrace: CardView
	private lateinit var tvPermission: TextView
	private lateinit var tvPermissionDesc: TextView

	override fun initPermissionView(permissionGroupList: MutableList<PermissionGroup>) {
		// The lateinit views are assigned only here, so onPermissionGroupRequest must run after
		// this or reading tvPermission throws UninitializedPropertyAccessException.
		super.initPermissionView(permissionGroupList)
		setContentView(R.layout.lib_base_activity_request_permission_jd)
		llContent = findViewById(R.id.llContent)
		contentContainer = findViewById(R.id.clContent)
		cardTrace = findViewById(R.id.card_trace)
		tvPermission = findViewById(R.id.tvPermission)
		tvPermissionDesc = findViewById(R.id.tvPermissionDesc)

		// 设置状态栏高度
		llContent.setPadding(0, StatusBarUtils.getStatusBarHeight(this), 0, 0)
		// Called with no arguments, so both texts are null and the card starts hidden until a
		// group supplies text.
		updatePermissionText()
	}

	override fun onPermissionGroupRequest(permissionGroup: PermissionGroup) {
		val bundle = permissionGroup.extras
		// If extras is null, both values are null and the card is hidden.
		updatePermissionText(bundle?.getString("permission_title"), bundle?.getString("permission_desc"))
	}

	private fun updatePermissionText(
		title: String? = null,
		desc: String? = null
	) {
		tvPermission.text = title
		tvPermissionDesc.text = desc
		traceCardVisibility(title, desc)
	}

	private fun traceCardVisibility(title: String?, desc: String?) {
		// The card is shown if either text is non-empty; for example, title "Camera" with desc
		// null gives VISIBLE.
		cardTrace.visibility = if (title.isNullOrEmpty() && desc.isNullOrEmpty()) {
			View.GONE
		} else {
			View.VISIBLE
		}
	}
}
