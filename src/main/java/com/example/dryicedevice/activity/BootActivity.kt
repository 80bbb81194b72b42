/*
 * Shows the device id from DeviceUtil.getDeviceImei and lets the user activate the app by typing a
 * code. InitView fills the id label, copies the id to the clipboard when tapped, and sends the
 * typed code to checkBootCode. checkBootCode asks DeviceUtil.checkDeviceActivate for a result
 * code. Only a 0 result saves the code and replaces this screen with LoginActivity; any other
 * result shows a toast and leaves the user here to try again.
 */
package com.example.dryicedevice.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.example.dryicedevice.Constant
import com.example.dryicedevice.R
import com.example.dryicedevice.base.BaseActivity
import com.example.dryicedevice.utils.DeviceUtil
import com.example.dryicedevice.utils.PreUtils
import com.example.dryicedevice.utils.Toast
import com.zalvorix.logutils.LogUtil
import com.zalvorix.logutils.Logger

class BootActivity : BaseActivity() {
    private val logger = Logger(javaClass.simpleName)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_boot)
    }

    override fun InitView() {
        // The id is written into the boot_format_id string resource, and the same label is the
        // copy button.
        findViewById<TextView>(R.id.activity_device_id).text =
            getString(R.string.boot_format_id).format(DeviceUtil.getDeviceImei(this))
        findViewById<TextView>(R.id.activity_device_id).setOnClickListener {
            cpDeviceIdToClip()
            Toast.show(resources.getString(R.string.boot_copy_success))
        }
        findViewById<Button>(R.id.activity_check_boot).setOnClickListener {
            val bootText = findViewById<EditText>(R.id.activate_boot_input).text.toString()
            logger.d("user input boot code:${bootText}")
            checkBootCode(bootText)
        }
    }

    // 把deviceid 拷贝到剪切板
    private fun cpDeviceIdToClip() {
        // Any exception from the id lookup or the clipboard is caught and logged, never rethrown,
        // so the click handler always goes on to show its success toast.
        try {
            val imei = DeviceUtil.getDeviceImei(this)
            val cmb = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            cmb.setPrimaryClip(ClipData.newPlainText("DeviceId", imei))
        } catch (e: Exception) {
            logger.w("copy device id to clip faild,e:${LogUtil.objToString(e)}")
        }
    }

    // 激活码校验
    fun checkBootCode(bootCode: String) {
        val checkResult = DeviceUtil.checkDeviceActivate(this, bootCode)
        logger.i("check device activate result:${checkResult}")
        // Only 0 moves on. -2 and -3 each get their own message, and every other value, including
        // any positive one, falls to boot_code_1.
        when (checkResult) {
            0 -> {
                // The accepted code is stored under BOOT_CODE_KEY before navigating away.
                PreUtils.put(this, Constant.BOOT_CODE_KEY, bootCode)
                enterNextActivity()
            }

            -2 -> {
                Toast.show(resources.getString(R.string.boot_code_2))
            }

            -3 -> {
                Toast.show(resources.getString(R.string.boot_code_3))
            }

            else -> {
                Toast.show(resources.getString(R.string.boot_code_1))
            }
        }
    }

    // 进入下一个界面
    fun enterNextActivity() {
        startActivity(
            Intent(this, LoginActivity::class.java)
        )
        // Finishing removes this screen from the back stack, so Back from the login screen does
        // not return to activation.
        finish()
    }
}
