/*
 * Presents the dialog_tip_img_select layout in a dialog and fixes its window at 920 by 480 dp,
 * scaled to pixels by the screen density.
 */
package com.example.dryicedevice.view

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.example.dryicedevice.R
import com.example.dryicedevice.base.BaseDialog
import com.zalvorix.logutils.LogUtil

class ImgSelectDialog(context: Context, rootView:ViewGroup) : BaseDialog(context, rootView) {

    private val TAG = "EnterReportDialog"
    /**
     * rootView supplies layout params only; the view is not attached to it, and the dialog's
     * content becomes its parent.
     */
    private val dialogView by lazy { this.layoutInflater.inflate(R.layout.dialog_tip_img_select,rootView,false)}

    init {
        setContentView(dialogView)
    }

    override val view: View get() {
        return dialogView
    }


    override fun setDialogWandH() {

        val dialogHeight = (480*context.resources.displayMetrics.density).toInt()
        val dialogWidth = (920*context.resources.displayMetrics.density).toInt()
        LogUtil.d(TAG,"dialog width:${dialogWidth} ,dialog height:${dialogHeight}")
        // Attributes are changed on the window's own params object and then reassigned so the
        // window applies the new size.
        val p: WindowManager.LayoutParams? = window?.attributes
        if(p != null){
            p.apply {
                height = dialogHeight
                width = dialogWidth
            }
            window?.attributes = p
        }
    }
}
