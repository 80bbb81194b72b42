/*
 * Home screen whose icons navigate, through Navigation actions, to the check, check-recording and
 * device-info pages. The settings icon opens a SettingDialog whose entries lead to basic info,
 * texture, password change, boot-code input and logout. The dialog is built on the first tap and
 * reused after that. Any entry dismisses it and clears the reference, so the next tap builds a
 * fresh one. Boot-code input and logout leave the navigation graph: they start another activity
 * and finish the host activity.
 */
package com.example.dryicedevice.fragments

import android.app.Dialog
import android.content.Intent
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.navigation.fragment.NavHostFragment

import com.example.dryicedevice.Constant
import com.example.dryicedevice.R
import com.example.dryicedevice.activity.BootActivity
import com.example.dryicedevice.activity.LoginActivity
import com.example.dryicedevice.base.BaseFragment
import com.example.dryicedevice.utils.PreUtils
import com.example.dryicedevice.view.SettingDialog
import com.zalvorix.logutils.LogUtil

class HomeFragment : BaseFragment() {

    val TAG = "HomeFragment" ;

    override fun getLayoutRes() = R.layout.fragment_home ;

    override fun InitView(view: View) {
        LogUtil.v(TAG , "home fragment init view") ;
        // The DCIM directory is only looked up for the log line; nothing else uses it.
        val defDcimDir =
            Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        LogUtil.d(TAG , "dcim dir:${defDcimDir}") ;

        // 设置按钮
        view.findViewById<ImageView>(R.id.home_setting).run {
            setOnClickListener {
                // 展示设置选项的弹出窗口
                showSettingDialog() ;
            }
        }
        view.findViewById<ImageView>(R.id.home_check_center_icon).run {
            setOnClickListener {
                startToCheckCenter() ;
            }
        }
        view.findViewById<ImageView>(R.id.home_report_center_icon).run {
            setOnClickListener {
                startReportCenter() ;
            }
        }
        // 设备详情按钮
        view.findViewById<ImageView>(R.id.home_device_center_icon).run {
            setOnClickListener {
                startDeviceInfo() ;
            }
        }
    }

    // 设置选项的弹出窗口
    private var settingDialog : Dialog? = null ;

    /**
     * If mActivity or mView is null, settingDialog stays null and the tap does nothing. Otherwise
     * the dialog is built with the fragment's root view and the settings icon.
     */
    private fun showSettingDialog() {
        LogUtil.d(TAG , "user click setting btn") ;
        if(settingDialog == null) {
            settingDialog = mActivity?.let {
                mView?.let { view ->
                    SettingDialog(it, view as ViewGroup, view.findViewById<ImageView>(R.id.home_setting)).apply {
                        this.view.findViewById<TextView>(R.id.setting_exit_login).run {
                            // 退出当前账号并跳转到登录页面
                            setOnClickListener {
                                exitLogin() ;
                            }
                        }
                        // 基本信息设置
                        this.view.findViewById<TextView>(R.id.setting_basic_info).run {
                            setOnClickListener {
                                startBasicInfo() ;
                            }
                        }
                        // 织物设置
                        this.view.findViewById<TextView>(R.id.setting_texture_info).run {
                            setOnClickListener {
                                startTextureInfo() ;
                            }
                        }
                        // 修改密码
                        this.view.findViewById<TextView>(R.id.setting_modify_password).run {
                            setOnClickListener {
                                startChangePassword() ;
                            }
                        }
                        // 开机码输入
                        this.view.findViewById<TextView>(R.id.setting_boot_code).run {
                            setOnClickListener {
                                startBootCodeInput() ;
                            }
                        }
                    }
                }
            }
        }

        // A tap while the dialog is already showing returns early, so show is not called a second
        // time.
        settingDialog?.run {
            if(this.isShowing) {
                return ;
            }
            show() ;
        }
    }

    /**
     * The reference is cleared even when the dialog is not showing, which makes the next
     * showSettingDialog build a new instance.
     */
    private fun dismissSettingDialog() {
        settingDialog?.run {
            if(isShowing) {
                hide();
                dismiss();
            }
            // 释放对象
            settingDialog = null ;
        }
    }

    private fun startDeviceInfo() {
        LogUtil.d(TAG , "start device info page") ;
        NavHostFragment.findNavController(this).navigate(R.id.fragment_home_to_deviceinfo) ;
    }

    /**
     * The dialog is dismissed before navigating, so it does not stay over the destination page.
     */
    internal fun startBasicInfo() {
        LogUtil.d(TAG , "start basic page") ;
        // 消失设置的弹出窗口
        dismissSettingDialog() ;
        NavHostFragment.findNavController(this).navigate(R.id.fragment_home_to_basicinfo) ;
    }

    internal fun startTextureInfo() {
        LogUtil.d(TAG , "start texture page") ;
        dismissSettingDialog() ;
        NavHostFragment.findNavController(this).navigate(R.id.fragment_home_to_textureinfo) ;
    }

    internal fun startChangePassword() {
        LogUtil.d(TAG , "start change password page") ;
        // 消失设置的弹出窗口
        dismissSettingDialog() ;
        NavHostFragment.findNavController(this).navigate(R.id.fragment_home_to_pwdchange) ;
    }

    /**
     * This leaves no log line, unlike the other settings entries. It starts BootActivity from the
     * fragment and then finishes the host activity, so going back does not return to this screen.
     */
    internal fun startBootCodeInput() {
        dismissSettingDialog() ;
        // When mActivity is null, the dialog is still dismissed but no activity is started.
        mActivity?.run {
            // 打开设置开机码的页面
            this@HomeFragment.startActivity(Intent(this , BootActivity::class.java)) ;
            // 需要 finish 掉当前页面
            finish() ;
        }
    }

    /**
     * Dismisses the dialog, marks the user as logged out, opens LoginActivity and finishes the
     * host activity, in that order.
     */
    internal fun exitLogin() {
        LogUtil.d(TAG , "user exit login ") ;
        dismissSettingDialog() ;
        mActivity?.run {
            // 注意需要标记当前为未登录状态
            PreUtils.put(this , Constant.IS_LOGIN_KEY , false) ;
            startActivity(Intent(this , LoginActivity::class.java)) ;
            mActivity?.finish() ;
        }
    }

    private fun startToCheckCenter() {
        LogUtil.d(TAG , "to check center") ;
        NavHostFragment.findNavController(this).navigate(R.id.fragment_home_to_check) ;
    }

    /**
     * The report icon opens the check-recording destination, not a separate report page.
     */
    private fun startReportCenter() {
        LogUtil.d(TAG , "user click report btn") ;
        NavHostFragment.findNavController(this).navigate(R.id.fragment_home_to_checkrecording) ;
    }
}
