/*
 * Wraps one private SharedPreferences file held in the companion. init must run first, because
 * defaultSp is lateinit and instance is notNull, and reading either before init throws. Every
 * instance reads and writes that same file, whatever context it was built with.
 */
package app.dispatch.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import kotlin.properties.Delegates

/**
 * SharedPreferences wrapper
 */
@SuppressLint("StaticFieldLeak")
class PreferencesUtil(context: Context) {
    companion object {
        private val spName = "default_sp"
        private lateinit var defaultSp: SharedPreferences

        private var appContext: Context? = null
        var instance: PreferencesUtil by Delegates.notNull()

        fun init(context: Context) {
            appContext = context
            defaultSp = context.getSharedPreferences(spName, Context.MODE_PRIVATE)
            // Builds the shared instance only after defaultSp is set, so its methods can use the
            // file at once.
            instance = PreferencesUtil(context)
        }

    }

    fun putBoolean(key: String, bool: Boolean): Boolean {
        // commit writes synchronously and returns whether the write succeeded.
        return defaultSp.edit().putBoolean(key, bool).commit()
    }

    fun getBoolean(key: String, defValue: Boolean): Boolean {
        return defaultSp.getBoolean(key, defValue)
    }
}
