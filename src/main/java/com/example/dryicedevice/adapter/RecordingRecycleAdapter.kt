/*
 * Binds check records to list rows and highlights one selected row. setCurSelect stores the
 * selected data index and rebinds every row. convert then paints each row gray if it is the
 * selected one and white otherwise, and fills the text fields from the item.
 */
package com.example.dryicedevice.adapter

import android.support.v4.content.ContextCompat
import android.widget.LinearLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.dryicedevice.App
import com.example.dryicedevice.R
import com.example.dryicedevice.jsondata.CheckRecordingData
import com.zalvorix.logutils.Logger

class RecordingRecycleAdapter(layoutResId: Int, data: List<CheckRecordingData.ChecksBean>?) :
    BaseQuickAdapter<CheckRecordingData.ChecksBean, BaseViewHolder>(layoutResId, data) {

    private val log = Logger(javaClass.simpleName)
    /**
     * Index into data of the highlighted record; -1 or any value out of range highlights nothing.
     */
    private var curSelect = -1

    override fun convert(helper: BaseViewHolder?, item: CheckRecordingData.ChecksBean?) {
        isHeaderViewAsFlow()
        if (helper != null) {
            // Compares against adapterPosition minus one, so data index 2 highlights adapter
            // position 3; every other row is set back to white so a recycled view doesn't keep an
            // old highlight.
            if (curSelect >= 0 && curSelect < data.size &&
                curSelect + 1 == helper.adapterPosition
            ) {
                log.d("cur select:$curSelect , position:${helper.adapterPosition}")
                helper.getView<LinearLayout>(R.id.check_recording_root).setBackgroundColor(
                    ContextCompat.getColor(App.context!!, R.color.colorGray2)
                )
            } else {
                log.d("set white background")
                helper.getView<LinearLayout>(R.id.check_recording_root).setBackgroundColor(
                    ContextCompat.getColor(App.context!!, R.color.colorWhite)
                )
            }

            if (item != null) {
                helper.setText(R.id.check_recording_number, item.id)
                    .setText(R.id.check_recording_carNumber_name, item.cph)
                    .setText(R.id.check_recording_carOwnerPhone, item.tel)
                    .setText(R.id.check_recording_own_name, item.name)
                    .setText(R.id.check_recording_carModel, item.cxh)
                    .setText(R.id.check_recording_date, item.scsj)

            }

        }
    }

    fun setCurSelect(index: Int) {
        curSelect = index
        // Rebinding every row clears the previous highlight as well as drawing the new one.
        notifyDataSetChanged()
    }

}
