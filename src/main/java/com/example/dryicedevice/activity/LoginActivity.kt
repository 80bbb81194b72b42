/*
 * Collects an account and password, remembers them in PreUtils, and starts a login through
 * DataRequest. The result is not returned by the call; it arrives later as a LoginData event on
 * EventBus. The activity registers with EventBus in onCreate and unregisters in onDestroy, so
 * receiveLoginData only runs while this screen exists. On success it sets IS_LOGIN_KEY and opens
 * MainActivity; on failure it shows a toast and stays open.
 */
package com.example.dryicedevice.activity

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.example.dryicedevice.App
import com.example.dryicedevice.Constant
import com.example.dryicedevice.R
import com.example.dryicedevice.base.BaseActivity
import com.example.dryicedevice.jsondata.LoginData
import com.example.dryicedevice.net.DataRequest
import com.example.dryicedevice.net.HttpModel
import com.example.dryicedevice.utils.ACache
import com.example.dryicedevice.utils.PreUtils
import com.example.dryicedevice.utils.ScreenUtil
import com.example.dryicedevice.utils.Toast
import com.example.dryicedevice.view.WaitDialog
import com.zalvorix.logutils.LogUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LoginActivity : BaseActivity() {
    private val TAG = "LoginActivity"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        EventBus.getDefault().register(this)
        ScreenUtil.setScreenOrientation(this, Configuration.ORIENTATION_LANDSCAPE)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun InitView() {
        findViewById<Button>(R.id.activity_login_btn).setOnClickListener {
            login();
        }

        // The account field always starts with the last saved account. The password field is
        // filled only when the remember flag is set.
        findViewById<EditText>(R.id.activity_login_account_edit)?.let {
            it.setText(
                PreUtils.get(
                    this,
                    Constant.LOGIN_ACCOUNT_KEY,
                    ""
                )
            )
        }
        if (PreUtils.get(this, Constant.IS_REMEMBER_PASSWORD_KEY, false)) {
            findViewById<EditText>(R.id.activity_login_password_edit)?.let {
                it.setText(
                    PreUtils.get(
                        this,
                        Constant.LOGIN_PASSWORD_KEY,
                        ""
                    )
                )
            }
        }


        findViewById<CheckBox>(R.id.activity_login_remember_password_box)?.let {
            it.isChecked = PreUtils.get(this, Constant.IS_REMEMBER_PASSWORD_KEY, false)
        }

        findViewById<TextView>(R.id.openWifiSettingBtn).setOnClickListener {
            LogUtil.d(TAG, "open wifi setting")
            startActivity(
                Intent(
                    Settings.ACTION_WIFI_SETTINGS
                )
            )
        }
    }


    private fun login() {
        val account = findViewById<EditText>(R.id.activity_login_account_edit)?.text.toString()
        val password = findViewById<EditText>(R.id.activity_login_password_edit)?.text.toString()
        LogUtil.v(TAG, "user click login btn,account:${account}")
        // If either field is empty, nothing is stored and no request is sent.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            Toast.show(resources.getString(R.string.enter_account_tip))
            return
        }

        PreUtils.put(this, Constant.LOGIN_ACCOUNT_KEY, account)
        // The remember flag must be written first, because the next step reads it back to decide
        // what to store as the password.
        PreUtils.put(
            this,
            Constant.IS_REMEMBER_PASSWORD_KEY,
            findViewById<CheckBox>(R.id.activity_login_remember_password_box)?.isChecked ?: false
        )
        // When remember is off, an empty string overwrites any password saved earlier, so
        // unticking the box clears the stored password on the next login.
        PreUtils.put(
            this,
            Constant.LOGIN_PASSWORD_KEY,
            if (PreUtils.get(this, Constant.IS_REMEMBER_PASSWORD_KEY, false)) {
                password
            } else {
                ""
            }
        )


        // The ACache for HttpModel's cookie directory is cleared before every login request. The
        // outcome comes back through receiveLoginData and not from this call.
        WaitDialog.runAndShow(this, {
            // 清理缓存
            ACache.get(App.context, HttpModel.getCookieDirName()).clear()
            DataRequest.instance.login(
                account,
                password,
                PreUtils.get(this, Constant.IS_REMEMBER_PASSWORD_KEY, false),
            )
        })
    }

    /**
     * MAIN thread mode runs the handler on the UI thread, so the toast and startActivity are safe
     * however DataRequest posts the event. Login counts as successful only when isSuccess is true
     * and code is exactly 200.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun receiveLoginData(data: LoginData) {
        LogUtil.v(TAG, "receive login data:${LogUtil.objToString(data)}")
        if (!data.isSuccess || data.code != 200) {
            Toast.show(resources.getString(R.string.login_faild))
            return
        }

        // MainActivity.setViewFirst reads IS_LOGIN_KEY to decide whether to stay open, so it is
        // set before MainActivity is started.
        PreUtils.put(this, Constant.IS_LOGIN_KEY, true)
        startActivity(
            Intent(
                this,
                MainActivity::class.java
            ).putExtra(Constant.IS_LOGIN_KEY, true)
        )
        finish()
    }
}
