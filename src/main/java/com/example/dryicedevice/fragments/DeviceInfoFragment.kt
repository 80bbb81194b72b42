/*
 * Shows the first device linked to the logged-in account in four text fields. onCreate registers
 * with EventBus, and InitData starts a coroutine that sends a device-list request every 500 ms. A
 * DeviceList event reaches receiveDeviceList, which sets querySuccess so the loop stops and hands
 * entry 0 to showDeviceInfo. onDestroy cancels the loop and unregisters. The enter, close and
 * return buttons all navigate up.
 */
package com.example.dryicedevice.fragments

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.navigation.fragment.NavHostFragment

import com.example.dryicedevice.Constant
import com.example.dryicedevice.R
import com.example.dryicedevice.base.BaseFragment
import com.example.dryicedevice.data.DeviceList
import com.example.dryicedevice.jsondata.DeviceData
import com.example.dryicedevice.net.DataRequest
import com.example.dryicedevice.utils.PreUtils
import com.example.dryicedevice.utils.Toast
import com.zalvorix.logutils.LogUtil

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class DeviceInfoFragment : BaseFragment() {

    private val TAG = "DeviceInfoFragment" ;

    /**
     * Registration lasts from onCreate to onDestroy, so a DeviceList can arrive while no view
     * exists; showDeviceInfo checks mView for that case.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 注册 EventBus
        EventBus.getDefault().register(this)
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_device_info
    }

    /**
     * The fields are cleared here, so nothing is shown until a reply arrives.
     */
    override fun InitView(view: View) {
        LogUtil.d(TAG , "init view") ;
        view.findViewById<TextView>(R.id.title_layout_text).run {
            // 将标题置为不可见
            visibility = View.GONE;
        }

        // 将显示信息初始为空
        view.findViewById<EditText>(R.id.info_device_coding_input).setText("")
        view.findViewById<EditText>(R.id.info_device_status_input).setText("") ;
        view.findViewById<EditText>(R.id.info_device_date_input).setText("") ;
        view.findViewById<EditText>(R.id.info_device_code_input).setText("") ;

        // The enter button ends in the same navigate-up as the close button.
        view.findViewById<Button>(R.id.info_enter_btn).run {
            setOnClickListener {
                enterBtnClick() ;
            }
        }

        // 关闭按钮的点击事件
        view.findViewById<Button>(R.id.info_close_btn).run {
            setOnClickListener {
                closeBtnClick() ;
            }
        }

        view.findViewById<View>(R.id.return_btn).run {
            setOnClickListener {
                // 返回到上一个页面
                popToUpFragment() ;
            }
        }
    }

    override fun InitData() {
        super.InitData()

        // 使用协程来定时发送设备列表信息请求
        queryJob = GlobalScope.launch {
            // The loop stops when receiveDeviceList sets querySuccess or when onDestroy cancels
            // the job. For example, a reply at 1.2 s means requests at 0, 500 and 1000 ms; the
            // check at 1500 ms then ends the loop after three requests.
            while (!querySuccess && isActive) {
                // If mActivity is null, no request is sent in that round, but the loop still waits
                // and tries again.
                mActivity?.let { act ->
                    // 发送设备列表请求
                    DataRequest.instance.run {
                        // 获取当前登录的用户的账号
                        val account = PreUtils.get(
                            act,
                            Constant.LOGIN_ACCOUNT_KEY,
                            ""
                        )
                        // 查询用户对应的设备列表
                        queryAccountDevice(account) ;
                    }
                }

                delay(500) // 每次迭代后延迟 500ms
            }
        }
    }

    /**
     * EventBus calls this on the thread that posted the event, so the view update is handed to
     * mHandle. An empty list still sets querySuccess, so polling stops, a toast appears and the
     * fields stay empty.
     */
    @Subscribe
    fun receiveDeviceList(list: DeviceList) {
        val deviceList = list.list ;
        LogUtil.d(TAG, "receive device list,size:${deviceList.size}") ;
        querySuccess = true ;
        if(deviceList.size == 0) {
            Toast.show(mActivity?.getString(R.string.cannot_about_device))
        } else {
            if(deviceList.size > 0) {
                LogUtil.w(TAG , "user about device count:${deviceList.size},display default index:0") ;
            }
            // Only the first device is shown; any later entries are ignored.
            mHandle.post {
                showDeviceInfo(deviceList[0]) ;
            }
        }
    }

    // 默认仅显示对应的第一条信息
    private fun showDeviceInfo(data: DeviceData) {
        LogUtil.v(TAG , "show device info:${LogUtil.objToString(data)}");
        mView?.let { view ->
            // 设置设备编号
            view.findViewById<EditText>(R.id.info_device_coding_input).setText(data.sbxh) ;
            // 设置设备状态
            view.findViewById<EditText>(R.id.info_device_status_input).setText(
                when (data.zt) {
                    // zt codes 0 to 3 each map to a label, and any other value gets the same label
                    // as 3.
                    0 -> "未入库"
                    1 -> "已入库"
                    2 -> "已出库"
                    3 -> "异常"
                    else -> "异常"
                }
            ) ;
            // 设置设备出厂日期
            view.findViewById<EditText>(R.id.info_device_date_input).setText(data.ccrq) ;
            // 设置设备编码
            view.findViewById<EditText>(R.id.info_device_code_input).setText(data.sbbh) ;
        }
    }

    // 返回到上一个页面
    private fun popToUpFragment() {
        LogUtil.d(TAG , "nav to up fragment") ;
        NavHostFragment.findNavController(this).navigateUp() ;
    }

    /**
     * The enter button only closes the page; it does the same as closeBtnClick.
     */
    private fun enterBtnClick() {
        LogUtil.d(TAG , "user click enter btn") ;
        // 当前点击确认按钮即关闭页面
        LogUtil.d(TAG , "current enter btn is close page") ;
        closeBtnClick() ;
    }

    private fun closeBtnClick() {
        popToUpFragment() ;
    }

    override fun onDestroy() {
        super.onDestroy()
        // The safe call covers the case where InitData never started a job; cancelling stops the
        // loop at its next delay or isActive check.
        queryJob?.cancel()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Written by receiveDeviceList and read by the polling loop as its stop condition.
     */
    private var querySuccess : Boolean = false ;
    private var queryJob : Job? = null ;
}
