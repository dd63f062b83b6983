package viewmodel

import android.content.Context
import android.widget.PopupWindow
import app.dispatch.utils.MmkvStore

/**
 * The privacy popup's answers: agreeing is remembered under key_agree_privacy.
 */
class PrivacyViewModel(
    private val context: Context,
    private val popupWindow: PopupWindow,
    private val onAgree: () -> Unit,
    private val onDisagree: () -> Unit
) {
    fun agree() {
        // The answer is saved before the popup closes or onAgree runs.
        MmkvStore.put("key_agree_privacy", true)
        popupWindow.dismiss()
        onAgree()
    }

    fun disagree() {
        // Disagreeing stores nothing under key_agree_privacy.
        popupWindow.dismiss()
        onDisagree()
    }
}
