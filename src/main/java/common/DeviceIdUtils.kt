package common

import android.content.Context
import java.util.UUID

object DeviceIdUtils {
    /** An id made on first use and kept for the install. */
    fun uuid(context: Context): String {
        val sp = context.getSharedPreferences("device_id", Context.MODE_PRIVATE)
        return sp.getString("uuid", null)
            ?: UUID.randomUUID().toString().also { sp.edit().putString("uuid", it).apply() }
    }
}
