/*
 * Loads the report for the fragment's current check id and keeps it. The first match goes into
 * ACache and onto the fragment, and then a view refresh is posted through the fragment's handler.
 * If an id is missing or the lookup returns nothing, the task calls dataNullTip and stops instead.
 */
package com.example.dryicedevice.fragments

import com.example.dryicedevice.Constant
import com.example.dryicedevice.net.DataRequest
import com.example.dryicedevice.utils.ACache
import com.zalvorix.logutils.LogUtil

/**
 * flush report data task
 */
internal class FlushReportDataTask(private val fragment: ReportFragment) : Runnable {

    override fun run() {
        val parentId = ACache.getString(Constant.CHECK_PARENT_ID_KEY)
        val reportCheckId = fragment.reportCheckId
        // Both ids must be present, and an empty string counts as missing just like null.
        if (reportCheckId.isNullOrEmpty() || parentId.isNullOrEmpty()) {
            LogUtil.e(fragment.TAG, "check report data is null,nav to up fragment")
            fragment.dataNullTip()
            return
        }
        fragment.logger.v("report checkid:${reportCheckId}")
        fragment.logger.v("report parent id:${parentId}")
        // find the report by its check id
        val reportList = DataRequest.instance
            .findReport(reportCheckId, "", "", "")
        // A null response and an empty list are treated the same way.
        if (null == reportList || 0 == reportList.list.size) {
            fragment.logger.w("from network find report ${fragment.id} error")
            fragment.dataNullTip()
            return
        }
        // Only the first entry is used; any further matches are ignored.
        val firstData = reportList.list[0]
        ACache.putObject(Constant.REPORT_KEY, firstData)

        fragment.reportData = firstData
        fragment.logger.v("save to cache report:${LogUtil.objToString(firstData)}")
        // flushView is posted only after reportData has been assigned, so the refresh sees the new
        // report.
        fragment.mHandle.post {
            fragment.flushView()
        }
    }
}
