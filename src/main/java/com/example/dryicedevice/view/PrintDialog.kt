/*
 * Wraps the dialog_print layout in a dialog whose window is set to 1200 by 1000 dp, converted to
 * pixels with the screen density.
 */
package com.example.dryicedevice.view

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.example.dryicedevice.R
import com.example.dryicedevice.base.BaseDialog
import com.zalvorix.logutils.LogUtil

class PrintDialog(context: Context, rootView:ViewGroup) : BaseDialog(context, rootView) {

    private val TAG = "PrintDialog"
    private val dialogView by lazy { this.layoutInflater.inflate(R.layout.dialog_print,rootView,false)}

    init {
        setContentView(dialogView)
    }

    override val view: View get() {
        return dialogView
    }


    override fun setDialogWandH() {

        // At density 1.5 the window is requested at 1800 px wide and 1500 px high; toInt drops any
        // fraction.
        val dialogHeight = (1000*context.resources.displayMetrics.density).toInt()
        val dialogWidth = (1200*context.resources.displayMetrics.density).toInt()
        LogUtil.d(TAG,"dialog width:${dialogWidth} ,dialog height:${dialogHeight}")
        // Reassigning the edited params makes the window apply them; without a window nothing is
        // changed.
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
