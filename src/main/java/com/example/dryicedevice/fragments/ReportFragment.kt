/*
 * Shows one check report, lets the user edit its carbon status checkboxes, advisor name, comment
 * and photos, and uploads, exports or shares it. flushView copies reportData into the views, and
 * uploadCheck reads the views back, packs the status fields as Base64 JSON into checkCar.bz and
 * sends them through DataRequest. The image area holds one group of four photo slots in report
 * modes 1 and 2 and two groups in mode 3. Each slot has a 1-based index that links the tap, the
 * chosen file, the upload that stores its URL and the hiding of its add button. curSelectImgIndex
 * and curSelectImgView carry the chosen slot from the selection dialog to that later upload.
 * Photos come from the gallery, the in-app photo dialog (also triggered by camera key events
 * posted over EventBus) or an external camera app whose output folder is watched with a
 * FileObserver.
 */
package com.example.dryicedevice.fragments

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.FileObserver
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListPopupWindow
import android.widget.ScrollView
import android.widget.TextView

import androidx.navigation.fragment.NavHostFragment

import cn.qqtheme.framework.picker.FilePicker
import cn.qqtheme.framework.util.StorageUtils

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.deepoove.poi.data.PictureRenderData
import com.example.dryicedevice.App
import com.example.dryicedevice.Constant
import com.example.dryicedevice.GlobalConfig
import com.example.dryicedevice.R
import com.example.dryicedevice.base.BaseFragment
import com.example.dryicedevice.jsondata.ReportData
import com.example.dryicedevice.net.DataRequest
import com.example.dryicedevice.net.HttpModel
import com.example.dryicedevice.utils.ACache
import com.example.dryicedevice.utils.FileUtil
import com.example.dryicedevice.utils.GetUriPathUtil
import com.example.dryicedevice.utils.ImgUtil
import com.example.dryicedevice.utils.PreUtils
import com.example.dryicedevice.utils.Toast
import com.example.dryicedevice.utils.WordUtil
import com.example.dryicedevice.utils.WxUtil
import com.example.dryicedevice.view.ImgSelectDialog
import com.example.dryicedevice.view.ReportPhotoDialog
import com.example.dryicedevice.view.SaveAsDialog
import com.example.dryicedevice.view.ShareDialog
import com.example.dryicedevice.view.WaitDialog
import com.google.gson.Gson
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.zalvorix.logutils.LogUtil
import com.zalvorix.logutils.Logger

import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.Locale

import kotlin.TypeCastException

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class ReportFragment : BaseFragment() {
    /**
     * Per-class logger; TAG below is its tag prefix and is passed to the static LogUtil calls, so
     * both logging styles share one tag.
     */
    internal val logger = Logger(javaClass.simpleName)
    internal val TAG = logger.logConfig.tagPrefix
    /**
     * Every reader goes through safe calls. While it is null, flushView shows placeholders,
     * uploadCheck does nothing and uploadImgAndReport uploads the file but skips the check-info
     * update.
     */
    internal var reportData: ReportData? = null
    private var shareDialog: Dialog? = null
    private var saveAsDialog: Dialog? = null
    /**
     * Read once, when the fragment object is built. It is used to name exported files, so a
     * missing value produces names such as report_null.docx.
     */
    internal val reportCheckId: String? =
        ACache.getString(Constant.CHECK_ID_KEY)
    /**
     * Read once at construction and never changed. A missing value means mode 1, and a non-numeric
     * stored value makes Integer.valueOf throw while the fragment is being created. Modes 1, 2 and
     * 3 choose the image layout and which checkCar image fields are used; other modes only log
     * errors and leave the image area empty.
     */
    private val reportMode =
        Integer.valueOf(ACache.getString(Constant.REPORT_MODE_KEY) ?: "1")
    /**
     * Filled by InitView in the order serious, heavier, slight. valueCheck uses it to keep a
     * single choice, and uploadCheck uses it to turn the checked box back into a status code.
     */
    private val checkBoxValueList = ArrayList<CheckBox>()
    private val checkboxCombustionList = ArrayList<CheckBox>()
    /**
     * Key under which GlobalConfig.dataConfig stores the recently used advisor names as an
     * ArrayList<String>.
     */
    private val GET_NAMES_LIST = "get_names_list"
    /**
     * A new dialog is built on every showPhotoDialog, and dismissPhotoDialog sets the field back
     * to null. captureAction only captures while this dialog is showing.
     */
    private var photoDialog: ReportPhotoDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Registration lasts from onCreate to onDestroy. Camera key events are therefore delivered
        // even while the fragment is not in front; captureAction ignores them unless the photo
        // dialog is showing.
        EventBus.getDefault().register(this)
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun InitModule() {
        // Each InitModule call reloads the report instead of reusing the reportData already held.
        flushReportData()
    }

    fun flushReportData() {
        // Also called after a successful uploadCheck and after uploadImgAndReport, so the screen
        // is redrawn from the data the server now holds.
        WaitDialog.runAndShow(mActivity, FlushReportDataTask(this))
    }

    internal fun dataNullTip() {
        Toast.show(context?.getString(R.string.read_check_report_faild))
        // Called from the loading task's worker thread; navigation runs on the main thread, while
        // this screen is still in front (a stopped or left screen cannot change).
        mHandle.post { if (isResumed) navToUpFragment() }
    }

    /**
     * Must run on the main thread because it writes to views. Fixed text fields are filled first,
     * then the status checkboxes and comment decoded from checkCar.bz, then the image slots for
     * the current mode. A failure while decoding bz is caught and does not stop the image step.
     */
    fun flushView() {
        mView?.apply {
            //init bar title
            findViewById<TextView>(R.id.title_layout_text)?.apply {
                text = getString(R.string.check_number)
            }
            //check number
            findViewById<TextView>(R.id.report_check_number)?.apply {
                // Each label fills a string-resource pattern. When reportData or the field is
                // null, a fixed placeholder goes in instead, so the label is never left with an
                // empty argument.
                val number = String.format(
                    getString(R.string.format_report_check_number),
                    reportData?.checkid ?: "S123456789"
                )
                text = number
            }
            //check child number
            findViewById<TextView>(R.id.report_check_child_number)?.apply {
                val childNumber = String.format(
                    getString(R.string.format_report_check_child_number),
                    reportData?.checkCar?.jczdh ?: "S4567890123"
                )
                text = childNumber
            }
            //car number
            findViewById<TextView>(R.id.report_car_number)?.apply {
                val carNumber = String.format(
                    getString(R.string.format_car_number),
                    reportData?.car?.cph ?: "京000001"
                )
                text = carNumber
            }
            //car brand
            findViewById<TextView>(R.id.report_car_brand)?.apply {
                val carBrand = String.format(
                    getString(R.string.format_car_brand),
                    reportData?.car?.cpp ?: "法拉利"
                )
                text = carBrand
            }
            //car model series
            findViewById<TextView>(R.id.report_car_number_series)?.apply {
                val modelSeries = String.format(
                    getString(R.string.format_car_number_series),
                    reportData?.car?.cxl ?: "法拉利珍藏版"
                )
                text = modelSeries
            }
            //car model
            findViewById<TextView>(R.id.report_car_model)?.apply {
                val model = String.format(
                    getString(R.string.format_car_model),
                    reportData?.car?.cxh ?: "法拉利001"
                )
                text = model
            }
            //car mileage
            findViewById<TextView>(R.id.report_car_mileage)?.apply {
                val mileage = String.format(
                    getString(R.string.format_car_mileage),
                    reportData?.car?.cgls ?: "0"
                )
                text = mileage
            }
            //check place
            findViewById<TextView>(R.id.report_check_place)?.apply {
                val checkPlace = String.format(
                    getString(R.string.format_car_check_place),
                    reportData?.checkCar?.jcxmmc ?: "发动机"
                )
                text = checkPlace
            }
            //car service advisor
            findViewById<EditText>(R.id.report_service_advisor_input)?.apply {
                // Unlike the labels, the advisor field has no placeholder: a null fwgw clears the
                // field, because setText(null) shows empty text.
                setText(reportData?.fwgw)
            }
            //check unit
            var checkUnit = reportData?.sgdw
            // Fallback order for the unit: the report's sgdw, then the saved preference, then
            // fullName, then placeholder text. checkUnit is therefore never null or empty when it
            // is formatted below.
            if (checkUnit.isNullOrEmpty() && PreUtils.get(App.context!!, Constant.GET_CHECK_UNIT_KEY, "").isNotEmpty()) {
                checkUnit = PreUtils.get(App.context!!, Constant.GET_CHECK_UNIT_KEY, "")
            }
            if (checkUnit.isNullOrEmpty()) {
                // fullName is used only when it is non-empty; otherwise checkUnit keeps its empty
                // or null value and the next step supplies the placeholder.
                checkUnit = reportData?.fullName?.takeIf { it.isNotEmpty() } ?: checkUnit
            }
            if (checkUnit.isNullOrEmpty()) {
                checkUnit = "示例检测单位"
            }
            findViewById<TextView>(R.id.report_check_unit)?.apply {
                val subUnit = String.format(
                    getString(R.string.format_car_check_unit),
                    checkUnit
                )
                text = subUnit
            }
            //device name
            val deviceInfo = GlobalConfig.instance.deviceData
            // With no device data the name label keeps whatever text the layout gave it. With
            // device data but a null bz, a placeholder name is shown.
            if (deviceInfo == null) {
                logger.w("device info is null,can not reset view")
            } else {
                findViewById<TextView>(R.id.report_device_name)?.apply {
                    val bz = deviceInfo.bz ?: "发动机检测仪"
                    text = String.format(getString(R.string.format_car_device_name), bz)
                }
            }

            // The status block is Base64-encoded JSON. A null reportData, checkCar or bz makes the
            // !! throw. Bad Base64 or bad JSON also throws. Every one of these is caught below,
            // and all later steps in this block are skipped, so the checkboxes and the comment
            // keep their current state.
            try {
                //combustion check
                val zt = JSONObject(
                    String(Base64.decode(reportData?.checkCar?.bz!!.toByteArray(), Base64.DEFAULT))
                )
                logger.v("zt json:${zt}")
                // Each takeIf passes the value on only when it matches its case, and apply returns
                // that same non-null Int, so the elvis chain stops at the first match. Example:
                // "2" fails the 0 and 1 tests and checks the heavier box. 0 unchecks all three.
                // Numbers above 3 change nothing. A non-numeric value throws
                // NumberFormatException, which is caught below.
                zt.optString(combustionStatuKey, "0").toInt().takeIf {
                    it == 0
                }?.apply {
                    checkboxCombustionList.forEach {
                        it.isChecked = false
                    }
                }?: zt.optString(combustionStatuKey, "0").toInt().takeIf {
                    it == 1
                }?.apply {
                    // Checking a box here fires combustionCheck, once InitView has attached it,
                    // and that unchecks the other two, so a reload cannot leave two boxes checked.
                    mView?.findViewById<CheckBox>(R.id.report_combustion_carbon_serious)?.isChecked =
                        true
                }?: zt.optString(combustionStatuKey, "0").toInt().takeIf {
                    it == 2
                }?.apply {
                    mView?.findViewById<CheckBox>(R.id.report_combustion_carbon_heavier)?.isChecked =
                        true
                }?: zt.optString(combustionStatuKey, "0").toInt().takeIf {
                    it == 3
                }?.apply {
                    mView?.findViewById<CheckBox>(R.id.report_combustion_carbon_slight)?.isChecked =
                        true
                }

                //value check
                zt.optString(valueStatuKey, "0").toInt().takeIf {
                    it == 0
                }?.apply {
                    checkBoxValueList.forEach {
                        it.isChecked = false
                    }
                }?: zt.optString(valueStatuKey, "0").toInt().takeIf {
                    it == 1
                }?.apply {
                    mView?.findViewById<CheckBox>(R.id.report_valve_carbon_serious)?.isChecked =
                        true
                }?: zt.optString(valueStatuKey, "0").toInt().takeIf {
                    it == 2
                }?.apply {
                    mView?.findViewById<CheckBox>(R.id.report_valve_carbon_heavier)?.isChecked =
                        true
                }?: zt.optString(valueStatuKey, "0").toInt().takeIf {
                    it == 3
                }?.apply {
                    mView?.findViewById<CheckBox>(R.id.report_valve_carbon_slight)?.isChecked =
                        true
                }

                //clear value
                mView?.findViewById<CheckBox>(R.id.report_clean_valve)?.apply {
                    // Any non-zero number checks the clean box. "0" or a missing key unchecks it.
                    // A non-numeric value throws and ends the block.
                    zt.optString(enableClearValue, "0").toInt().let {
                        isChecked = it != 0
                    }
                }
                //clear combustion
                mView?.findViewById<CheckBox>(R.id.report_clean_combustion)?.apply {
                    zt.optString(enableClearCombustion, "0").toInt().let {
                        isChecked = it != 0
                    }
                }
                //suggest
                findViewById<EditText>(R.id.report_comment_input)?.apply {
                    // Set last, so any failure above leaves the comment box unchanged. A missing
                    // key gives empty text.
                    setText(zt.optString(
                        suggestKey, ""))
                }
            } catch (e: Exception) {
                logger.e(TAG, "from bz json trans data error:" + LogUtil.objToString(e))
            }


            // In mode 3, group i uses the qxq, qxQ2, qxQ3 and qxQ4 fields when i is even and the
            // qxh, qxH2, qxH3 and qxH4 fields when i is odd. Mode 2 always uses the qxh set and
            // mode 1 the qxq set.
            when (reportMode) {
                3 -> {
                    val checkParentLen = findViewById<LinearLayout>(R.id.check_img_layout).childCount
                    // Inside this branch the expression always gives 1, so images load only when
                    // both mode-3 groups exist. Branches 2 and 1 get 0 and need just one group.
                    val needFlushLen = if (reportMode == 1 || reportMode == 2) 0 else 1
                    if (checkParentLen > needFlushLen) {
                        //flush construction img
                        var index = 0
                        for (i in 0 until checkParentLen) {
                            val checkTypeItemLayout = findViewById<LinearLayout>(R.id.check_img_layout).getChildAt(i)
                            //set check name
                            checkTypeItemLayout.findViewById<TextView>(R.id.report_check_name1)?.apply {
                                text = reportData?.checkCar?.jcxmmc
                            }
                            //check img1
                            val img1 = if (i % 2 == 0) {
                                reportData?.checkCar?.qxq
                            } else {
                                reportData?.checkCar?.qxh
                            }
                            val imgView1 = checkTypeItemLayout.findViewById<ImageView>(R.id.report_check_img1)
                            // index is incremented before use and runs 1 to 4 within a group.
                            // Group 0 therefore gets indices 1 to 4 and group 1 gets 5 to 8. This
                            // matches AddImgClickListener and uploadImgAndReport, and
                            // showImgAndHideBtn maps the index back to its group and slot.
                            val imgIndex = i * 4 + ++index
                            checkAndLoadImgUrl(img1, imgView1, imgIndex)
                            //check img2
                            val img2 = if (i % 2 == 0) {
                                reportData?.checkCar?.qxQ2
                            } else {
                                reportData?.checkCar?.qxH2
                            }
                            val imgView2 = checkTypeItemLayout.findViewById<ImageView>(R.id.report_check_img2)
                            checkAndLoadImgUrl(img2, imgView2, i * 4 + ++index)
                            //check2 img1
                            val img3 = if (i % 2 == 0) {
                                reportData?.checkCar?.qxQ3
                            } else {
                                reportData?.checkCar?.qxH3
                            }
                            val imgView3 = checkTypeItemLayout.findViewById<ImageView>(R.id.report_check2_img1)
                            checkAndLoadImgUrl(img3, imgView3, i * 4 + ++index)
                            //check2 img2
                            val img4 = if (i % 2 == 0) {
                                reportData?.checkCar?.qxQ4
                            } else {
                                reportData?.checkCar?.qxH4
                            }
                            val imgView4 = checkTypeItemLayout.findViewById<ImageView>(R.id.report_check2_img2)
                            checkAndLoadImgUrl(img4, imgView4, i * 4 + ++index)
                            // Reset so the next group's slots again add 1 to 4 on top of i * 4.
                            index = 0
                        }
                    }
                }
                // A single group filled from the qxh field set, with fixed slot indices 1 to 4.
                2 -> {
                    val checkParentLen = findViewById<LinearLayout>(R.id.check_img_layout).childCount
                    val needFlushLen = if (reportMode == 1 || reportMode == 2) 0 else 1
                    if (checkParentLen > needFlushLen) {
                        val checkTypeItemLayout = findViewById<LinearLayout>(R.id.check_img_layout).getChildAt(0)
                        //set check name
                        checkTypeItemLayout.findViewById<TextView>(R.id.report_check_name1)?.apply {
                            text = reportData?.checkCar?.jcxmmc
                        }
                        //check img1
                        val img1 = reportData?.checkCar?.qxh
                        val imgView1 = checkTypeItemLayout.findViewById<ImageView>(R.id.report_check_img1)
                        checkAndLoadImgUrl(img1, imgView1, 1)
                        //check img2
                        val img2 = reportData?.checkCar?.qxH2
                        val imgView2 = checkTypeItemLayout.findViewById<ImageView>(R.id.report_check_img2)
                        checkAndLoadImgUrl(img2, imgView2, 2)
                        //check2 img1
                        val img3 = reportData?.checkCar?.qxH3
                        val imgView3 = checkTypeItemLayout.findViewById<ImageView>(R.id.report_check2_img1)
                        checkAndLoadImgUrl(img3, imgView3, 3)
                        //check2 img2
                        val img4 = reportData?.checkCar?.qxH4
                        val imgView4 = checkTypeItemLayout.findViewById<ImageView>(R.id.report_check2_img2)
                        checkAndLoadImgUrl(img4, imgView4, 4)
                    }
                }
                // A single group filled from the qxq field set, with fixed slot indices 1 to 4.
                1 -> {
                    val checkParentLen = findViewById<LinearLayout>(R.id.check_img_layout).childCount
                    val needFlushLen = if (reportMode == 1 || reportMode == 2) 0 else 1
                    if (checkParentLen > needFlushLen) {
                        val checkTypeItemLayout = findViewById<LinearLayout>(R.id.check_img_layout).getChildAt(0)
                        //set check name
                        checkTypeItemLayout.findViewById<TextView>(R.id.report_check_name1)?.apply {
                            text = reportData?.checkCar?.jcxmmc
                        }
                        //check img1
                        val img1 = reportData?.checkCar?.qxq
                        val imgView1 = checkTypeItemLayout.findViewById<ImageView>(R.id.report_check_img1)
                        checkAndLoadImgUrl(img1, imgView1, 1)
                        //check img2
                        val img2 = reportData?.checkCar?.qxQ2
                        val imgView2 = checkTypeItemLayout.findViewById<ImageView>(R.id.report_check_img2)
                        checkAndLoadImgUrl(img2, imgView2, 2)
                        //check2 img1
                        val img3 = reportData?.checkCar?.qxQ3
                        val imgView3 = checkTypeItemLayout.findViewById<ImageView>(R.id.report_check2_img1)
                        checkAndLoadImgUrl(img3, imgView3, 3)
                        //check2 img2
                        val img4 = reportData?.checkCar?.qxQ4
                        val imgView4 = checkTypeItemLayout.findViewById<ImageView>(R.id.report_check2_img2)
                        checkAndLoadImgUrl(img4, imgView4, 4)
                    }
                }
                else -> logger.e("can not trans $reportMode ,need check code")
            }
        }
    }

    /**
     * A null or empty URL leaves the slot untouched, so its add button stays visible. Otherwise
     * Glide loads into the view, and a successful load hides that slot's add icon and text through
     * showImgAndHideBtn.
     */
    private fun checkAndLoadImgUrl(url: String?, imageView: ImageView, index: Int) {
        url ?: return
        if (url.isNotEmpty()) {
            Glide.with(this)
                .load(url)
                .addListener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        // Returning false from either callback lets Glide carry on with its normal
                        // handling. A failed load only logs, so the add button stays visible.
                        logger.w("load url:$url img faild,exception:" + LogUtil.objToString(e))
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable?,
                        model: Any?,
                        target: Target<Drawable>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        logger.v("success load url:$url img")
                        showImgAndHideBtn(index)
                        return false
                    }
                })
                .into(imageView)
        }
    }

    @SuppressLint("InflateParams")
    override fun InitView(view: View) {
        // Inflates one image group for modes 1 and 2 and two for mode 3. The !! means
        // fragment_report must contain check_img_layout.
        when (reportMode) {
            1, 2 -> {
                val layoutItem1 =
                    layoutInflater.inflate(R.layout.report_imgs_item_layout, null, false)
                view.findViewById<LinearLayout>(R.id.check_img_layout)!!.addView(layoutItem1)
            }
            3 -> {
                val layoutItem1 =
                    layoutInflater.inflate(R.layout.report_imgs_item_layout, null, false)
                val layoutItem2 =
                    layoutInflater.inflate(R.layout.report_imgs_item_layout, null, false)
                view.findViewById<LinearLayout>(R.id.check_img_layout)!!.addView(layoutItem1)
                view.findViewById<LinearLayout>(R.id.check_img_layout)!!.addView(layoutItem2)
            }
            else -> logger.e("can not trans mode:$reportMode ")
        }
        //set check name
        val length = view.findViewById<LinearLayout>(R.id.check_img_layout).childCount
        // Headings are set only when there are more groups than this threshold, so an unknown
        // mode, which inflates no group, is skipped.
        val needFlushLen = if (reportMode == 1 || reportMode == 2) 0 else 1
        if (length > needFlushLen) {
            for (i in 0 until length) {
                val checkTypeItemLayout = view.findViewById<LinearLayout>(R.id.check_img_layout).getChildAt(i)
                checkTypeItemLayout.findViewById<TextView>(R.id.report_construction_first_text)?.apply {
                    // Group 0 gets the first heading in modes 1 and 3 and the last heading in mode
                    // 2. Group 1 exists only in mode 3 and gets the last heading there.
                    text = when (i) {
                        0 -> {
                            if (reportMode == 1 || reportMode == 3) mActivity?.getString(R.string.report_construction_first) else if (reportMode == 2) mActivity?.getString(R.string.report_construction_last) else mActivity?.getString(R.string.report_construction_first)
                        }
                        1 -> {
                            if (reportMode == 1) mActivity?.getString(R.string.report_construction_first) else if (reportMode == 2 || reportMode == 3) mActivity?.getString(R.string.report_construction_last) else mActivity?.getString(R.string.report_construction_first)
                        }
                        else -> {
                            logger.e(
                                "can not trans index:$i " +
                                        ",report mode:$reportMode " +
                                        ",so set report_construction_first_text faild"
                            )
                            mActivity?.getString(R.string.report_construction_first)
                        }
                    }
                }
            }
        }


        //service advisor name recently
        val editView = view.findViewById<EditText>(R.id.report_service_advisor_input)
        val downIcon = view.findViewById<ImageView>(R.id.advisor_down_icon)
        // The down icon opens the recent-names popup under the advisor field.
        listenViewShowListPopup(editView, downIcon)

        //combustion check init
        checkboxCombustionList.add(view.findViewById<CheckBox>(R.id.report_combustion_carbon_serious))
        checkboxCombustionList.add(view.findViewById<CheckBox>(R.id.report_combustion_carbon_heavier))
        checkboxCombustionList.add(view.findViewById<CheckBox>(R.id.report_combustion_carbon_slight))

        //value check init
        checkBoxValueList.add(view.findViewById<CheckBox>(R.id.report_valve_carbon_serious))
        checkBoxValueList.add(view.findViewById<CheckBox>(R.id.report_valve_carbon_heavier))
        checkBoxValueList.add(view.findViewById<CheckBox>(R.id.report_valve_carbon_slight))

        //listen combustion check
        view.findViewById<CheckBox>(R.id.report_combustion_carbon_serious)
            .setOnCheckedChangeListener(combustionCheck)
        view.findViewById<CheckBox>(R.id.report_combustion_carbon_heavier)
            .setOnCheckedChangeListener(combustionCheck)
        view.findViewById<CheckBox>(R.id.report_combustion_carbon_slight)
            .setOnCheckedChangeListener(combustionCheck)

        //listen value check
        view.findViewById<CheckBox>(R.id.report_valve_carbon_serious)
            .setOnCheckedChangeListener(valueCheck)
        view.findViewById<CheckBox>(R.id.report_valve_carbon_heavier)
            .setOnCheckedChangeListener(valueCheck)
        view.findViewById<CheckBox>(R.id.report_valve_carbon_slight)
            .setOnCheckedChangeListener(valueCheck)

        //return btn
        view.findViewById<View>(R.id.return_btn)
            .setOnClickListener { navToUpFragment() }
        //print btn
        view.findViewById<Button>(R.id.report_print_btn)
            .setOnClickListener { showPrintDialog() }
        //upload btn
        view.findViewById<Button>(R.id.report_upload_btn)
            .setOnClickListener {
                // Collects the edited fields and photos' status and uploads them.
                uploadCheck() }
        //saveAs btn
        view.findViewById<Button>(R.id.report_saveas_btn)
            .setOnClickListener { saveAsReport() }
        //share btn
        view.findViewById<Button>(R.id.report_share_btn)
            .setOnClickListener { shareReport() }

        //init report imgs
        val imgsParentLen = view.findViewById<LinearLayout>(R.id.check_img_layout).childCount
        // Uses the same threshold as above, so in mode 3 click listeners are attached only when
        // both groups exist.
        val canOpLen = if (reportMode == 1 || reportMode == 2) 0 else 1
        if (imgsParentLen > canOpLen) {
            for (i in 0 until imgsParentLen) {
                // One listener per group is shared by its four slots. It tells them apart by view
                // id and uses the group number to offset the index in mode 3.
                val addImgClickListener = AddImgClickListener(reportMode, i)
                val checkParent = view.findViewById<LinearLayout>(
                    R.id.check_img_layout).getChildAt(i)
                checkParent.findViewById<ImageView>(R.id.report_check_img1).setOnClickListener(addImgClickListener)
                checkParent.findViewById<ImageView>(R.id.report_check_img2).setOnClickListener(addImgClickListener)
                checkParent.findViewById<ImageView>(R.id.report_check2_img1).setOnClickListener(addImgClickListener)
                checkParent.findViewById<ImageView>(R.id.report_check2_img2).setOnClickListener(addImgClickListener)

            }
        }
    }

    /**
     * A chosen name replaces the field's text. Empty entries are ignored, so they never wipe the
     * field.
     */
    private fun listenViewShowListPopup(belowView: EditText, clickBtn: View) {
        val itemListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                logger.d("edit view input click,position:$position")
                (parent?.getItemAtPosition(position) as String).let {
                    if (it.isEmpty()) {
                        return
                    }
                    belowView.setText(it)
                }
            }
        }
        clickBtn.setOnClickListener {
            logger.d("edit view:$it click")
            showNamesList(belowView, itemListener)
        }
    }

    /**
     * The names list is read fresh from GlobalConfig.dataConfig on each opening. A missing entry
     * makes the cast throw, and an empty list returns early; in both cases no popup appears.
     */
    private fun showNamesList(belowView: EditText, listener: AdapterView.OnItemClickListener) {
        mActivity?.also { activity ->
            try {
                // The edit view's tag is true while a popup is open, so repeated taps do not stack
                // popups. The dismiss listener sets it back to false.
                if (belowView.tag == true) {
                    logger.d("below view has show list")
                    return
                }
                val list = GlobalConfig.dataConfig.getAsObject(GET_NAMES_LIST) as ArrayList<String>
                logger.i("names list size " + list.size)
                if (list.size <= 0) return
                val dataAdapter = object : BaseAdapter() {
                    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
                        var convertView = convertView
                        if (convertView == null) {
                            convertView = layoutInflater.inflate(R.layout.texture_spinner_adapter_layout, null)
                        }
                        // A row layout is inflated only when there is no view to reuse.
                        convertView!!.findViewById<TextView>(R.id.deptName).text = getItem(position)
                        return convertView
                    }

                    override fun getItemId(position: Int): Long {
                        // Item ids come from the string hash, so identical names get the same id.
                        return list.get(position).hashCode().toLong()
                    }

                    override fun getItem(position: Int): String {
                        return list.get(position)
                    }

                    override fun getCount(): Int {
                        return list.size
                    }
                }

                val listPopup = ListPopupWindow(activity)
                listPopup.setAdapter(dataAdapter)
                listPopup.setAnchorView(belowView)
                listPopup.setModal(true)
                // The outer listener runs before the popup closes; dismissing then fires the
                // dismiss listener, which clears the tag.
                listPopup.setOnItemClickListener { parent, itemView, position, id ->
                    listener.onItemClick(parent, itemView, position, id)
                    listPopup.dismiss()
                }
                listPopup.setOnDismissListener {
                    belowView.tag = false
                }
                logger.d("show list popup window ")
                belowView.setTag(true)
                listPopup.show()
            } catch (e: Exception) {
                logger.w("from config get nams data faild ,so don't show name list")
            }
        }


    }

    /**
     * The name goes to the front of the stored list, and a null or empty name is not stored.
     */
    private fun saveNameToConfig(name: String?) {
        logger.d("save name:$name to config")
        if (name.isNullOrEmpty()) {
            return
        }
        val list = try {
            GlobalConfig.dataConfig.getAsObject(GET_NAMES_LIST) as ArrayList<String>
        } catch (e: Exception) {
            logger.w("from config get nams data faild")
            ArrayList<String>()
        }
        // Trimming happens before the insert, so the list can end at six entries. Example: five
        // stored names and a new name give six, and the next save trims back to five before
        // adding.
        while (list.size > 5) {
            list.removeAt(list.size - 1)
        }
        // A name already in the list is moved to the front rather than stored twice.
        if (list.contains(name)) {
            list.remove(name)
        }
        list.add(0, name)
        GlobalConfig.dataConfig.put(GET_NAMES_LIST, list)
    }

    @Synchronized
    private fun showPrintDialog() {
        logger.d("navigate to preview fragment")
        // Printing is handled by the preview screen reached through this navigation action.
        NavHostFragment.findNavController(this).navigate(R.id.fragment_report_to_preview)
    }

    /**
     * Nothing happens when reportData or checkCar is null. The first Runnable builds and sends the
     * data and the second shows the result, reading the statu value the first one left.
     */
    private fun uploadCheck() {
        logger.v("upload check info")
        reportData?.checkCar?.apply {
            var statu = false
            WaitDialog.runAndShow(mActivity, Runnable {
                saveNameToConfig(mView?.findViewById<EditText>(R.id.report_service_advisor_input)?.text.toString())
                val countObj = JSONObject()
                var combustionStatu = "0"
                // Only checked boxes overwrite the code, so with no box checked it stays "0". The
                // single-choice listeners keep at most one box checked.
                checkboxCombustionList.forEach {
                    if (it.isChecked) {
                        combustionStatu = when (it.id) {
                            R.id.report_combustion_carbon_serious -> "1"
                            R.id.report_combustion_carbon_heavier -> "2"
                            R.id.report_combustion_carbon_slight -> "3"
                            else -> "0"
                        }
                    }
                }
                var valueStatu = "0"
                checkBoxValueList.forEach {
                    if (it.isChecked) {
                        valueStatu = when (it.id) {
                            R.id.report_valve_carbon_serious -> "1"
                            R.id.report_valve_carbon_heavier -> "2"
                            R.id.report_valve_carbon_slight -> "3"
                            else -> "0"
                        }
                    }
                }
                // Uses the same companion keys that flushView decodes, with codes 1, 2 and 3 for
                // serious, heavier and slight.
                countObj.put(combustionStatuKey, combustionStatu)
                countObj.put(valueStatuKey, valueStatu)
                countObj.put(suggestKey, view?.findViewById<EditText>(R.id.report_comment_input)?.text.toString())
                countObj.put(enableClearValue, if (view?.findViewById<CheckBox>(R.id.report_clean_valve)?.isChecked == true) "1" else "0")
                countObj.put(enableClearCombustion, if (view?.findViewById<CheckBox>(R.id.report_clean_combustion)?.isChecked == true) "1" else "0")

                // Replaces bz on the loaded checkCar itself before it is serialized.
                // Base64.DEFAULT wraps lines and ends with a newline, and flushView decodes with
                // the same flag.
                this.bz = String(Base64.encode(countObj.toString().toByteArray(), Base64.DEFAULT))
                val reportJsonObj = JSONObject()
                // The upload time is formatted with Constant.DATE_FORMAT in the device locale.
                val nowStr = SimpleDateFormat(Constant.DATE_FORMAT, Locale.getDefault()).format(Date())
                logger.d("upload report time:$nowStr")
                reportJsonObj.put("checkid", this.id)
                reportJsonObj.put("qxsj", nowStr)
                reportJsonObj.put("fwgw", view?.findViewById<EditText>(R.id.report_service_advisor_input)?.editableText.toString())
                // The stored unit preference wins. Without it the device's gs value is used, and
                // an empty string when there is no device data.
                reportJsonObj.put("sgdw", PreUtils.get(App.context!!, Constant.GET_CHECK_UNIT_KEY, GlobalConfig.instance.deviceData?.gs ?: ""))
                // && means the report info is sent only when the check-info update succeeded, and
                // statu is true only if both calls succeed.
                statu = DataRequest.instance.updateCheckInfo(Gson().toJson(this)) &&
                        DataRequest.instance.updateReportInfo(reportJsonObj.toString())
                logger.i("upload check info statu:$statu")
            }, Runnable {
                // After a successful upload the report is reloaded, so the screen shows the saved
                // values.
                if (statu) {
                    Toast.show(mActivity?.getString(R.string.upload_success))
                    flushReportData()
                } else {
                    Toast.show(mActivity?.getString(R.string.upload_check_info_faild))
                }
            })
        }
    }
    private fun uploadReport() {
        fun showFaildStatu() {
            val faildMsg = activity?.getString(R.string.upload_faild)
            Toast.show(faildMsg)
        }
        if (reportData?.id?.isEmpty() != false) {
            LogUtil.e(TAG, "check report or report id is null,cannot upload report")
            showFaildStatu()
            return
        }
        getScrollBitmap()?.also {  bitmap ->
            mActivity?.also { context ->
                reportData?.checkid?.apply {
                    WaitDialog.runAndShow(context, Runnable {
                        val savePath = FileUtil.instance.getAppRootDir(context)
                        FileUtil.instance.createDir(File(savePath))
                        val file = File(savePath, "report.png")
                        val success = ImgUtil.saveBitmapToPath(bitmap, file.absolutePath)
                        LogUtil.d(TAG, "save report png to path:${file.absolutePath} ,success:$success")
                        val resultPath = DataRequest.instance.uploadFile(file.absolutePath)
                        if (resultPath.isNullOrEmpty()) {
                            return@Runnable
                        }
                        LogUtil.d(TAG, "upload report success,remote save path:$resultPath")
                        try {
                            val jsonObj = JSONObject()
                            jsonObj.put("checkid", this)
                            jsonObj.put("sgwj", resultPath)
                            val updateStatu = DataRequest.instance.updateReportInfo(jsonObj.toString())
                            LogUtil.i(TAG, "request update report path,success:$updateStatu local save path:${file.absolutePath}")
                            if (updateStatu) {
                                Toast.show(context.getString(R.string.upload_success))
                            } else {
                                Toast.show(context.getString(R.string.upload_faild))
                            }
                        } catch (e: Exception) {
                            LogUtil.w(TAG, "upload check report path faild,error:" + LogUtil.objToString(e))
                            Toast.show(context.getString(R.string.upload_faild))
                        }
                    })
                }
            }
        }
    }

    private fun saveAsReport() {
        LogUtil.d(
            TAG,
            "user click save as btn"
        )
        showSaveAsDialog()
    }

    @Synchronized
    private fun showSaveAsDialog() {
        //show dialog
        if (saveAsDialog == null) {
            // Built once and reused until dismissSaveAsDialog sets the field back to null. With no
            // activity the field stays null, and show below does nothing.
            saveAsDialog = mActivity?.let { context ->
                SaveAsDialog(context, mView as ViewGroup).apply {
                    //pdf
                    view.findViewById<ImageView>(R.id.save_as_pdf_icon).setOnClickListener { saveToPdf() }
                    //word
                    view.findViewById<ImageView>(R.id.save_as_word_icon).setOnClickListener { saveToWord() }
                }
            }
        }
        // Keeps a second tap from showing a dialog that is already up.
        if (saveAsDialog?.isShowing == true) return
        saveAsDialog?.show()
    }

    @Synchronized
    private fun dismissSaveAsDialog() {
        if (saveAsDialog?.isShowing == true) {
            saveAsDialog?.apply {
                hide()
                dismiss()
            }
        }
        // Cleared even if the dialog was not showing, so the next open builds a fresh dialog with
        // fresh click listeners.
        saveAsDialog = null
    }

    private fun shareReport() {
        LogUtil.d(
            TAG,
            "user click share btn"
        )
        showShareDialog()
    }

    /**
     * Type 1 sends to a WX chat session, type 2 to the WX timeline, type 3 goes to sharedToQQ, and
     * any other value does nothing. The share dialog is closed before the work starts.
     */
    internal fun sharedReport(type: Int) {
        LogUtil.d(
            TAG,
            "user shared to $type"
        )
        dismissShareDialog()
        WaitDialog.runAndShow(mActivity, Runnable {
            // The image of the report is taken first; without it the share fails with a toast.
            val scrollViewBitmap = getScrollBitmap()
            if (scrollViewBitmap == null) {
                Toast.show(mActivity?.getString(R.string.shared_faild))
                return@Runnable
            }
            logger.d("get scrollview bitmap, shared to :$type")
            scrollViewBitmap.apply {
                when(type){
                    1, 2 ->{
                        reportData?.checkid?.also { checkid ->
                            val reportUrl = HttpModel.instance.getParamUrl(Constant.SHARE_REPORT_URL, hashMapOf<String, String>().apply {
                                put("id", checkid)
                            })
                            sharedToWechat("${reportData?.checkid}", reportUrl, this, type)
                        }
                    }
                    3 -> {
                        sharedToQQ(this)
                    }
                    else ->{}
                }

            }
        }, null)
    }

    private fun sharedToQQ(bitmap: Bitmap) {
        LogUtil.d(
            TAG,
            "user shared to qq"
        )
    }

    /**
     * When the WX API object is missing, the share fails with a toast.
     */
    private fun sharedToWechat(name: String, url: String, bitmap: Bitmap, type: Int) {
        LogUtil.d(
            TAG,
            "user shared to wechat，mode:$type"
        )
        if (WxUtil.instance.wxAPi == null) {
            Toast.show(mActivity?.getString(R.string.shared_faild))
            return
        }
        WxUtil.instance.wxAPi?.also { iwxapi ->
            if ((type == 2) && iwxapi.isWXAppInstalled() && iwxapi.getWXAppSupportAPI() < 0x21020001) {
                LogUtil.w(
                    TAG,
                    "user wx version not supper shared"
                )
                Toast.show(mActivity?.getString(R.string.shared_version_low))
                return
            } else if (!iwxapi.isWXAppInstalled()) {
                LogUtil.w(
                    TAG,
                    "user not install wx app,can not shared"
                )
                Toast.show(mActivity?.getString(R.string.shared_not_install_wx))
                return
            } else {
                LogUtil.d(
                    TAG,
                    "user wx version supper shared"
                )
                val req = SendMessageToWX.Req()
                // The message is a web page link with a title, a three-line description and a
                // thumbnail of the report image.
                req.transaction = "url"
                req.message = getShareWXMediaMessage(name, url, bitmap)
                mActivity?.also {
                    req.userOpenId = WxUtil.instance.getUserOpenId(it)
                }
                // Type 1 maps to a session and type 2 to the timeline. Any other value logs and
                // falls back to a session.
                req.scene = when (type) {
                    1 -> {
                        SendMessageToWX.Req.WXSceneSession
                    }
                    2 -> {
                        SendMessageToWX.Req.WXSceneTimeline
                    }
                    else -> {
                        LogUtil.w(TAG, "can not get mode:$type ,shared to default session")
                        SendMessageToWX.Req.WXSceneSession
                    }
                }
                // sendReq only reports whether the request was handed off; false gives the failure
                // toast.
                val result = iwxapi.sendReq(req)
                LogUtil.i(TAG, "send wx req statu:$result")
                if (!result) {
                    Toast.show(mActivity?.getString(R.string.shared_faild))
                }
            }
        }
    }

    fun getShareWXMediaMessage(id: String, url: String, bitmap: Bitmap): WXMediaMessage {
        logger.d("share web url :$url")
        val webpage = WXWebpageObject()
        webpage.webpageUrl = url
        val msg = WXMediaMessage(webpage)
        msg.title = mActivity?.getString(R.string.share_report_title)
        // The description has three lines: the id, the current time in Constant.DATE_FORMAT, and
        // the tap-for-details text, or an empty line without an activity.
        msg.description = StringBuilder(id)
            .append("\n")
            .append(SimpleDateFormat(Constant.DATE_FORMAT, Locale.getDefault()).format(Date()))
            .append("\n")
            .append(mActivity?.getString(R.string.click_read_details)?:"")
            .toString()

        // The full report image is scaled with filtering to a 100 by 100 thumbnail, which is then
        // sent as bytes.
        val thumbBm = Bitmap.createScaledBitmap(bitmap, 100, 100, true)
        msg.thumbData = ImgUtil.bitmapToByteArray(thumbBm)
        return msg
    }

    @Synchronized
    private fun showShareDialog() {
        //show dialog
        if (shareDialog == null) {
            // Built once and reused until dismissShareDialog sets the field back to null. Its
            // buttons close the dialog or call sharedReport with type 1 or type 2.
            shareDialog = mActivity?.let { context ->
                ShareDialog(context, mView as ViewGroup).apply {
                    //close
                    view.findViewById<ImageView>(R.id.share_close_btn).setOnClickListener { dismissShareDialog() }
                    //wechat session
                    view.findViewById<View>(R.id.share_wechat_btn).setOnClickListener { sharedReport(1) }
                    //wechat friends
                    view.findViewById<View>(R.id.share_fringds_btn).setOnClickListener { sharedReport(2) }
                }
            }
        }
        if (shareDialog?.isShowing == true) return
        shareDialog?.show()
    }

    /**
     * Always clears the field, so the next showShareDialog builds a new dialog.
     */
    internal fun dismissShareDialog() {
        if (shareDialog?.isShowing == true) {
            shareDialog?.apply {
                hide()
                dismiss()
            }
        }
        shareDialog = null
    }

    /**
     * Returns an image of the whole scrolling report, with the height of the bottom buttons
     * removed. It returns null when there is no view or the capture fails.
     */
    private fun getScrollBitmap(): Bitmap? {
        val scrollViewBitmap = mView?.findViewById<ScrollView>(R.id.report_scroll_view)?.let { scrollView ->
            ImgUtil.getBitmapByScrollView(scrollView)
        }
        // The save-as button's height plus its bottom margin, when it has margin params, is taken
        // as the button bar's height. Without a root view the height is 0.
        val bottomViewHeight = mView?.let {
            val bottomView = it.findViewById<Button>(R.id.report_saveas_btn)
            (bottomView.layoutParams as? ViewGroup.MarginLayoutParams)?.let { params ->
                bottomView.height + params.bottomMargin
            }?: bottomView.height
        }?:0
        // With no bar height the full image is used. Otherwise ImgUtil.interceptBitmap gets the
        // full width and the reduced height. Example: a 2000 px image with a 120 px button and a
        // 24 px margin gives 1856 px.
        val finalBitmap = if (bottomViewHeight == 0) {
            scrollViewBitmap
        } else {
            scrollViewBitmap?.let {
                ImgUtil.interceptBitmap(it, it.width, it.height - bottomViewHeight)
            }
        }
        if (finalBitmap == null) LogUtil.w(TAG, "get scrool view bitmap,but it is null")
        return finalBitmap
    }

    /**
     * Writes report_<reportCheckId>.docx into the download directory through WordUtil. The save-as
     * dialog is closed first.
     */
    internal fun saveToWord() {
        dismissSaveAsDialog()
        val path = FileUtil.instance.getDownloadDir()+ File.separator
        logger.i("user select save dir:$path")
        WaitDialog.runAndShow(mActivity, Runnable {
            val savePath = path+"report_${reportCheckId}.docx"
            val data = HashMap<String, Any>()
            if (mActivity != null) {
                getScrollBitmap()?.apply{
                    // The image is added under the img key as 530 by 842 PNG data. When there is
                    // no activity or no image, the map stays empty and generateWord is still
                    // called.
                    data["img"] = PictureRenderData(530, 842, ".png", ImgUtil.bitmapToByteArray(this))
                }
            }
            WordUtil.getInstance().generateWord(
                savePath,
                data,
                mActivity
            )
        }, null)

    }

    /**
     * Writes the report image as report_<reportCheckId>.jpg into the download directory and
     * reports the result with a toast. With no image, nothing is written and no toast appears.
     */
    internal fun saveToPdf() {
        dismissSaveAsDialog()
        val path = FileUtil.instance.getDownloadDir()+ File.separator
        logger.i("user select save dir:$path")
        WaitDialog.runAndShow(mActivity, Runnable {
            getScrollBitmap()?.apply {
                val savePath = path+"report_${reportCheckId}.jpg"
                if (ImgUtil.saveBitmapToPath(this, savePath)) {
                    Toast.show("save success,path:$savePath")
                } else {
                    Toast.show(mActivity?.getString(R.string.save_faild_cannot_writ))
                }
            }
        }, null)
    }

    /**
     * Full path of the last file the FileObserver saw created. It is reset when the external
     * camera starts, and onResume reads it.
     */
    var absPath: String? = null
    private var fileObserver: FileObserver? = null
    /**
     * Stores the tapped slot's view and index before the dialog opens, because every way of
     * choosing a photo later reads them. The dialog offers the gallery, the in-app photo dialog
     * and an external camera app.
     */
    private fun showSelectImgDialog(imgView: View?, imageIndex: Int) {
        try {
            curSelectImgView = imgView as ImageView
        } catch (e: TypeCastException) {
            LogUtil.e(
                TAG,
                "from view to imageView error,e:" + LogUtil.objToString(e)
            )
        }
        curSelectImgIndex = imageIndex
        mActivity?.also { context ->
            mView?.also { parentView ->
                val selectDialog = ImgSelectDialog(context, parentView as ViewGroup)
                selectDialog.view.findViewById<TextView>(R.id.selectImg).setOnClickListener {
                    logger.d("select local img")
                    selectDialog.dismiss()
                    // Picks an openable image. Request code 1 is the one onActivityResult handles.
                    val intent = Intent(Intent.ACTION_GET_CONTENT)
                    intent.type = "image/*"//限制上传的格式
                    intent.addCategory(Intent.CATEGORY_OPENABLE)
                    startActivityForResult(intent, 1)
                }
                selectDialog.view.findViewById<TextView>(R.id.capture).setOnClickListener {
                    logger.d("show capture img dialog")
                    selectDialog.dismiss()
                    // Passes the slot on, because showPhotoDialog sets the same view and index
                    // again before showing.
                    showPhotoDialog(imgView, imageIndex)
                }
                selectDialog.view.findViewById<TextView>(R.id.captureApp).setOnClickListener {
                    logger.d("capture from other app")
                    selectDialog.dismiss()
                    // The photo from the external app is picked up in onResume through the
                    // FileObserver.
                    startOtherCaptureApp()
                }
                selectDialog.show()
            }
        }
    }

    private fun getPathSelectPicker(): FilePicker? {
        return mActivity?.let { context ->
            val density = context.resources.displayMetrics.density
            val picker = FilePicker(mActivity, 0)
            val defaultPath = StorageUtils.getExternalRootPath()+"Download/"
            if (!File(defaultPath).exists()) {
                val statu = File(defaultPath).mkdir()
                logger.d("default path:$defaultPath not exists,create dirs status:$statu")
            }
            picker.setRootPath(defaultPath)
            picker.setSubmitText(getString(R.string.enter))
            picker.setCancelText(getString(R.string.cancel))
            picker.setHeight(context.resources.displayMetrics.heightPixels)
            val size = (80 * density).toInt()
            picker.setItemHeight(size)
            picker.setTopHeight(size)
            val px = (32 * density).toInt()
            picker.setCancelTextSize(px)
            picker.setSubmitTextSize(px)
            picker.setTitleTextSize(px)
            picker.setTitleText(R.string.select_path)
            picker
        }
    }

    private fun startOtherCaptureApp() {
        // Launches a fixed external camera activity by explicit component. If it does not resolve,
        // an install tip is shown and no watcher is started.
        mActivity?.apply {
            logger.d("open other capture app")
            val componentName = ComponentName(
                "com.vaultmicro.camerafi",
                "com.vaultmicro.camerafi.MainActivity"
            )
            val intent = Intent()
            // The camera is started in its own task.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.component = componentName
            if (intent.resolveActivityInfo(packageManager, PackageManager.MATCH_DEFAULT_ONLY) == null) {
                logger.e("can not open other capture app,not found")
                Toast.show(getString(R.string.install_other_capture_tip))
            } else {
                logger.d("find other capture activity")
                this@ReportFragment.startActivity(intent)
                // The watcher is started after the launch, in a fixed subfolder of the public DCIM
                // directory. A null DCIM directory ends with a failure toast.
                val dcimPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                val listenerPath = if (dcimPath == null) {
                    LogUtil.e(TAG, "context get DCIM type dir is null,can'not capture")
                    Toast.show(this@ReportFragment.context?.getString(R.string.capture_photo_faild))
                    return
                } else {
                    File(dcimPath, "CameraFi").absolutePath
                }
                // Stops any earlier observer so two watchers never write absPath at once, and
                // forgets the earlier capture's file.
                fileObserver?.stopWatching()
                absPath = null
                // Only CREATE events are watched, and the event path is a name relative to the
                // folder. Each new file overwrites absPath, so the last file created wins.
                fileObserver = object : FileObserver(listenerPath, FileObserver.CREATE) {
                    override fun onEvent(event: Int, path: String?) {
                        logger.d("file listenner event:$event ,listenner file path:$path")
                        if (path == null) {
                            return
                        }
                        absPath = listenerPath + File.separator + path
                    }
                }
                fileObserver?.startWatching()
            }
        }

    }

    /**
     * Runs when the user comes back from the external camera. Watching stops, the last created
     * file, if any, is shown and uploaded, and the observer is dropped so a later resume does
     * nothing.
     */
    override fun onResume() {
        super.onResume()
        fileObserver?.apply {
            stopWatching()
            absPath?.apply {
                showSelectImg(this, true)
            }
            fileObserver = null
        }
    }


    /**
     * Any earlier photo dialog is dismissed and cleared first, so a new dialog is built on each
     * call. Cancelling it clears the field as well.
     */
    @Synchronized
    private fun showPhotoDialog(imgView: View?, imageIndex: Int) {
        if (photoDialog != null) {
            dismissPhotoDialog()
        }
        photoDialog = if (photoDialog == null) {
            mActivity?.let { activity ->
                mView?.let { parentView ->
                    ReportPhotoDialog(activity, parentView as ViewGroup).apply{
                        // Tapping the camera view captures through captureAction, as the camera
                        // key events do.
                        view.findViewById<ImageView>(R.id.photo_camera_view).setOnClickListener { captureAction() }
                        setOnCancelListener { dismissPhotoDialog() }
                    }
                }
            }
        } else {
            photoDialog
        }
        photoDialog?.also { dialog ->
            if (dialog.isShowing) return

            try {
                curSelectImgView = imgView as ImageView
            } catch (e: TypeCastException) {
                LogUtil.e(
                    TAG,
                    "from view to imageView error,e:" + LogUtil.objToString(e)
                )
            }
            curSelectImgIndex = imageIndex
            dialog.show()
        }
    }

    /**
     * Captures only while the photo dialog is showing, so key events at other times are ignored.
     * The file goes to a photo folder under the public DCIM directory.
     */
    internal fun captureAction() {
        if (photoDialog?.isShowing == true) {
            val path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
            if (path == null) {
                LogUtil.e(TAG, "context get DCIM type dir is null,can'not capture")
                dismissPhotoDialog()
                Toast.show(context?.getString(R.string.capture_photo_faild))
                return
            }
            logger.d("DCIM DIR :${path.absolutePath}")
            // Example: slot 3 with a millisecond clock ending in 0042 gives
            // IMG_<yyyyMMdd>_3_42.jpg. The remainder is not zero-padded and repeats every 10000
            // ms.
            val imgName = "IMG_${SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(Date())}_${curSelectImgIndex}_${System.currentTimeMillis() % 10000}.jpg"
            val savePath = path.absolutePath + File.separator + "photo"+ File.separator+imgName
            val saveFile = File(savePath).parentFile
            // Make sure the photo directory exists.
            if (!saveFile.exists() && !saveFile.mkdirs()) {
                logger.e(
                    "save file path:" + saveFile.absolutePath+ " not exists,mkdirs faild"
                )
                Toast.show(context?.getString(R.string.capture_photo_faild))
                return
            }
            // Saving and the follow-up work are left to the dialog's capturePhoto and the callback
            // built for this fragment.
            photoDialog?.capturePhoto(savePath, ReportFragmentCaptureCallback(this))
        } else {
            logger.d("photo dialog is null ,can not capture image")
        }
    }
    @Synchronized
    internal fun dismissPhotoDialog() {
        // Hides and dismisses only a showing dialog, but clears the field whenever one exists.
        photoDialog?.apply {
            if(isShowing){
                hide()
                dismiss()
            }
            photoDialog = null
        }
    }
    /**
     * Receives KeyEvent objects posted on EventBus and handles them on the main thread. Only the
     * camera key triggers a capture; other keys only log.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun receiveCaptureAction(event: KeyEvent) {
        logger.d("receive key event :" + event.keyCode)
        when(event.keyCode){
            KeyEvent.KEYCODE_CAMERA -> {
                logger.i("user click camera capture btn,capture image")
                captureAction()
            }
            else -> logger.w("can not trance key code")
        }
    }

    /**
     * The camera-button broadcast Intent, posted on EventBus, triggers the same capture as the
     * camera key.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun receiveCaptureBtnAction(intent: Intent) {
        logger.d("receive camera btn broadcast")
        when(intent.action){
            Intent.ACTION_CAMERA_BUTTON ->{
                logger.i("receive camera button broadcast")
                captureAction()
            }
        }
    }
    /**
     * Only request code 1, the gallery pick, is handled. A cancelled pick or a missing data URI is
     * ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        logger.d("activity result,data:" + LogUtil.objToString(data))
        when (requestCode) {
            1 -> {
                if (resultCode == Activity.RESULT_OK) {
                    val uri: Uri = data?.data ?: return
                    logger.d("getpath:" + uri.path)
                    val uriPathUtil: GetUriPathUtil = GetUriPathUtil()
                    val path: String?
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) { // 4.4 以上的版本处理图片的方法
                        // The content URI is turned into a file path by GetUriPathUtil, and the
                        // method used depends on the SDK level.
                        path = uriPathUtil.getPath(context, uri)
                        logger.d("util get path :$path")
                    } else {// 4.4 以下的版本处理图片的方法
                        path = uriPathUtil.getRealPathFromURI(context, uri)
                        logger.d("util get path :$path")
                    }
                    showSelectImg(path, true)
                }
            }
        }
    }



    /**
     * Runs in a GlobalScope coroutine, so the existence check is off the main thread. A null path
     * or a missing file only logs.
     */
    internal fun showSelectImg(path: String?, needUpload: Boolean) {
        GlobalScope.launch {
            LogUtil.d(
                TAG,
                "select img task"
            )
            try {
                //check file exists
                if (path == null || !File(path).exists()) {
                    logger.w("can not find pick file")
                    return@launch
                }
                //load to img layout
                mActivity?.runOnUiThread(Runnable {
                    context?.apply {
                        Glide.with(this@ReportFragment)
                            .load(path)
                            .into(curSelectImgView?:return@apply)
                    }
                })
                // The upload is posted to the main looper 300 ms later, after the load has been
                // queued. It reads curSelectImgIndex then, so the slot chosen at that moment gets
                // the URL.
                if (needUpload) {
                    Handler(Looper.getMainLooper())
                        .postDelayed(Runnable {
                            uploadImgAndReport(path)
                        }, 300)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Removes at most one copy of trimStr from the start and one from the end. Example:
     * "\"a/b.jpg\"" with "\"" gives "a/b.jpg", and "\"" alone gives "". An empty or longer trimStr
     * returns str unchanged.
     */
    fun trimStr(str: String, trimStr: String): String {
        if (trimStr.length > str.length) {
            return str
        }
        if (trimStr.isEmpty()) {
            return str
        }
        var sub = str.substring(0, trimStr.length)
        val first = if (sub == trimStr) {
            str.substring(sub.length, str.length)
        } else {
            str
        }
        if (trimStr.length > first.length) {
            return first
        }
        sub = first.substring(first.length - trimStr.length, first.length)
        val last = if (sub == trimStr) {
            first.substring(0, first.length - trimStr.length)
        } else {
            first
        }

        return last
    }

    /**
     * 将本地图片上传至服务器，并更新检测信息中对应的图片路径
     */
    fun uploadImgAndReport(_imgpath: String) {
        logger.v(
            "upload img and updata report,img local path:" + _imgpath
        )
        WaitDialog.runAndShow(mActivity, Runnable {
            // Without a returned path the update is skipped and a failure toast is shown.
            val resultPathTemp = DataRequest.instance.uploadFile(_imgpath)
            val resultPath = if (resultPathTemp.isNullOrEmpty()) {
                logger.i("can not upload file to remote,so can not updata report")
                Toast.show(mActivity?.getString(R.string.upload_faild))
                return@Runnable
            } else {
                trimStr(resultPathTemp, "\"")
            }
            // A relative result such as "upload/x.jpg" is prefixed with STATIC_ASSETS_ROOT_URL. A
            // result that already starts with http is used as is.
            val fullPath = if (!resultPath.startsWith("http")) {
                Constant.STATIC_ASSETS_ROOT_URL + resultPath
            } else {
                resultPath
            }
            reportData?.checkCar?.apply {
                logger.v("upload img resultPath:$resultPathTemp ,full path:$fullPath")
                // Indices 1 to 4 write the qxq set in modes 1 and 3 and the qxh set in mode 2.
                // Indices 5 to 8 come only from mode 3's second group and always write the qxh
                // set. Any other index changes no field, and the check info is still sent.
                when (curSelectImgIndex) {
                    1 -> {
                        when (reportMode) {
                            1, 3 -> {
                                qxq = fullPath
                            }
                            2 -> {
                                qxh = fullPath
                            }
                            else -> {
                            }
                        }
                    }
                    2 -> {
                        when (reportMode) {
                            1, 3 -> {
                                qxQ2 = fullPath
                            }
                            2 -> {
                                qxH2 = fullPath
                            }
                            else -> {
                            }
                        }
                    }
                    3 -> {
                        when (reportMode) {
                            1, 3 -> {
                                qxQ3 = fullPath
                            }
                            2 -> {
                                qxH3 = fullPath
                            }
                            else -> {
                            }
                        }
                    }
                    4 -> {
                        when (reportMode) {
                            1, 3 -> {
                                qxQ4 = fullPath
                            }
                            2 -> {
                                qxH4 = fullPath
                            }
                            else -> {
                            }
                        }
                    }
                    5 -> qxh = fullPath
                    6 -> qxH2 = fullPath
                    7 -> qxH3 = fullPath
                    8 -> qxH4 = fullPath
                }

                // The whole checkCar is serialized and sent, including any unsaved changes to bz.
                val statu = DataRequest.instance.updateCheckInfo(Gson().toJson(this))
                logger.i("upload check info statu:$statu")
                if (statu) {
                    Toast.show(mActivity?.getString(R.string.upload_success))
                    // The reload is posted to mHandle instead of being called directly from this
                    // Runnable.
                    mHandle.post { flushReportData() }
                } else {
                    Toast.show(mActivity?.getString(R.string.upload_check_info_faild))
                }
            }
        })
    }

    /**
     * 隐藏对应检测图片的添加按钮
     */
    internal fun showImgAndHideBtn(_index: Int) {
        // Turns a slot index back into its group and its slot within the group. Example: 7 gives
        // group (7 - 1) / 4 = 1 and slot 7 - 4 = 3, so the third add icon and text of the second
        // group are hidden. A group that does not exist is skipped.
        mView?.apply {
            val index = (_index - 1) / 4
            if (findViewById<LinearLayout>(R.id.check_img_layout)!!.childCount > index) {
                val itemLayout = findViewById<LinearLayout>(
                    R.id.check_img_layout
                ).getChildAt(index)
                val targetIndex = _index - (index * 4)
                logger.d(
                    "show img and hide btn index:" + targetIndex + " ,_index:" + _index + ", id:$itemLayout"
                )
                when (targetIndex) {
                    1 -> {
                        itemLayout.findViewById<ImageView>(R.id.report_add_icon1)?.apply {
                            visibility = View.GONE
                        }
                        itemLayout.findViewById<TextView>(R.id.report_add_text1)?.apply {
                            visibility = View.GONE
                        }
                    }
                    2 -> {
                        itemLayout.findViewById<ImageView>(R.id.report_add_icon2)?.apply {
                            visibility = View.GONE
                        }
                        itemLayout.findViewById<TextView>(R.id.report_add_text2)?.apply {
                            visibility = View.GONE
                        }
                    }
                    3 -> {
                        itemLayout.findViewById<ImageView>(R.id.report_add_icon3)?.apply {
                            visibility = View.GONE
                        }
                        itemLayout.findViewById<TextView>(R.id.report_add_text3)?.apply {
                            visibility = View.GONE
                        }
                    }
                    4 -> {
                        itemLayout.findViewById<ImageView>(R.id.report_add_icon4)?.apply {
                            visibility = View.GONE
                        }
                        itemLayout.findViewById<TextView>(R.id.report_add_text4)?.apply {
                            visibility = View.GONE
                        }
                    }
                    else -> logger.w("show img and hide add btn faild,index:$targetIndex")
                }
            }
        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_report
    }

    /**
     * Made per image group in InitView. The index it passes to showSelectImgDialog has the same
     * numbering flushView gives checkAndLoadImgUrl.
     */
    inner class AddImgClickListener(mode: Int, group: Int) : View.OnClickListener {
        /**
         * Modes 1 and 2 give 0, so the slots report indices 1 to 4. Mode 3 gives the image group,
         * so the first group's slots report 1 to 4 and the second's 5 to 8.
         */
        private val indexMul = if (mode == 1 || mode == 2) {
            0
        } else {
            group
        }

        override fun onClick(v: View?) {
            // Taps with any other view id are ignored.
            v ?: return
            when (v.id) {
                R.id.report_check_img1 -> {
                    showSelectImgDialog(v, indexMul * 4 + 1)
                }
                R.id.report_check_img2 -> {
                    showSelectImgDialog(v, indexMul * 4 + 2)
                }
                R.id.report_check2_img1 -> {
                    showSelectImgDialog(v, indexMul * 4 + 3)
                }
                R.id.report_check2_img2 -> {
                    showSelectImgDialog(v, indexMul * 4 + 4)
                }
                else -> {
                }
            }
        }
    }

    /**
     * Set by showSelectImgDialog and showPhotoDialog. Read later by captureAction for the file
     * name and by uploadImgAndReport to pick the field, so it holds whichever slot was chosen
     * last.
     */
    internal var curSelectImgIndex = 0
    /**
     * Target of the Glide load in showSelectImg; when it is null, only the upload happens.
     */
    internal var curSelectImgView: ImageView? = null

    /**
     * JSON keys inside the Base64 bz block. flushView reads them and uploadCheck writes them, so
     * both must use the same names.
     */
    companion object {
        val combustionStatuKey = "combustion_statu"
        val valueStatuKey = "value_statu"
        val suggestKey = "suggest"
        val enableClearValue = "clear_value_statu"
        val enableClearCombustion = "clear_combustion_statu"
    }

    private val valueCheck = object: CompoundButton.OnCheckedChangeListener{
        // Only a box becoming checked acts, and it unchecks the other two. Those nested calls
        // carry false and return at once. Unchecking the only checked box leaves none selected.
        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
            logger.v("value check box select,id:${buttonView?.id} ,isChecked:${isChecked}")
            if (!isChecked) return
            checkBoxValueList.forEach {
                if (buttonView?.id != it.id) {
                    it.isChecked = false
                }
            }
        }
    }

    private val combustionCheck = object: CompoundButton.OnCheckedChangeListener{
        // Same single-choice rule as valueCheck, applied to the combustion boxes.
        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
            logger.v("combustion check box select,id:${buttonView?.id} ,isChecked:${isChecked}")
            if (!isChecked) return
            checkboxCombustionList.forEach {
                if (buttonView?.id != it.id) {
                    it.isChecked = false
                }
            }
        }

    }

      /**
       * Used by the return button and by dataNullTip to go back one step in the navigation graph.
       */
      private fun navToUpFragment() {
        LogUtil.d(
            TAG,
            "from report fragment to up fragment"
        )
        NavHostFragment.findNavController(this).navigateUp()
    }
}
