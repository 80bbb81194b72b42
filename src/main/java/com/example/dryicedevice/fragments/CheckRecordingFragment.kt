/*
 * Shows inspection records, filters them against owner name, car plate, telephone and check number
 * fields, and lets the user open one record's child entries and then the report screen. Requests
 * run under WaitDialog.runAndShow and their results arrive only through the two @Subscribe
 * handlers, which hand view work to mHandle. EventBus registration spans onCreate to onDestroy, so
 * events are handled even before InitView has run. recordingSelect keeps the last clicked parent
 * row across reloads, so that row's children are requested again. A child button click stores ids
 * and a report mode in ACache before navigating to the report destination.
 */
package com.example.dryicedevice.fragments

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.navigation.fragment.NavHostFragment

import com.example.dryicedevice.Constant
import com.example.dryicedevice.R
import com.example.dryicedevice.adapter.RecordingChildRecycleAdapter
import com.example.dryicedevice.adapter.RecordingRecycleAdapter
import com.example.dryicedevice.adapter.SpaceItemDecoration
import com.example.dryicedevice.base.BaseFragment
import com.example.dryicedevice.data.RecordingList
import com.example.dryicedevice.jsondata.CheckData
import com.example.dryicedevice.jsondata.CheckRecordingData
import com.example.dryicedevice.net.DataRequest
import com.example.dryicedevice.utils.ACache
import com.example.dryicedevice.utils.PreUtils
import com.example.dryicedevice.utils.Toast
import com.example.dryicedevice.view.WaitDialog
import com.zalvorix.logutils.LogUtil
import com.zalvorix.logutils.Logger

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class CheckRecordingFragment : BaseFragment() {
    val logger = Logger(this::class.java.simpleName)

    /**
     * Index of the last clicked parent row. It starts at 0, changes only on item clicks, and is
     * reused after every reload; receiveListData falls back to 0 when it is outside the filtered
     * list.
     */
    var recordingSelect = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registering here, not in InitView, lets events arrive while mView is still null. The
        // handlers then read empty filters and skip the view updates.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in onCreate, so the bus drops its reference to this
        // fragment once it is destroyed.
        EventBus.getDefault().unregister(this)
    }

    override fun InitView(view: View) {
        logger.d("recording fragment init view")

        view.findViewById<TextView>(R.id.title_layout_text).setText(R.string.check_recording)
        view.findViewById<View>(R.id.return_btn).setOnClickListener {
            popToUpFragment()
        }
        view.findViewById<Button>(R.id.inquire_btn).setOnClickListener {
            findReportData()
        }

        // Prefills the check number from a value left under FIND_CHECK_ID_KEY, then clears it so
        // it applies to one load only. With no activity, InitView returns here and requests
        // nothing.
        mActivity?.run {
            view.findViewById<EditText>(R.id.check_number_input).setText(
                PreUtils.get(this, Constant.FIND_CHECK_ID_KEY, ""))
            PreUtils.put(this, Constant.FIND_CHECK_ID_KEY, "")
        } ?: return

        // First load of the full list. The filters, including the prefilled check number, are
        // applied when the list event arrives.
        requestData()
    }


    private fun popToUpFragment() {
        NavHostFragment.findNavController(this).navigateUp()
    }

    private fun startToReportFragment() {
        logger.d("from recording fragment to report fragment")
        NavHostFragment.findNavController(this).navigate(R.id.fragment_recording_to_report)
    }

    private fun requestData() {
        logger.d("query all report")

        // Nothing is returned to this method. The fragment sees the outcome only through
        // receiveListData.
        WaitDialog.runAndShow(mActivity, {
            DataRequest.instance.getCheckReportList()
        }, null)
    }

    private fun findReportData() {
        logger.d("user click find btn")

        // Filtering happens on the client, so a search just reloads the full list. receiveListData
        // reads the input fields at the moment the list arrives.
        requestData()
    }

    fun requestChildData(data: CheckRecordingData.ChecksBean) {
        logger.v("select child data:${LogUtil.objToString(data)}")

        WaitDialog.runAndShow(mActivity, {
            // The child entries for this id are expected through receiveChildListData.
            DataRequest.instance.findCheck(data.id)
        }, null)
    }

    /**
     * Has no thread mode, so it runs on the thread that posts the event. The list is built here
     * and only the view work goes through mHandle.
     */
    @Subscribe
    fun receiveListData(data: RecordingList) {
        logger.v("receive check report list data")

        val showItems = mutableListOf<CheckRecordingData.ChecksBean>()

        val filterCarHostName = mView?.findViewById<EditText>(R.id.car_host_name_input)?.text?.toString().orEmpty()
        val filterCarNumber = mView?.findViewById<EditText>(R.id.car_number_input)?.text?.toString().orEmpty()
        val filterHostTel = mView?.findViewById<EditText>(R.id.host_telephone_input)?.text?.toString().orEmpty()
        val filterCheckNumberID = mView?.findViewById<EditText>(R.id.check_number_input)?.text?.toString().orEmpty()

        // Flattens owner entries into a list of checks. Each check gets its parent's fields copied
        // onto it so a row can show them. For example, an entry named "A" with two checks yields
        // two rows that both carry name "A".
        data.list.forEach() { item ->
            item.checks?.forEach { check ->
                check.addr = item.addr
                check.cgls = item.cgls
                check.cph = item.cph
                check.cpl = item.cpl
                check.cpp = item.cpp
                check.cxh = item.cxh
                check.cxl = item.cxl
                check.name = item.name
                check.tel = item.tel

                // An empty filter field matches every entry
                val equalName = filterCarHostName.isEmpty() || item.name == filterCarHostName
                // Matches are exact string equality with no trimming. Owner fields are compared on
                // the parent item and the check number on the check itself.
                val equalCarNum = filterCarNumber.isEmpty() || item.cph == filterCarNumber
                val equalTel = filterHostTel.isEmpty() || item.tel == filterHostTel
                val equalCheckID = filterCheckNumberID.isEmpty() || check.id == filterCheckNumberID

                // All four conditions must hold. A check that fails is only logged and left out.
                if (equalName && equalCarNum && equalTel && equalCheckID) {
                    logger.v("add to show list:${LogUtil.objToString(item)}")
                    showItems.add(check)
                } else {
                    logger.v("from show list remove:${LogUtil.objToString(item)}")
                }
            }
        }

        mHandle.post {
            // Clamps the remembered row to the filtered list. For example, recordingSelect 5 with
            // 3 matches gives index 0.
            val curSelect = if (showItems.size > 0 && recordingSelect >= 0 && recordingSelect < showItems.size)
            {
                recordingSelect
            } else {
                0
            }

            // With no matches no child request is made, so the child list keeps whatever it last
            // showed.
            if(showItems.size > 0) {
                requestChildData(showItems[curSelect])
            }

            showCheckRecordingData(showItems)
        }
    }

    @Subscribe
    fun receiveChildListData(data: CheckData) {
        logger.v("receive report child list data")
        mHandle.post {
            // A null checkCars is treated as empty by showCheckRecordingChildData.
            showCheckRecordingChildData(data.checkCars)
        }
    }

    private fun showCheckRecordingData(items: MutableList<CheckRecordingData.ChecksBean>?) {
        logger.v("show recording data:${LogUtil.objToString(items)}")

        // Null is treated as an empty list. The toast warns the user, but the adapter is still
        // updated, so old rows are cleared.
        val showItems = items ?: mutableListOf<CheckRecordingData.ChecksBean>()
        if(showItems.size == 0) {
            Toast.show(mActivity?.getString(R.string.query_data_is_null))
        }

        mView?.also {
            // The layout manager is set only once and kept for later calls.
            if (it.findViewById<RecyclerView>(R.id.recycle_recording).layoutManager == null) {
                val layoutManager = LinearLayoutManager(mActivity)
                it.findViewById<RecyclerView>(R.id.recycle_recording).layoutManager = layoutManager
            }

            val adapter = it.findViewById<RecyclerView>(R.id.recycle_recording).adapter
            // The first call builds the adapter, header, spacing and click listener. Later calls
            // only swap the data, so the item decoration is never added twice.
            if (adapter == null) {
                RecordingRecycleAdapter(R.layout.recycle_check_recording_item,
                            showItems).apply {
                // The header reuses the row layout and fills it with column titles instead of
                // data.
                addHeaderView(layoutInflater.inflate(R.layout.recycle_check_recording_item,
                    it.findViewById<RecyclerView>(R.id.recycle_recording),
                    false).apply {
                    findViewById<TextView>(R.id.item_check_number).text = getString(R.string.check_number_name)
                    findViewById<TextView>(R.id.item_name).text = getString(R.string.valve_name)
                    findViewById<TextView>(R.id.item_telephone).text = getString(R.string.valve_telephone)
                    findViewById<TextView>(R.id.item_car_number).text = getString(R.string.header_car_number)
                    findViewById<TextView>(R.id.item_car_model).text = getString(R.string.header_car_model)
                    findViewById<TextView>(R.id.item_date).text = getString(R.string.date)
                })

                it.findViewById<RecyclerView>(R.id.recycle_recording).adapter = this

                // The spacing is 20 dp converted to pixels. For example, a density of 2.0 gives 40
                // px.
                val padding = (10 * resources.displayMetrics.density*2).toInt()
                it.findViewById<RecyclerView>(R.id.recycle_recording).addItemDecoration(
                    SpaceItemDecoration(padding))

                setOnItemClickListener { adapter, view, position ->
                    recordingSelect = position
                    setCurSelect(position)

                    // If the row data is missing or null, the click only logs and requests no
                    // children.
                    val selectData = adapter?.data?.get(position) as CheckRecordingData.ChecksBean? ?: run {
                        logger.w("item click ,but data not is CheckRecordingData")
                        return@setOnItemClickListener
                    }

                    requestChildData(selectData)
                }

                setCurSelect(recordingSelect)
            }
            } else {
                (adapter as RecordingRecycleAdapter).apply {
                    setNewData(showItems)

                    // Re-highlights the remembered row after the data is replaced.
                    setCurSelect(recordingSelect)
                }
            }
        }
    }

    /**
     * Works like showCheckRecordingData but for the child list. The child rows have no single-item
     * click handler, only button clicks.
     */
    private fun showCheckRecordingChildData(items: MutableList<CheckData.CheckCarsBean>?) {
        logger.v("show recording child data:${LogUtil.objToString(items)}")

        val showItems = items ?: mutableListOf<CheckData.CheckCarsBean>()
        if(showItems.size == 0) {
            Toast.show(mActivity?.getString(R.string.not_child_report_data))
        }

        mView?.also {
            if (it.findViewById<RecyclerView>(R.id.recycle_recording_child).layoutManager == null) {
                val layoutManager = LinearLayoutManager(mActivity)
                it.findViewById<RecyclerView>(R.id.recycle_recording_child).layoutManager = layoutManager
            }

            val adapter = it.findViewById<RecyclerView>(R.id.recycle_recording_child).adapter
            if (adapter == null) {
            RecordingChildRecycleAdapter(R.layout.recycle_check_recording_child_item,
                showItems).apply {
                addHeaderView(layoutInflater.inflate(R.layout.recycle_check_recording_child_header,
                    it.findViewById<RecyclerView>(R.id.recycle_recording_child), false))
                it.findViewById<RecyclerView>(R.id.recycle_recording_child).adapter = this

                val padding = (10 * resources.displayMetrics.density*2).toInt()
                it.findViewById<RecyclerView>(R.id.recycle_recording_child).addItemDecoration(
                    SpaceItemDecoration(padding))

                // Each child button writes the check id and its jcfdh parent id to ACache, then a
                // report mode of "1", "2" or "3" chosen by the button's view id.
                setOnItemChildClickListener { adapter, view, position ->
                    logger.d("child position:${position},view id:${view}")

                    try {
                        val selectData = (adapter.getData()[position] as CheckData.CheckCarsBean)

                        ACache.putString(Constant.CHECK_ID_KEY, selectData.id)
                        ACache.putString(Constant.CHECK_PARENT_ID_KEY, selectData.jcfdh)

                        when (view.id) {
                            R.id.item_recording_child_report-> ACache.putString(Constant.REPORT_MODE_KEY, "1")
                            R.id.item_recording_child_report2-> ACache.putString(Constant.REPORT_MODE_KEY, "2")
                            R.id.item_recording_child_construction2-> ACache.putString(Constant.REPORT_MODE_KEY, "3")
                            else -> logger.i("can not find view id:${view.id}")
                        }
                        startToReportFragment()
                    } catch (e: Exception) {
                        logger.e("cast to RecordingChildData faild,errlr:${LogUtil.objToString(e)}")
                    }
                }
            }
            } else {
                (adapter as RecordingChildRecycleAdapter).apply {
                    setNewData(showItems)
                }
            }
        }
    }

    /**
     * BaseFragment inflates this layout. InitView and all the findViewById calls above depend on
     * its ids.
     */
    override fun getLayoutRes(): Int {
        return R.layout.fragment_check_recording
    }
}
