/*
 * Gates app start on runtime permissions, then opens either the login screen or the boot screen.
 * onCreate records the entry time, builds the required permission list and calls checkPermission.
 * checkPermission collects the permissions not yet granted and shows a dialog listing them: OK
 * requests them and Cancel exits the process. onRequestPermissionsResult then proceeds, re-runs
 * checkPermission for denials that can still be asked, or shows a dialog that leads to the app's
 * system settings page, after which onResume re-runs the check. enterNextActivity picks the target
 * through the device activation check and keeps the splash up for at least two seconds from entry.
 */
package com.example.dryicedevice.activity

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.view.Window
import android.view.WindowManager
import com.example.dryicedevice.R
import com.example.dryicedevice.base.BaseActivity
import com.example.dryicedevice.utils.DeviceUtil
import com.example.dryicedevice.utils.ScreenUtil
import com.zalvorix.logutils.Logger

class SplashScreenActivity : BaseActivity() {

    private val logger: Logger = Logger("SplashScreenActivity")

    private val permissionsList = ArrayList<String>()
    /**
     * Set just before the app settings page opens, so onResume knows the user is coming back from
     * it and re-checks; cleared there so ordinary resumes don't re-prompt.
     */
    private var isOpenAppCenter = false

    private val REQUEST_CODE_ASK_PERMISSIONS = 1
    /**
     * Dialog type for the settings-page prompt; PERMISSION_TYPE_ALL (0) is the normal request
     * prompt, which also has a Cancel button.
     */
    private val SET_PERMISSION = 1
    private var PERMISSION_TYPE_ALL = 0

    /**
     * Elapsed-realtime timestamp of onCreate, used for the minimum splash time; -1 means not
     * recorded, and enterNextActivity then opens the next screen at once.
     */
    private var enterTime = -1L

    /**
     * Maps a permission name to the line shown for it in the request dialog; filled by
     * initPermissionData.
     */
    var PERMISSION_INFO: MutableMap<String, String> = HashMap()
    var GO_TO_SETPANEL = ("许可权限请求失败,程序不能正常运行,"
            + "请同意应用需要的许可权限")

    companion object {
        // Held in the companion object, so all instances share it; each onCreate rebuilds it
        // through initPermissionData before any check reads it.
        private var permissionsArray: Array<String>? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        enterTime = SystemClock.elapsedRealtime()
        // The window feature and flags are set before setContentView, because requestWindowFeature
        // throws once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        )
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        ScreenUtil.setScreenOrientation(this@SplashScreenActivity, Configuration.ORIENTATION_LANDSCAPE)
        setContentView(R.layout.activity_splash)

        initPermissionData()
        checkPermission(
            this@SplashScreenActivity, permissionsArray,
            REQUEST_CODE_ASK_PERMISSIONS
        )


    }


    fun initPermissionData() {
        // 需要获取的权限
        permissionsArray = arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
        )
        PERMISSION_INFO[Manifest.permission.WRITE_EXTERNAL_STORAGE] = "读写权限：下载读取资源文件"
        PERMISSION_INFO[Manifest.permission.READ_PHONE_STATE] = "手机状态：获取运行时信息"
    }

    private fun enterNextActivity() {
        val intent = Intent(this@SplashScreenActivity, getNextActivityClass())
        if (enterTime != -1L) {
            // Example: entered at 10 000 ms and now 11 200 ms, so 1 200 ms have passed and the
            // start is posted 800 ms later; at 2 000 ms or more it starts right away.
            if (SystemClock.elapsedRealtime() - enterTime < 2 * 1000) {
                Handler(Looper.myLooper()).postDelayed(
                    {
                        // Back during the delay has finished the splash; nothing opens then.
                        if (!isFinishing) {
                            startActivity(intent)
                            finish()
                        }
                    },
                    (2 * 1000) - (SystemClock.elapsedRealtime() - enterTime)
                )
                // Returns so the immediate start below doesn't run as well.
                return
            }
        }

        startActivity(intent)
        finish()
    }


    private fun getNextActivityClass(): Class<out Activity> {
        val checkResult = DeviceUtil.checkDeviceActivate(this@SplashScreenActivity)
        logger.i("check device activate result:$checkResult")
        // A result of 0 from DeviceUtil.checkDeviceActivate leads to LoginActivity; any other
        // value leads to BootActivity.
        return if(checkResult == 0) {
            LoginActivity::class.java
        } else {
            logger.i("enter boot code activity")
            BootActivity::class.java
        }
    }


    fun checkPermission(
        thisActivity: Activity,
        permissionsArray: Array<String>?,
        callbackType: Int
    ) {
        // With no permission list there is nothing to ask, so the next screen opens directly.
        if (permissionsArray == null) {
            enterNextActivity()
            return
        }
        // Cleared on each run, so repeated checks after a result or a return from settings hold
        // only the permissions still missing.
        permissionsList.clear()
        // 逐个判断哪些权限未授予，未授予的权限存储到permissionsList中
        val builder = StringBuilder()
        builder.append("应用需要获取以下权限:")

        for (key in permissionsArray) {
            // 判断是否有相应的权限
            if (ContextCompat
                    .checkSelfPermission(thisActivity, key) != PackageManager.PERMISSION_GRANTED
            ) {
                builder.append("\n* ")
                builder.append(PERMISSION_INFO[key])
                //如果没有该权限添加到permissionsList列表中
                permissionsList.add(key)
            }
        }

        if (permissionsList.size == 0) { // 已经全部授权
            enterNextActivity()
            return
        }

        // Only the missing permissions are passed on, so the system prompt asks for those alone;
        // callbackType becomes the request code matched in onRequestPermissionsResult.
        showMsg(
            PERMISSION_TYPE_ALL,
            builder.toString(), permissionsList, callbackType
        )
    }

    /**
     * @param type type==1 设置界面 type==0 查看 权限请求中具体的权限
     */
    protected fun showMsg(
        type: Int, msg: String, permissionList: List<String>?,
        callbackType: Int
    ) {
        val builder: AlertDialog.Builder = AlertDialog.Builder(this@SplashScreenActivity)
        builder.setTitle("提示")
        builder.setMessage(msg)
        // Not cancelable, so Back or a tap outside can't dismiss it and the user must pick a
        // button.
        builder.setCancelable(false)
        builder.setPositiveButton(
            android.R.string.ok
        ) { dialog, which ->
            if (type == SET_PERMISSION) {
                val intent = Intent()
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // Opens this app's system details page, named by a package: URI, where the user
                // can grant permissions by hand.
                intent.action = ACTION_APPLICATION_DETAILS_SETTINGS
                intent.data = Uri.fromParts("package", packageName, null)
                isOpenAppCenter = true
                startActivity(intent)
            } else {
                // A null list means there is nothing to request, so OK just proceeds.
                if (permissionList == null) {
                    enterNextActivity()
                } else {
                    ActivityCompat.requestPermissions(
                        this@SplashScreenActivity,
                        permissionList.toTypedArray(),
                        callbackType
                    )
                }
            }
        }
        // Only the request prompt offers Cancel, which ends the activity and the process; the
        // settings prompt has OK alone.
        if (type == PERMISSION_TYPE_ALL) {
            builder.setNegativeButton(
                android.R.string.cancel
            ) { dialog, which ->
                onDestroy()
                finish()
                System.exit(0)
            }
        }
        // Skipped while the activity is finishing, so no dialog is shown on a screen that is
        // closing.
        if (!isFinishing) {
            builder.show()
        }

    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {
        var passcount = 0
        if (requestCode == REQUEST_CODE_ASK_PERMISSIONS) {
            for (i in permissions.indices) {
                /**
                 * 第一次请求权限返回false 第二次请求权限返回true 第三次请求权限返回false 不在询问勾选框存在 出现允许系统提权界面
                 * 选拒绝 第三次请求权限返回true 不在询问勾选框不存在
                 */
                val showRequestPermission = ActivityCompat
                    .shouldShowRequestPermissionRationale(
                        this@SplashScreenActivity,
                        permissions[i]
                    )
                // A denial with no rationale means the system won't show its prompt again, for
                // example when the user chose not to be asked, so the user is sent toward settings
                // and the loop stops here.
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    // 同意权限
                    passcount++
                } else if (!showRequestPermission) {
                    showMsg(SET_PERMISSION, GO_TO_SETPANEL, null, 0)
                    return
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }

        // Example: with two permissions, one granted and one denied with a rationale still
        // allowed, passcount is 1 of 2, so checkPermission runs again and re-prompts only for the
        // denied one.
        if (passcount == permissions.size) {
            enterNextActivity()
        } else {
            checkPermission(
                this@SplashScreenActivity, permissionsArray,
                REQUEST_CODE_ASK_PERMISSIONS
            )
        }
    }

    override fun onResume() {
        super.onResume()
        if (isOpenAppCenter) {
            isOpenAppCenter = false
            // Back from the settings page, the check re-runs: it proceeds if everything is now
            // granted and prompts again otherwise.
            checkPermission(
                this@SplashScreenActivity, permissionsArray,
                REQUEST_CODE_ASK_PERMISSIONS
            )
        }
    }

}
