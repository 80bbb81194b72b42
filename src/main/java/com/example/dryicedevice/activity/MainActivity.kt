/*
 * Main screen, kept open only for a logged-in user, that loads the device data for the saved
 * account. setViewFirst checks IS_LOGIN_KEY and sends the user to LoginActivity when it is false.
 * InitData reads the saved account, then in a coroutine queries DataRequest for that account's
 * devices and stores the result in GlobalConfig. If no data comes back, it returns to login.
 * startLoginActivity clears IS_LOGIN_KEY, so every redirect also logs the user out.
 */
package com.example.dryicedevice.activity

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import com.example.dryicedevice.Constant
import com.example.dryicedevice.GlobalConfig
import com.example.dryicedevice.R
import com.example.dryicedevice.base.BaseActivity
import com.example.dryicedevice.net.DataRequest
import com.example.dryicedevice.utils.PreUtils
import com.example.dryicedevice.utils.ScreenUtil
import com.tencent.bugly.crashreport.CrashReport
import com.zalvorix.logutils.Logger
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

class MainActivity : BaseActivity() {
    /**
     * An empty value only logs an error, while a non-empty one also becomes the Bugly crash-report
     * user id. The value is stored in both cases.
     */
    private var loginAccount: String? = null
        set(value) {
            if (TextUtils.isEmpty(value)) {
                logger.e("set login account is null,please check code")
            } else {
                CrashReport.setUserId(value)
            }
            field = value
        }
    private val logger = Logger(javaClass.simpleName)

    override fun onCreate(savedInstanceState: Bundle?) {
        // A null saved state is replaced with an empty Bundle before it reaches the superclass.
        super.onCreate(savedInstanceState ?: Bundle())
        setContentView(R.layout.activity_main)
    }

    /**
     * Returns true after redirecting to login and false when the user is already logged in.
     */
    override fun setViewFirst(): Boolean {
        ScreenUtil.setScreenOrientation(this, Configuration.ORIENTATION_LANDSCAPE)
        val isLogin = PreUtils.get(this, Constant.IS_LOGIN_KEY, false)
        logger.i("is login:${isLogin}")
        if (!isLogin) {
            startLoginActivity()
            return true
        }
        return false
    }

    override fun InitData() {
        loginAccount = PreUtils.get(this, Constant.LOGIN_ACCOUNT_KEY, "")
        logger.v("current login account:${loginAccount}")
        GlobalScope.launch {
            if (null == loginAccount) {
                logger.e("current login account is null,need login")
                startLoginActivity()
                return@launch
            }

            // If the query returns null, the account has no usable device info, and the user is
            // sent back to login.
            val queryDeviceData = DataRequest.instance.queryAccountDevice(loginAccount!!)
            if (null == queryDeviceData) {
                logger.e("current account can not get device info")
                startLoginActivity()
                return@launch
            }

            // 设置当前账号下的设备数据
            GlobalConfig.instance.deviceData = queryDeviceData

        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        logger.d("user click btn ,keyCode:${keyCode}")
        // A camera key press is posted to EventBus as the raw KeyEvent for subscribers. It returns
        // true so the key is not passed on, while every other key goes to the default handling.
        if(keyCode == KeyEvent.KEYCODE_CAMERA){
            logger.i("user click camera capture btn")
            // 通过 EventBus 投递按键事件
            EventBus.getDefault().post(event)
            return true
        }else{
            logger.d("user click btn:${keyCode}")
        }

        return super.onKeyDown(keyCode, event)
    }

    private fun startLoginActivity() {
        logger.d("start to login activity")
        // The flag is reset before LoginActivity starts, so later launches are also redirected
        // until a new login sets it again.
        PreUtils.put(this, Constant.IS_LOGIN_KEY, false)
        startActivity(Intent(this, LoginActivity::class.java))
        finish()
    }
}
