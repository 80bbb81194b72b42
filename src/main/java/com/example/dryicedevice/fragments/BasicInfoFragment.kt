/*
 * Shows and edits the user's basic profile (account, name, phone and email) plus a check unit kept
 * in preferences. On init, the check unit is read from preferences, and WaitDialog.runAndShow gets
 * a runnable that fetches the user info and another that calls flushView to fill the inputs. On
 * save, the phone is checked, the inputs are copied into the shared basicInfoData, that object is
 * cached with ACache, and DataRequest.editUserInfo sends it to the server.
 */
package com.example.dryicedevice.fragments

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.navigation.fragment.NavHostFragment

import com.example.dryicedevice.App
import com.example.dryicedevice.Constant
import com.example.dryicedevice.R
import com.example.dryicedevice.base.BaseFragment
import com.example.dryicedevice.jsondata.BasicInfoData
import com.example.dryicedevice.net.DataRequest
import com.example.dryicedevice.utils.ACache
import com.example.dryicedevice.utils.PreUtils
import com.example.dryicedevice.utils.Toast
import com.example.dryicedevice.view.WaitDialog
import com.zalvorix.logutils.Logger

class BasicInfoFragment : BaseFragment() {
    private val logger = Logger(javaClass.simpleName)
    private val GET_BASIC_INFO_KEY = "get_basic_info_key"

    /**
     * Starts from the object cached under GET_BASIC_INFO_KEY, or from a new BasicInfoData when the
     * cache returns null; saveBtnClick writes it back under the same key.
     */
    private var basicInfoData: BasicInfoData =
        (ACache.getObject(GET_BASIC_INFO_KEY) as BasicInfoData?) ?: BasicInfoData()

    override fun getLayoutRes(): Int {
        return R.layout.fragment_basic_info
    }

    override fun InitView(view: View) {
        logger.d("basic info fragment init")
        view.findViewById<TextView>(R.id.title_layout_text).visibility = View.GONE
        view.findViewById<View>(R.id.return_btn).setOnClickListener {
            popToUpFragment()
        }
        view.findViewById<Button>(R.id.info_save_btn).setOnClickListener {
            saveBtnClick()
        }

        // Reads the check unit from preferences, falling back to the given default when none has
        // been stored yet.
        view.findViewById<EditText>(R.id.info_check_unit_input).setText(
            PreUtils.get(
                App.context!!,
                Constant.GET_CHECK_UNIT_KEY,
                "示例单位"
            )
        )

        WaitDialog.runAndShow(mActivity, Runnable {
            // On a null result the fragment shows a toast and navigates up, and return@Runnable
            // leaves without assigning, so basicInfoData keeps its cached or default value.
            basicInfoData = DataRequest.instance.getUserInfo()
                ?: run {
                    Toast.show(mActivity?.getString(R.string.get_user_info_faild))
                    popToUpFragment()
                    return@Runnable
                }
        }, Runnable {
            flushView()
        })
    }

    private fun flushView(){
        // When mView is null, none of the inputs are written.
        mView?.let {
            it.findViewById<EditText>(R.id.info_basic_account_input).setText(basicInfoData.data.account)
            it.findViewById<EditText>(R.id.info_basic_name_input).setText(basicInfoData.data.name)
            it.findViewById<EditText>(R.id.info_basic_telephone_input).setText(basicInfoData.data.phone)
            it.findViewById<EditText>(R.id.info_basic_email_input).setText(basicInfoData.data.email)
        }
    }

    private fun popToUpFragment(){
        logger.d("pop to up fragment")
        NavHostFragment.findNavController(this).navigateUp()
    }

    private fun saveBtnClick(){
        logger.d("user save click btn")
        mView?.let { it ->
            val phone = it.findViewById<EditText>(R.id.info_basic_telephone_input).text.toString()
            // An empty phone number is allowed; otherwise it must have 11 digits
            if (phone.isNotEmpty() && phone.length != 11){
                // For example, "12345" has length 5 and is rejected; because let is inline, this
                // return leaves saveBtnClick, so nothing is cached or sent.
                logger.d("user input error phone number:${phone}")
                Toast.show(mActivity?.getString(R.string.check_input_phone_number))
                return
            }else{
                basicInfoData.data.account = it.findViewById<EditText>(R.id.info_basic_account_input).text.toString()
                basicInfoData.data.name = it.findViewById<EditText>(R.id.info_basic_name_input).text.toString()
                basicInfoData.data.phone = phone
                basicInfoData.data.email = it.findViewById<EditText>(R.id.info_basic_email_input).text.toString()
                // The check unit is stored only in local preferences and is not part of the
                // editUserInfo request.
                PreUtils.put(App.context!!,Constant.GET_CHECK_UNIT_KEY,it.findViewById<EditText>(R.id.info_check_unit_input).text.toString())
            }
        }

        WaitDialog.runAndShow(mActivity, Runnable {
            // The cache is written before the server call, so the local copy holds the edits even
            // when editUserInfo returns false.
            ACache.putObject(GET_BASIC_INFO_KEY,basicInfoData)
            if (DataRequest.instance.editUserInfo(
                    basicInfoData.data.userId,
                    basicInfoData.data.account,
                    basicInfoData.data.name,
                    basicInfoData.data.phone,
                    basicInfoData.data.email,
                    basicInfoData.data.deptId,
                    basicInfoData.data.deptName
                )){
                Toast.show(mActivity?.getString(R.string.save_success))
            }else{
                Toast.show(mActivity?.getString(R.string.save_faild))
            }
        })
    }
}
