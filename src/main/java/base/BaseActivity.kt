package base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import utils.ActivityStackManager

open class BaseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityStackManager.add(this)
    }

    override fun onDestroy() {
        ActivityStackManager.remove(this)
        super.onDestroy()
    }
}
