/*
 * Supplies the inflated save-as layout as the dialog's content and gives its window a fixed size
 * of 920 by 480 density-independent units, converted to pixels.
 */
package com.example.dryicedevice.view

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.example.dryicedevice.R
import com.example.dryicedevice.base.BaseDialog
import com.zalvorix.logutils.LogUtil

class SaveAsDialog(context: Context, rootView: ViewGroup): BaseDialog(context, rootView) {
    private val TAG = "SaveAsDialog"
    private val dialogView: View = layoutInflater.inflate(R.layout.dialog_save_as, rootView, false)
    override val view: View get() {
        return dialogView
    }

    init {
        setContentView(dialogView)
    }

    override fun setDialogWandH() {
        // Converts dp to pixels by multiplying by the screen density and truncating, so at density
        // 1.5 this gives 720 px height and 1380 px width.
        val dialogH = (context.resources.displayMetrics.density * 480).toInt()
        val dialogW = (context.resources.displayMetrics.density * 920).toInt()
        LogUtil.d(TAG, "dialog width:${dialogW} ,dialog height:${dialogH}")
        val params = window?.attributes
        if (params != null) {
            params.height = dialogH
            params.width = dialogW
            window?.attributes = params
        }
    }
}
