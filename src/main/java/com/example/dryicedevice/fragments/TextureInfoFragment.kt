/*
 * Shows and edits the user's department through a spinner of departments, a field holding the
 * chosen department id, and back, cancel and save buttons. InitView wires the buttons and then
 * loads user info and the department list under a wait dialog, after which flushView fills the
 * field and spinner from basicInfoData. DeptSpinnerAdapter and DeptItemSelectedListener read
 * deptList, mView and logger from this fragment. Saving copies the chosen department into
 * basicInfoData, caches it and passes its fields to DataRequest.editUserInfo.
 */
package com.example.dryicedevice.fragments

import android.view.View
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView

import androidx.navigation.fragment.NavHostFragment

import com.example.dryicedevice.R
import com.example.dryicedevice.base.BaseFragment
import com.example.dryicedevice.jsondata.BasicInfoData
import com.example.dryicedevice.jsondata.DeptListData
import com.example.dryicedevice.net.DataRequest
import com.example.dryicedevice.utils.ACache
import com.example.dryicedevice.utils.Toast
import com.example.dryicedevice.view.WaitDialog
import com.zalvorix.logutils.Logger

class TextureInfoFragment : BaseFragment() {

    /**
     * Set by the load in InitView. It is null until then, or if the request returned null, and in
     * that case flushView and enterBtnClick skip the spinner.
     */
    var deptList: List<DeptListData>? = null

    val logger = Logger(this::class.java.simpleName)
    override fun getLayoutRes(): Int = R.layout.fragment_texture_info
    private val GET_BASIC_INFO_KEY = "get_basic_info_key"

    /**
     * Starts from the copy cached by enterBtnClick, or from an empty BasicInfoData when the cache
     * holds none, so saving has an object to fill even before the load finishes.
     */
    private var basicInfoData: BasicInfoData =
        ACache.getObject(GET_BASIC_INFO_KEY) as BasicInfoData? ?: BasicInfoData()

    override fun InitView(view: View) {
        logger.d("init TextureInfoFragment view")
        val flushBtn = view.findViewById<TextView>(R.id.title_layout_text)
        flushBtn.visibility = View.GONE
        //返回按钮点击事件
        view.findViewById<View>(R.id.return_btn).setOnClickListener {
            popToUpFragment()
        }
        //取消按钮点击事件
        view.findViewById<Button>(R.id.info_close_btn).setOnClickListener {
            closeBtnClick()
        }
        //确认按钮点击事件
        view.findViewById<Button>(R.id.info_enter_btn).setOnClickListener {
            enterBtnClick()
        }


        // The first block runs under the wait dialog and flushView is passed as the second block.
        // If either request returns null, the fetched user info is not kept and the fragment shows
        // a toast and navigates up.
        WaitDialog.runAndShow(mActivity, {
            val userInfo = DataRequest.instance.getUserInfo()
            deptList = DataRequest.instance.getDeptList()
            if (userInfo != null && deptList != null) {
                basicInfoData = userInfo
            } else {
                Toast.show(mActivity?.getString(R.string.get_dept_info_faild))
                popToUpFragment()
            }
        }, { flushView() })
    }

    //根据basicInfoData来刷新基本信息界面
    private fun flushView() {
        mView?.let { view ->
            //刷新账号界面数据
            view.findViewById<TextView>(R.id.info_texture_department_number_input).text =
                basicInfoData.data.deptId
            deptList?.let { deptList ->
                val adapter = DeptSpinnerAdapter(deptList, view, this)
                view.findViewById<Spinner>(R.id.info_texture_department_name_input).adapter =
                    adapter
                view.findViewById<Spinner>(R.id.info_texture_department_name_input)
                    .onItemSelectedListener = DeptItemSelectedListener(view, this)

                // Preselects the department whose id matches the stored deptId and falls back to
                // position 0 when none matches. For example, with ids A, B and C and a stored B,
                // index becomes 1.
                var index = 0
                for (i in 0 until deptList.size) {
                    if (deptList[i].id == basicInfoData.data.deptId) {
                        index = i
                        break
                    }
                }
                view.findViewById<Spinner>(R.id.info_texture_department_name_input)
                    .setSelection(index)
            }
        }
    }

    private fun popToUpFragment() {
        logger.d("pop To Up Fragment")
        NavHostFragment.findNavController(this).navigateUp()
    }

    private fun enterBtnClick() {
        logger.d("enter btn click")

        mView?.let { view ->
            deptList?.let { deptList ->
                //根据所选部门更新basicInfoData
                val deptNameInput: Spinner =
                    view.findViewById(R.id.info_texture_department_name_input)
                val deptPosition = deptNameInput.selectedItemPosition
                // An empty spinner reports a negative position. Because let is inline, this return
                // leaves enterBtnClick itself, so nothing is cached or sent.
                if (deptPosition < 0 || deptPosition >= deptList.size) {
                    return
                }
                val dept = deptList[deptPosition]
                basicInfoData.data.deptName = dept.name
                basicInfoData.data.deptId = dept.id
            }
        }
        WaitDialog.runAndShow(mActivity) {
            // The cache is written before the request, so the local copy keeps the edited
            // department even when editUserInfo returns false.
            ACache.putObject(GET_BASIC_INFO_KEY, basicInfoData)
            if (DataRequest.instance.editUserInfo(
                    basicInfoData.data.userId,
                    basicInfoData.data.account,
                    basicInfoData.data.name,
                    basicInfoData.data.phone,
                    basicInfoData.data.email,
                    basicInfoData.data.deptId,
                    basicInfoData.data.deptName
                )
            ) {
                Toast.show(mActivity?.getString(R.string.save_success))
            } else {
                Toast.show(mActivity?.getString(R.string.save_faild))
            }
        }
    }

    private fun closeBtnClick() {
        logger.d("close btn click")
        popToUpFragment()
    }
}
