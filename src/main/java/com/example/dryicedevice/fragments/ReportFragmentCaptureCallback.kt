/*
 * Handles the photo dialog's capture result, and always posts a dialog dismissal first. On success
 * with a non-empty path, it scans the file into the media store and shows it as the selected image
 * with upload enabled. Otherwise it clears the selected view's background on the handler.
 */
package com.example.dryicedevice.fragments

import android.media.MediaScannerConnection
import com.example.dryicedevice.App
import com.example.dryicedevice.view.ReportPhotoDialog
import com.zalvorix.logutils.LogUtil

/**
 * capture callback
 */
class ReportFragmentCaptureCallback(private val fragment: ReportFragment) :
    ReportPhotoDialog.CaptureCallback {


    override fun callback(success: Boolean, path: String?) {
        this.fragment.mHandle.post {
            this.fragment.dismissPhotoDialog()
        }
        LogUtil.i(this.fragment.TAG, "capture call back,success:$success ,path:$path")
        if (success && !path.isNullOrEmpty()) {
            // The MIME type is passed as null, and the completion callback only logs the scanned
            // path and uri.
            MediaScannerConnection.scanFile(
                App.context,
                arrayOf(path),
                null
            ) { retPath, uri -> this.fragment.logger.d("scan file completed ,path:$retPath ,uri:${LogUtil.objToString(uri)}") }
            this.fragment.showSelectImg(path, true)
        } else {
            this.fragment.curSelectImgView?.let { v ->
                this.fragment.mHandle.post {
                    v.background = null
                }
            }
        }
    }

}
