/*
 * Lets the user change their password from three input fields and, on success, logs them out to
 * the login screen. Tapping the change button runs local checks first: old password present, new
 * password present, and new password matching the repeat. Only then is the request sent, inside a
 * wait dialog. A successful reply sets canNotNav, so the back button stops working, and then
 * schedules a switch to the login screen after 2000 ms. Any other reply shows an error toast and
 * leaves the user on this screen.
 */
package com.example.dryicedevice.fragments

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.navigation.fragment.NavHostFragment

import com.example.dryicedevice.Constant
import com.example.dryicedevice.R
import com.example.dryicedevice.activity.LoginActivity
import com.example.dryicedevice.base.BaseFragment
import com.example.dryicedevice.net.DataRequest
import com.example.dryicedevice.utils.PreUtils
import com.example.dryicedevice.utils.Toast
import com.example.dryicedevice.view.WaitDialog
import com.zalvorix.logutils.Logger

class ChangePwdFragment : BaseFragment() {
    private val logger = Logger(javaClass.simpleName)
    /**
     * Becomes true only after a successful change and is never reset, so back navigation stays
     * blocked until the delayed switch to login.
     */
    private var canNotNav = false
    override fun getLayoutRes(): Int {
        return R.layout.fragment_change_pwd
    }

    override fun InitView(view: View) {
        //返回按钮监听
        view.findViewById<View>(R.id.return_btn).setOnClickListener {
            //返回上一界面
            popToUpFragment()
        }
        //设置标题
        view.findViewById<TextView>(R.id.title_layout_text).text = mActivity?.getString(R.string.setting_modify_password)

        view.findViewById<Button>(R.id.change_pwd_btn).setOnClickListener {
            checkAndChangePwd()
        }
    }

    private fun popToUpFragment() {
        logger.d("pop To Up Fragment")
        // Ignores the back button while the success toast is showing, so the pending login
        // redirect is not run from a screen the user has left.
        if (canNotNav) {
            logger.w("user change pwd,can not navito up fragment")
            return
        }
        NavHostFragment.findNavController(this).navigateUp()
    }

    /**
     * 跳转到登录界面
     */
    fun navitoLogin(activity: Activity) {
        //设置未登录
        PreUtils.put(activity, Constant.IS_LOGIN_KEY, false)
        //跳转到登录界面
        val intent = Intent(activity, LoginActivity::class.java)
        activity.startActivity(intent)
        // Finishes the hosting activity after starting the login one, so it is not left behind the
        // login screen; the login flag is already cleared above.
        mActivity?.finish()
    }

    /**
     * 检查输入到密码合法，然后修改
     */
    private fun checkAndChangePwd() {
        logger.d("user click change pwd btn")
        // If the fragment has no activity or view, the click does nothing.
        val activity = mActivity ?: return
        val view = mView ?: return
        //获取输入框内容
        val oldPwd = view.findViewById<EditText>(R.id.change_pwd_old_input).text.toString()
        val newPwd = view.findViewById<EditText>(R.id.change_pwd_new_input).text.toString()
        val repeatPwd = view.findViewById<EditText>(R.id.change_pwd_repeat_input).text.toString()
        if (oldPwd.isEmpty()) {
            logger.d("not input old pwd")
            //弹出提示
            Toast.show(activity.getString(R.string.please_input_old_pwd))
            return
        }
        //输入新密码
        if (newPwd.isEmpty()) {
            logger.d("new pwd is null")
            //弹出提示
            Toast.show(activity.getString(R.string.please_input_new_pwd))
            return
        }
        // Compares new and repeat exactly. For example, "abc" against "abc " fails, and an empty
        // repeat fails whenever new is non-empty.
        if (newPwd != repeatPwd) {
            //弹出提示
            logger.d("Inconsistent input twice")
            Toast.show(activity.getString(R.string.please_input_repeat_pwd))
            return
        }
        //显示等待框并执行修改
        WaitDialog.runAndShow(activity) {
            val response = DataRequest.instance.changePwd(oldPwd, newPwd, repeatPwd)
            // A null response is treated as a failure.
            if (response == null) {
                Toast.show(activity.getString(R.string.change_pwd_faild))
            } else {
                // Counts as success only if both isSuccess is true and the code is 200; anything
                // else falls to the error branch.
                if (response.isSuccess && response.code == 200) {
                    //防止返回上一界面
                    canNotNav = true
                    //弹出提示修改成功
                    Toast.show(activity.getString(R.string.change_pwd_success))
                    //延时提示用户重新登录,并退到登录界面
                    mHandle.postDelayed({
                        //显示提示
                        Toast.show(activity.getString(R.string.please_relogin))
                        //跳转到登录界面
                        navitoLogin(activity)
                    }, 2000)
                } else {
                    var errmsg = response.message
                    // Uses the server message when present, otherwise the generic failure text.
                    if (errmsg.isNullOrEmpty()) {
                        errmsg = activity.getString(R.string.change_pwd_faild)
                    }
                    //弹出提示
                    Toast.show(errmsg)
                }
            }
        }


    }
}
