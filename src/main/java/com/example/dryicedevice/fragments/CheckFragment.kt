/*
 * Drives a check-creation form in which a customer's details, a car's brand, series and model, car
 * figures, project checkboxes and a remark are gathered, validated and sent as a report. The three
 * car fields read CarItemBean objects cached in ACache under the companion keys. Tapping one of
 * them writes a selection mode, and the parent level's id if needed, into PreUtils, then navigates
 * to a car selection screen. addReportAndShow validates through checkInputData, builds a JSON body
 * and calls DataRequest. When a check id comes back, it stores the id and opens the shared tip
 * dialog, which leads on to the list page or is dismissed.
 */
package com.example.dryicedevice.fragments

import android.annotation.SuppressLint
import android.app.Dialog
import android.support.v7.widget.AppCompatCheckBox
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import com.example.dryicedevice.Constant
import com.example.dryicedevice.R
import com.example.dryicedevice.base.BaseFragment
import com.example.dryicedevice.data.CarItemBean
import com.example.dryicedevice.jsondata.CheckRecordingData
import com.example.dryicedevice.jsondata.RecordingChildData
import com.example.dryicedevice.net.DataRequest
import com.example.dryicedevice.utils.ACache
import com.example.dryicedevice.utils.PreUtils
import com.example.dryicedevice.utils.Toast
import com.example.dryicedevice.view.EnterReportDialog
import com.example.dryicedevice.view.WaitDialog
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zalvorix.logutils.LogUtil
import com.zalvorix.logutils.Logger
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

class CheckFragment : BaseFragment() {
    private val logger = Logger(javaClass.simpleName)

    /**
     * The one tip dialog. It is null until showTipDialog builds it, and dismissDialog sets it back
     * to null so that the next show builds a fresh one.
     */
    private var dialog: Dialog? = null

    override fun getLayoutRes(): Int {
        return R.layout.fragment_check
    }

    /**
     * Wires every listener first and calls resetPage last, so that the car fields show whatever
     * selections are already cached.
     */
    override fun InitView(view: View) {
        logger.d("check fragment init view")
        //返回按钮
        view.findViewById<View>(R.id.return_btn).setOnClickListener { popToUpPage() }
        //创建报告按钮
        view.findViewById<Button>(R.id.check_create_btn).setOnClickListener { addReportAndShow() }
        //重置输入内容
        view.findViewById<Button>(R.id.check_reset_btn).setOnClickListener { resetPage() }
        //检查项目列表 - 选中项变化监听
        view.findViewById<AppCompatCheckBox>(R.id.check_project_child_box)
            .setOnCheckedChangeListener { _, _ -> checkAndSetText() }
        //检查项目列表 - 选中项变化监听
        view.findViewById<AppCompatCheckBox>(R.id.check_project_child_box2)
            .setOnCheckedChangeListener { _, _ -> checkAndSetText() }
        //车辆信息布局相关控件点击监听 -> 依次为 品牌，系列，型号
        val carSelectListener = View.OnClickListener { v ->
            mActivity?.run {
                // Each branch stores a mode string ("0", "1" or "2") under SELECT_MODE_KEY before
                // the shared navigate call below. Series and model also store the carId of the
                // cached parent level.
                when (v?.id) {
                    R.id.check_carbrand_input -> {
                        PreUtils.put(this, SELECT_MODE_KEY, "0")
                    }
                    R.id.car_system_input -> {
                        // With no cached brand, the toast is shown and return@OnClickListener
                        // leaves the whole listener, so no mode is written and no navigation
                        // happens.
                        val carBean = getCarBean(CAR_BRAND_KEY) ?: let {
                            logger.w("need select car brand")
                            Toast.show(getString(R.string.please_select_car_brand))
                            return@OnClickListener
                        }
                        logger.d("car id:${carBean.carId}")
                        PreUtils.put(this, SELECT_CAR_BRAND_KEY, "${carBean.carId}")
                        PreUtils.put(this, SELECT_MODE_KEY, "1")
                    }
                    R.id.car_model_input -> {
                        // Same guard one level down: choosing a model needs a cached series, and
                        // its carId goes under SELECT_CAR_SYS_KEY.
                        val carBean = getCarBean(CAR_SYS_KEY) ?: let {
                            logger.w("need select car sys")
                            Toast.show(getString(R.string.please_select_car_sys))
                            return@OnClickListener
                        }
                        logger.d("car sys id:${carBean.carId}")
                        PreUtils.put(this, SELECT_CAR_SYS_KEY, "${carBean.carId}")
                        PreUtils.put(this, SELECT_MODE_KEY, "2")
                    }
                    else ->{
                        // An unexpected view id falls back to mode "0", as for a brand tap, and
                        // still navigates.
                        logger.e("can not transe view id:${v?.id},need check code")
                        PreUtils.put(this, SELECT_MODE_KEY, "0")
                    }
                }
                //进入到车辆选择页面
                NavHostFragment.findNavController(this@CheckFragment).navigate(R.id.fragment_check_to_carselect)
            }
        }
        // The three fields share one listener, which tells them apart only by view id.
        view.findViewById<TextView>(R.id.check_carbrand_input).setOnClickListener(carSelectListener)
        view.findViewById<TextView>(R.id.car_system_input).setOnClickListener(carSelectListener)
        view.findViewById<TextView>(R.id.car_model_input).setOnClickListener(carSelectListener)
        //初始化数据
        resetPage()
    }

    private fun popToUpPage() {
        logger.d("pop to up page")
        NavHostFragment.findNavController(this).navigateUp()
    }

    /**
     * 重置页面中车辆信息相关控件值
     * */
    private fun resetPage() {
        // Returns at once while mView is null; every lookup below relies on the inflated view.
        mView ?: return
        //用户姓名，电话号码
        mView?.findViewById<EditText>(R.id.valve_name_input)?.setText("")
        mView?.findViewById<EditText>(R.id.valve_telephone_input)?.setText("")

        //清空地址
        mView?.findViewById<EditText>(R.id.valve_addree_input)?.setText("")
        logger.d("set car brand")
        //车辆品牌，车辆系列，车辆型号
        mView?.findViewById<TextView>(R.id.check_carbrand_input)?.text = getCarBean(CAR_BRAND_KEY)?.carName
        mView?.findViewById<TextView>(R.id.car_system_input)?.text = getCarBean(CAR_SYS_KEY)?.carName
        mView?.findViewById<TextView>(R.id.car_model_input)?.text = getCarBean(CAR_MODEL_KEY)?.carName
        //车辆排量，车辆公里数，车辆车牌号
        mView?.findViewById<EditText>(R.id.car_displacement_input)?.setText("")
        mView?.findViewById<EditText>(R.id.car_kilometers_input)?.setText("")
        mView?.findViewById<EditText>(R.id.car_number_input)?.setText("")
        //项目选择重置
        mView?.findViewById<AppCompatCheckBox>(R.id.check_project_total_box)?.isChecked = false
        mView?.findViewById<AppCompatCheckBox>(R.id.check_project_child_box)?.isChecked = false
        mView?.findViewById<AppCompatCheckBox>(R.id.check_project_child_box2)?.isChecked = false
        //备注
        mView?.findViewById<EditText>(R.id.check_remark_input)?.setText("")
    }

    /**
     * Returns null both for a missing entry, because casting null to the non-null CarItemBean
     * throws, and for an object of another type. Each failure is logged at info level.
     */
    private fun getCarBean(key: String): CarItemBean? {
        return try {
            ACache.getObject(key) as CarItemBean
        } catch (e: Exception) {
            logger.i("flush car brand data error:${LogUtil.objToString(e)}")
            null
        }
    }

    /**
     * 显示进入报告提示对话框
     * */
    @Synchronized
    @SuppressLint("InflateParams")
    fun showTipDialog() {
        // Reuses an existing dialog. If the activity or mView is null, the field stays null and
        // the call below does nothing.
        dialog = dialog ?: let {
            mActivity?.run {
                val rootView = mView ?: return@run null
                val dialog = EnterReportDialog(this, rootView as ViewGroup)
                //进入
                dialog.view.findViewById<TextView>(R.id.check_tip_enter).setOnClickListener { enterCheckPage() }
                //取消
                dialog.view.findViewById<TextView>(R.id.check_tip_cancel).setOnClickListener { dismissDialog() }
                logger.v("create alert dialog")
                dialog
            }
        }
        // An already visible dialog is left alone, so repeated calls do not show it twice.
        // @Synchronized here and on dismissDialog locks the fragment for both.
        dialog?.run {
            if (isShowing) {
                return
            }
            show()
        }
    }

    private fun addReportAndShow() {
        mActivity?.run {
            // Validation, request building and the network call all run inside
            // WaitDialog.runAndShow. return@runAndShow ends only this block.
            WaitDialog.runAndShow(this) {
                //检查输入内容，如果不满足添加条件，则提示用户输入内容
                if (!checkInputData()) {
                    logger.w("check input faild,can not add report")
                    return@runAndShow
                }
                logger.d("add report")
                val carData = CheckRecordingData()
                // The string templates turn a null view or text into the literal "null", so absent
                // fields are sent as that text rather than as empty strings.
                carData.name = "${view?.findViewById<EditText>(R.id.valve_name_input)?.text}"
                carData.tel = "${view?.findViewById<EditText>(R.id.valve_telephone_input)?.text}"
                carData.addr = "${view?.findViewById<EditText>(R.id.valve_addree_input)?.text}"
                carData.cpp = "${view?.findViewById<TextView>(R.id.check_carbrand_input)?.text}"
                carData.cxl = "${view?.findViewById<TextView>(R.id.car_system_input)?.text}"
                carData.cxh = "${view?.findViewById<TextView>(R.id.car_model_input)?.text}"
                carData.cpl = "${view?.findViewById<EditText>(R.id.car_displacement_input)?.text}"
                carData.cgls = "${view?.findViewById<EditText>(R.id.car_kilometers_input)?.text}"
                carData.cph = "${view?.findViewById<EditText>(R.id.car_number_input)?.text}"

                val checks = CheckRecordingData.ChecksBean()
                // Stamps the report with the current time, formatted by Constant.DATE_FORMAT in
                // the default locale.
                checks.qxsj = SimpleDateFormat(Constant.DATE_FORMAT, Locale.getDefault()).format(Date())//获取当前系统时间
                checks.bz = "${view?.findViewById<EditText>(R.id.check_remark_input)?.text}"

                val checkCars = ArrayList<RecordingChildData>()
                val combustionCheck = RecordingChildData()
                combustionCheck.jcxmmc = "燃烧室清洗"
                val valveCheck = RecordingChildData()
                valveCheck.jcxmmc = "进气门清洗"
                // Items are added only when the total box is checked, then one per checked child.
                // For example, total and child2 checked gives a one-element list holding only the
                // valve item.
                if(view?.findViewById<AppCompatCheckBox>(R.id.check_project_total_box)?.isChecked == true){
                    view?.findViewById<AppCompatCheckBox>(R.id.check_project_child_box)?.run {
                        if(isChecked) checkCars.add(combustionCheck)
                    }
                    view?.findViewById<AppCompatCheckBox>(R.id.check_project_child_box2)?.run {
                        if(isChecked) checkCars.add(valveCheck)
                    }
                }
                // An anonymous TypeToken subclass keeps the generic List<RecordingChildData> type
                // for Gson's serialization.
                val checkCarsType = object :TypeToken<List<RecordingChildData>>(){}.type

                val gson = Gson()
                val carDataJson = gson.toJson(carData)
                val checkJson = gson.toJson(checks)
                val carsJson = gson.toJson(checkCars,checkCarsType)

                // The Gson strings are parsed back into org.json values so they nest as objects
                // and an array, giving {"car":{...},"check":{...},"checkCars":[...]}, rather than
                // embedded strings.
                val obj = JSONObject()
                obj.put("car", JSONObject(carDataJson))
                obj.put("check",JSONObject(checkJson))
                obj.put("checkCars",JSONArray(carsJson))

                val data = obj.toString()
                val ret = DataRequest.instance.addReport(data)
                // A null or empty response counts as failure. Otherwise the body must parse as a
                // JSON object, or the JSONObject constructor below throws.
                if(ret.isNullOrEmpty()){
                    logger.w("add report faild")
                    Toast.show(context?.getString(R.string.check_create_faild))
                }else{
                    logger.v("add report:$data success")
                    // The response's "data" field is the new check id. It is stored under
                    // FIND_CHECK_ID_KEY for the next page; without it creation failed.
                    val checkId = JSONObject(ret).optString("data")
                    if (checkId.isEmpty()) {
                        logger.w("add report result has no check id:$ret")
                        Toast.show(context?.getString(R.string.check_create_faild))
                        return@runAndShow
                    }
                    // The returned value of findCheck is not used here.
                    DataRequest.instance.findCheck(checkId)
                    PreUtils.put(this,Constant.FIND_CHECK_ID_KEY,checkId)
                    // The dialog is opened through a Runnable posted to mHandle instead of being
                    // called directly from this block.
                    mHandle.post(Runnable(){
                        showTipDialog()
                    })
                }
            }
        }
    }

    /** 检查用户输入内容是否满足创建报告条件 **/
    fun checkInputData():Boolean{
        // Checks run in a fixed order (name, car brand, phone, projects), and the first failure
        // shows its toast and returns false.
        logger.d("check input data")
        //检查用户是否输入姓名
        view?.findViewById<EditText>(R.id.valve_name_input)?.text?.let {
            if(it.isEmpty()){
                logger.d("user name is null,can not create report")
                Toast.show(mActivity?.getString(R.string.check_tip_input_name))
                return false
            }
        }
        //检查用户是否填写车辆品牌
        view?.findViewById<TextView>(R.id.check_carbrand_input)?.text?.let {
            if(it.isEmpty()){
                logger.d("user check car brand is null,can not create report")
                Toast.show(mActivity?.getString(R.string.check_tip_car_info))
                return false
            }
        }

        //检查用户是否填写电话号码
        "${view?.findViewById<EditText>(R.id.valve_telephone_input)?.text}".let {
            // The phone text must be exactly 11 characters. A missing view gives "null", which is
            // 4 characters and fails.
            if(it.isEmpty() || it.length != 11){
                logger.d("user input error phone number :$it")
                Toast.show(mActivity?.getString(R.string.check_input_phone_number))
                return false
            }
        }

        //检查用户检查项目
        val totalBox = view?.findViewById<AppCompatCheckBox>(R.id.check_project_total_box)
        // Passes when the total box is checked and at least one child is checked, or when any of
        // these boxes or the view is missing. With total checked and both children unchecked, it
        // falls through to the failure toast.
        if(totalBox == null || totalBox.isChecked){
            val childBox = (view ?: return true).findViewById<AppCompatCheckBox>(R.id.check_project_child_box)
            if(childBox == null || childBox.isChecked) return true
            val childBox2 = (view ?: return true).findViewById<AppCompatCheckBox>(R.id.check_project_child_box2)
            if(childBox2 == null || childBox2.isChecked) return true
        }
        logger.d("user not select check project")
        Toast.show(mActivity?.getString(R.string.check_tip_select_proj))
        return false
    }

    @Synchronized
    fun dismissDialog() {
        dialog?.run {
            if (isShowing) {
                hide()
                dismiss()
            }
            dialog = null
        }
    }

    /**
     * Dismisses first so the dialog does not outlive the navigation to the list destination.
     */
    fun enterCheckPage() {
        dismissDialog()
        //跳转到具体检查页面
        NavHostFragment.findNavController(this).navigate(R.id.fragment_check_to_list)
    }

    /**
     * Maps the two child boxes to the title: child only gives combustion, child2 only gives valve,
     * both give combined, and neither also gives the valve title.
     */
    private fun checkAndSetText(){
        val sysCheck = mView?.findViewById<AppCompatCheckBox>(R.id.check_project_child_box)?.isChecked ?: false
        val reportCheck = mView?.findViewById<AppCompatCheckBox>(R.id.check_project_child_box2)?.isChecked ?: false
        if(sysCheck && !reportCheck){
            mView?.findViewById<TextView>(R.id.check_valve_title)?.setText(R.string.report_combustion_check)
        }else if(!sysCheck && reportCheck){
            mView?.findViewById<TextView>(R.id.check_valve_title)?.setText(R.string.report_valve_check)
        }else if(sysCheck && reportCheck){
            mView?.findViewById<TextView>(R.id.check_valve_title)?.setText(R.string.combustion_valve_check)
        }else{
            mView?.findViewById<TextView>(R.id.check_valve_title)?.setText(R.string.report_valve_check)
        }
    }

    /**
     * Cache and preference keys shared with the car selection flow. The private setters keep them
     * read-only outside this class.
     */
    companion object {
        var CAR_BRAND_KEY = "car_brand_key"
            private set
        var CAR_SYS_KEY = "car_sys_key"
            private set
        var CAR_MODEL_KEY = "car_model_key"
            private set

        var SELECT_MODE_KEY = "select_mode_key"
            private set
        var SELECT_CAR_BRAND_KEY = "select_car_brand_key"
            private set
        var SELECT_CAR_SYS_KEY = "select_car_sys_key"
            private set
    }
}
