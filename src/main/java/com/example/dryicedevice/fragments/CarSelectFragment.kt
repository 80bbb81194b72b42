/*
 * Shows a list of car brands, series or models, chosen by a mode string read from preferences
 * under CheckFragment.SELECT_MODE_KEY, and stores the item the user taps. InitView wires the
 * header and calls getAndShowListData. Inside WaitDialog, getListData picks a loader by mode,
 * sortData orders the items by index tag, and flushCarListView binds them to the RecyclerView, the
 * sticky headers and the IndexBar. A tap calls putCarData, which writes the item to ACache under
 * keys chosen by the same mode and then navigates back. isShow tracks whether a view exists, so a
 * load started after onDestroyView does nothing.
 */
package com.example.dryicedevice.fragments

import android.os.Bundle
import android.os.SystemClock
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.navigation.fragment.NavHostFragment

import com.example.dryicedevice.R
import com.example.dryicedevice.adapter.CarListRecycleAdapter
import com.example.dryicedevice.base.BaseFragment
import com.example.dryicedevice.data.CarItemBean
import com.example.dryicedevice.helper.IndexDataHelper
import com.example.dryicedevice.net.DataRequest
import com.example.dryicedevice.utils.ACache
import com.example.dryicedevice.utils.PreUtils
import com.example.dryicedevice.utils.Toast
import com.example.dryicedevice.view.WaitDialog
import com.github.promeg.pinyinhelper.Pinyin
import com.mcxtzhang.indexlib.IndexBar.widget.IndexBar
import com.mcxtzhang.indexlib.suspension.ISuspensionInterface
import com.mcxtzhang.indexlib.suspension.SuspensionDecoration
import com.zalvorix.logutils.LogUtil
import com.zalvorix.logutils.Logger

class CarSelectFragment : BaseFragment() {
    private val logger = Logger(this.javaClass.simpleName)
    /**
     * Created once with the adapter in flushCarListView and kept so its data can be set with the
     * same list the adapter shows.
     */
    private var decoration: SuspensionDecoration? = null
    /**
     * Set true in onCreateView and false in onDestroyView; read only at the start of the
     * WaitDialog block in getAndShowListData.
     */
    private var isShow = false

    override fun getLayoutRes(): Int {
        return R.layout.fragment_car_select
    }

    /**
     * Used both by the return button and after every item tap in putCarData, so a selection always
     * closes this screen.
     */
    private fun navitoUp() {
        logger.d("navito up fragment")
        NavHostFragment.findNavController(this).navigateUp()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        isShow = true
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        isShow = false
    }

    /**
     * The title text comes from mActivity; if mActivity is null the title is set to null.
     */
    override fun InitView(view: View) {
        logger.d("car select fragment init view")
        view.findViewById<View>(R.id.return_btn).setOnClickListener {
            navitoUp()
        }
        view.findViewById<TextView>(R.id.title_layout_text).text = mActivity?.getString(R.string.please_select)
        getAndShowListData()
    }

    private fun getAndShowListData() {
        WaitDialog.runAndShow(mActivity) {
            // Checked only once, before the fetch, so a view destroyed during the fetch is not
            // caught here; flushCarListView then finds no mView and skips the update.
            if (!isShow) {
                return@runAndShow
            }
            logger.v("from cache or network get list data")
            val currentTime = SystemClock.elapsedRealtime()
            // A null result from any loader, such as an unknown mode or a failed request, ends the
            // block without touching the list, so the old contents stay on screen.
            val sourceDatas = getListData() ?: run {
                logger.w("can not get list data")
                return@runAndShow
            }
            sortData(sourceDatas)
            logger.i("get list data time:${SystemClock.elapsedRealtime() - currentTime} ,data size:${sourceDatas.size}")
            // The sorted list is handed over through mHandle instead of touching the RecyclerView
            // inside the WaitDialog block.
            mHandle.post { flushCarListView(sourceDatas) }
        }
    }

    /**
     * Maps each brand to one item, using its initial as both the header tag and the index letter;
     * a null result list gives an empty list, not null.
     */
    private fun getCarListData(): ArrayList<CarItemBean>? {
        val carBrandList = DataRequest.instance.getCarBrandList() ?: run {
            logger.e("car list data is null or empty")
            Toast.show(mActivity?.getString(R.string.can_not_get_car_list))
            return null
        }
        logger.v("car list data:${LogUtil.objToString(carBrandList)}")
        logger.i("get car list data success,data size:${carBrandList.result?.size}")
        return arrayListOf<CarItemBean>().apply {
            for (i in carBrandList.result ?: return@apply) {
                add(CarItemBean().apply {
                    baseIndexTag = i.initial
                    carName = i.name
                    indexString = i.initial
                    carId = i.id
                    carLogoUrl = i.logo
                })
            }
        }
    }

    private fun getCarSysData(): ArrayList<CarItemBean>? {
        logger.d("get car sys data")
        val context = mActivity ?: return null
        // The series request is keyed by the brand id saved under SELECT_CAR_BRAND_KEY, with "1"
        // if none is stored.
        val carSysData = DataRequest.instance
            .getCarSysData(PreUtils.get(context, CheckFragment.SELECT_CAR_BRAND_KEY, "1")) ?: run {
            logger.e("get car sys data faild")
            Toast.show(context.getString(R.string.can_not_get_car_sys))
            return null
        }
        logger.i("get car sys data success")
        return arrayListOf<CarItemBean>().apply {
            for (i in carSysData.result ?: return@apply) {
                // Groups whose inner list is null are skipped; each series inside a group becomes
                // its own item.
                for (j in i.list ?: continue) {
                    add(CarItemBean().apply {
                        // The tag is the upper-cased first letter of the pinyin of the name's
                        // first character, so a name whose first character reads "ao" gets tag
                        // "A". An empty or null name falls back to the group's initial.
                        baseIndexTag =
                            if (j.name.isNullOrEmpty()) i.initial
                            else Pinyin.toPinyin(j.name[0]).toUpperCase().substring(0, 1)
                        // fullname is preferred for display, and name is used only when fullname
                        // is null or empty.
                        carName = if (j.fullname.isNullOrEmpty()) j.name else j.fullname
                        indexString =
                            if (j.name.isNullOrEmpty()) i.initial
                            else Pinyin.toPinyin(j.name[0]).toUpperCase().substring(0, 1)
                        carId = j.id
                        carLogoUrl = j.logo
                    })
                }
            }
        }
    }

    /**
     * Every model shares the single initial of result, so all of them fall under one header.
     */
    private fun getCarModelData(): ArrayList<CarItemBean>? {
        logger.d("get car model data")
        val context = mActivity ?: return null
        val carModelData = DataRequest.instance
            .getCarModelData(PreUtils.get(context, CheckFragment.SELECT_CAR_SYS_KEY, "1"))
            ?: run {
                logger.e("get car model data faild")
                Toast.show(context.getString(R.string.can_not_get_car_model))
                return null
            }
        logger.d("get car model data success")
        return arrayListOf<CarItemBean>().apply {
            for (i in carModelData.result?.list ?: return@apply) {
                add(CarItemBean().apply {
                    baseIndexTag = carModelData.result.initial
                    carName = i.name
                    indexString = carModelData.result.initial
                    carId = i.id
                    carLogoUrl = i.logo
                })
            }
        }
    }

    private fun getListData(): ArrayList<CarItemBean>? {
        val context = mActivity ?: return null
        val mode = PreUtils.get(context, CheckFragment.SELECT_MODE_KEY, "0")
        // Any mode other than "0", "1" or "2" is logged and yields null, which getAndShowListData
        // treats as no data.
        return when (mode) {
            "0" -> getCarListData()
            "1" -> getCarSysData()
            "2" -> getCarModelData()
            else -> {
                logger.e("can not get mode:$mode")
                null
            }
        }
    }

    /**
     * Runs on an item tap. In every mode, including failures caught below and unknown modes, it
     * still ends with navitoUp.
     */
    private fun putCarData(itemBean: CarItemBean) {
        val context = mActivity ?: return
        val mode = PreUtils.get(context, CheckFragment.SELECT_MODE_KEY, "0")
        try {
            when (mode) {
                "0" -> {
                    ACache.putObject(CheckFragment.CAR_BRAND_KEY, itemBean)
                    // Picking a new brand drops any stored series and model, so no series or model
                    // chosen under an earlier brand is kept.
                    ACache.removeKey("OBJECT", CheckFragment.CAR_SYS_KEY)
                    ACache.removeKey("OBJECT", CheckFragment.CAR_MODEL_KEY)
                }
                "1" -> {
                    // In mode "1" the same item is stored as both the series and the model.
                    ACache.putObject(CheckFragment.CAR_SYS_KEY, itemBean)
                    ACache.putObject(CheckFragment.CAR_MODEL_KEY, itemBean)
                }
                "2" -> ACache.putObject(CheckFragment.CAR_MODEL_KEY, itemBean)
                else -> {
                    logger.e("can not get mode:$mode")
                }
            }
        } catch (e: Exception) {
            logger.w("put car bean data error:${LogUtil.objToString(e)}")
        }
        navitoUp()
    }

    private fun sortData(list: ArrayList<CarItemBean>) {
        // entries tagged "#" are placed after all others
        list.sortWith(Comparator { o1, o2 ->
            if ("#" == o2.baseIndexTag) {
                // Two "#" items count as equal, and any other item sorts before "#". For example,
                // tags B, #, A become A, B, #.
                if ("#" == o1.baseIndexTag) 0 else -1
            } else if ("#" == o1.baseIndexTag) {
                1
            } else {
                // A plain string comparison, so tags order by character code, for example "A"
                // before "B".
                o1.baseIndexTag.compareTo(o2.baseIndexTag)
            }
        })
    }

    /**
     * On the first call it builds the adapter, layout manager, decoration and IndexBar wiring;
     * later calls only reuse the existing adapter. The whole update is skipped when mView or the
     * RecyclerView is missing.
     */
    private fun flushCarListView(carList: List<CarItemBean>) {
        logger.d("flush car list data")
        mView?.findViewById<RecyclerView>(R.id.carListRecycler)?.let { carListRecycler ->
            when {
                carListRecycler.adapter == null -> {
                    val adapter = CarListRecycleAdapter(R.layout.recycle_car_item_layout, carList)
                    carListRecycler.run {
                        this.adapter = adapter
                        val mLayoutManager = LinearLayoutManager(mActivity)
                        // Stored on the fragment so decoration?.setmDatas below can reach it
                        // outside this run block.
                        this@CarSelectFragment.decoration =
                            getDefaultDecoration(carList).also {
                                addItemDecoration(it)
                            }
                        layoutManager = mLayoutManager

                        // The IndexBar shares mLayoutManager with the RecyclerView so that
                        // pressing a letter can scroll the list.
                        view?.findViewById<IndexBar>(R.id.carIndexBar)
                            ?.setmPressedShowTextView(view?.findViewById(R.id.showIndexView))
                            ?.setNeedRealIndex(true)
                            ?.setmLayoutManager(mLayoutManager)
                    }
                    // Item taps are handled as child-view clicks, and each tapped item is cast to
                    // CarItemBean before being stored.
                    adapter.setOnItemChildClickListener { adapter, _, position ->
                        logger.d("car select recycler child click:${LogUtil.objToString(adapter?.getItem(position))}")
                        adapter?.getItem(position)?.let { putCarData(it as CarItemBean) }
                    }
                    decoration?.setmDatas(carList)
                    view?.findViewById<IndexBar>(R.id.carIndexBar)?.setDataHelper(
                        IndexDataHelper()
                    )
                    // Both branches return the same adapter, so setNewData and
                    // notifyDataSetChanged run on first creation and on every refresh.
                    carListRecycler.adapter as CarListRecycleAdapter
                }
                else -> carListRecycler.adapter as CarListRecycleAdapter
            }.apply {
                setNewData(carList)
                notifyDataSetChanged()
            }
            // Tells the IndexBar that the list is already in sortData order.
            view?.findViewById<IndexBar>(R.id.carIndexBar)?.setSourceDatasAlreadySorted(true)
            view?.findViewById<IndexBar>(R.id.carIndexBar)?.setmSourceDatas(carList)?.invalidate()
        }
    }

    /**
     * Header height is 50 dp and font size 24 dp converted to pixels. At density 2.0 these are 100
     * px and 48 px; with no activity the raw values 50 and 24 are used.
     */
    private fun getDefaultDecoration(datas: List<ISuspensionInterface>) =
        SuspensionDecoration(
            mActivity,
            datas
        ).also { decoration ->
            decoration.setmTitleHeight(
                mActivity?.resources?.displayMetrics?.density?.times(50)?.toInt() ?: 50
            )
            decoration.setTitleFontSize(
                mActivity?.resources?.displayMetrics?.density?.times(24)?.toInt() ?: 24
            )
        }
}
