package app.dialog

import android.app.Dialog
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity

object DialogHelper {
    fun showConfirmDialog(
        activity: FragmentActivity,
        cancelable: Boolean,
        title: String,
        message: String,
        negativeText: String,
        positiveText: String,
        onPositive: () -> Unit
    ): Dialog = AlertDialog.Builder(activity)
        .setCancelable(cancelable)
        .setTitle(title)
        .setMessage(message)
        .setNegativeButton(negativeText, null)
        .setPositiveButton(positiveText) { _, _ -> onPositive() }
        .show()
}
