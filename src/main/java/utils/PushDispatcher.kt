package utils

import android.app.Activity
import android.content.Intent
import com.belralor.dispatch.R
import com.belralor.dispatch.web.DWebViewActivity
import com.belralor.dispatch.web.entity.PushMessage

object PushDispatcher {
    /**
     * Opens the main page (one instance, see the manifest) with its URL, and the message when
     * there is one.
     */
    fun dispatch(activity: Activity, pushMessage: PushMessage?) {
        // The page reads "url" and "push_message", and the tests use these same keys.
        val intent = Intent(activity, DWebViewActivity::class.java)
            .putExtra("url", activity.getString(R.string.main_page_url))
        // With no message, the extra is left out rather than put as null.
        if (pushMessage != null) {
            intent.putExtra("push_message", pushMessage)
        }
        activity.startActivity(intent)
    }
}
