/*
 * Wraps one multi-process MMKV instance with a fixed ID, shared by every caller. put picks the
 * encode overload matching the value's runtime type, and the getters decode booleans and strings
 * from the same store.
 */
package app.dispatch.utils

import android.util.Log
import com.tencent.mmkv.MMKV

/**
 * MMKV 键值对存储工具类，用于在应用中存储和读取不同类型的数据，
 * 基于同一个 MMKV 实例来进行操作。
 *
 */
object MmkvStore {
    private val mmkv = MMKV.mmkvWithID("belralor", MMKV.MULTI_PROCESS_MODE)

    // 清空所有键值对

    fun clearAll(){
        // Logs the key list before and after clearing, so the log shows the effect of the clear.
        Log.d("clearMMKV","allkeys1:${mmkv.allKeys()?.joinToString(",")}")
        mmkv.clearAll()
        Log.d("clearMMKV","allkeys2:${mmkv.allKeys()?.joinToString(",")}")
    }


    // 存储键值对数据
    fun put(key: String, value: Any) {
        // Values of any other type, such as Double or a collection, fall through and are not
        // stored.
        when (value) {
            is String -> mmkv.encode(key, value)
            is Int -> mmkv.encode(key, value)
            is Boolean -> mmkv.encode(key, value)
            is Float -> mmkv.encode(key, value)
            is Long -> mmkv.encode(key, value)
        }
    }

    fun getMmkv(): MMKV = mmkv

    fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        return mmkv.decodeBool(key, defaultValue)
    }

    fun getString(key: String): String? {
        return mmkv.decodeString(key)
    }
}
