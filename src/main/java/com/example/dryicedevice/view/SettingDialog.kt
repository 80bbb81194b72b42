/*
 * Builds a fixed-size settings dialog and moves it by pixel offsets computed once at construction.
 * The offsets come from the screen size, the dialog's own size and afterView's size, and are
 * written into the window attributes each time show runs.
 */
package com.example.dryicedevice.view

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.example.dryicedevice.R
import com.example.dryicedevice.base.BaseDialog
import com.zalvorix.logutils.LogUtil

class SettingDialog(context: Context, rootView: ViewGroup, afterView: View): BaseDialog(context, rootView) {
    /**
     * These are 280 by 502 dp in pixels, kept as fields so the offset math and setDialogWandH use
     * the same values.
     */
    private val dialogH = (context.resources.displayMetrics.density * 502).toInt()
    private val dialogW = (context.resources.displayMetrics.density * 280).toInt()
    private val TAG = "SettingDialog"
    private val dialogView: View = layoutInflater.inflate(R.layout.dialog_setting, rootView, false)
    private var x = 0
    private var y = 0
    override val view: View get() {
        return dialogView
    }

    init {
        setContentView(dialogView)
        val windowW = context.resources.displayMetrics.widthPixels
        val windowH = context.resources.displayMetrics.heightPixels
        LogUtil.d(TAG, "windowW / 2 - dialogW:${windowW / 2 - dialogW}")
        // afterView's size is read only here, and a view that has not been laid out yet reports 0.
        // With windowW 1920 and density 2, x is 960 - 560 + 2 * afterView.width.
        x = windowW / 2 - dialogW + 2 * afterView.width
        // With windowH 1080 and density 2, dialogH is 1004, so y is 464 - 2 * afterView.height.
        y = 0 - (windowH / 2 - dialogH) - 2 * afterView.height
    }

    override fun show() {
        super.show()
        window?.let { w ->
            val lp = w.attributes
            LogUtil.d(TAG, "setting dialog x:${x},y:${y}")
            lp.x = x
            lp.y = y
            w.attributes = lp
        }
    }

    override fun setDialogWandH() {
        LogUtil.d(TAG, "dialog width:${dialogW} ,dialog height:${dialogH}")
        val params = window?.attributes
        if (params != null) {
            params.height = dialogH
            params.width = dialogW
            window?.attributes = params
        }
    }
}
