/*
 * Binds each check-car entry to a list row, showing its jczdh, jcxmmc and zt fields, and registers
 * three child views as child clicks for the adapter's item-child listener; nothing is bound when
 * the holder or the item is null.
 */
package com.example.dryicedevice.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.dryicedevice.R
import com.example.dryicedevice.jsondata.CheckData

class RecordingChildRecycleAdapter(
    layoutResId: Int,
    data: List<CheckData.CheckCarsBean>?
) : BaseQuickAdapter<CheckData.CheckCarsBean, BaseViewHolder>(layoutResId, data) {


    override fun convert(helper: BaseViewHolder?, data: CheckData.CheckCarsBean?) {
        if (helper != null && data != null) {
            helper.setText(R.id.item_recording_child_number_name, data.jczdh)
                .setText(R.id.item_recording_child_project, data.jcxmmc)
                .setText(R.id.item_recording_child_status, data.zt)
                .addOnClickListener(R.id.item_recording_child_report)
                .addOnClickListener(R.id.item_recording_child_report2)
                .addOnClickListener(R.id.item_recording_child_construction2)
        }
    }


}
