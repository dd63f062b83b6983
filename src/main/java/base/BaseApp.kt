package base

import android.app.Application
import android.content.Context
import app.dispatch.utils.PreferencesUtil
import com.tencent.mmkv.MMKV

class BaseApp : Application() {

    override fun onCreate() {
        super.onCreate()
        context = this
        MMKV.initialize(this)
        PreferencesUtil.init(this)
    }

    companion object {
        private lateinit var context: Context

        @JvmStatic
        fun getContext(): Context = context
    }
}
