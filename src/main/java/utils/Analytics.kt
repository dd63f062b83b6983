package utils

import android.util.Log
import org.json.JSONObject

/**
 * Stands in for the analytics service, which no SDK here provides: each event is logged with the
 * user it belongs to.
 */
object Analytics {
    private const val TAG = "Analytics"
    private var userId = ""
    private var userName = ""

    fun setUserId(id: String) {
        userId = id
    }

    fun setUserName(name: String) {
        userName = name
    }

    fun trackEvent(event: Map<String, String>) = log("event", JSONObject(event))

    fun trackPage(page: JSONObject) = log("page", page)

    fun trackButton(button: JSONObject) = log("button", button)

    private fun log(kind: String, data: JSONObject) {
        Log.i(TAG, "$kind user=$userId name=$userName $data")
    }
}
