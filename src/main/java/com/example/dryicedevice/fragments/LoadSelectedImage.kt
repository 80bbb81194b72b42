/*
 * Decodes the image at path to the size of the selected image view. On success, it posts work to
 * the handler that shows the image, updates that slot's button state and can upload it.
 */
package com.example.dryicedevice.fragments

import com.example.dryicedevice.R
import com.example.dryicedevice.utils.ImgUtil
import com.example.dryicedevice.utils.Toast
import com.zalvorix.logutils.LogUtil

/**
 * load selected image
 */
internal fun ReportFragment.loadSelectedImage(path: String?, needUpload: Boolean) {
    if (null == curSelectImgView) {
        LogUtil.e(TAG, "cur select img is null")
        Toast.show(context?.getString(R.string.capture_photo_faild))
        return
    }
    if (null == path) {
        LogUtil.e(TAG, "img callback path is null,path:${LogUtil.objToString(path)}")
        return
    }
    var height = curSelectImgView?.height ?: 0
    var width = curSelectImgView?.width ?: 0
    // default width,height 640*480
    if (height <= 0) {
        height = 480
    }
    if (width <= 0) {
        width = 640
    }
    val bitmap = ImgUtil.getBitmap(path, width, height)
    if (null == bitmap) {
        LogUtil.e(
            TAG, "can not read path:$path to bitmap"
        )
    }
    // A failed decode only logs, leaving the view, the buttons and the upload untouched.
    if (null != bitmap) {
        mHandle.post {
            curSelectImgView?.setImageBitmap(bitmap)
            showImgAndHideBtn(curSelectImgIndex)
            if (needUpload) {
                // The upload is given the file path, not the decoded bitmap.
                uploadImgAndReport(path)
            }
        }

    }
}
