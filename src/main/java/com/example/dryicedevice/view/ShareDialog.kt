/*
 * Builds a share dialog that spans the full screen width and is 406 dp tall. On each show it
 * writes a pixel offset of half the screen width and half the screen height into its window
 * attributes.
 */
package com.example.dryicedevice.view

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.example.dryicedevice.R
import com.example.dryicedevice.base.BaseDialog
import com.zalvorix.logutils.LogUtil

class ShareDialog(context: Context, rootView: ViewGroup): BaseDialog(context, rootView) {
    /**
     * Stored in dp; setDialogWandH converts it to pixels.
     */
    private val dialogH = 406
    private val TAG = "SettingDialog"
    private val dialogView: View = layoutInflater.inflate(R.layout.dialog_share, rootView, false)
    private var x = 0
    private var y = 0
    override val view: View get() {
        return dialogView
    }

    init {
        setContentView(dialogView)
        val windowW = context.resources.displayMetrics.widthPixels
        val windowH = context.resources.displayMetrics.heightPixels
        LogUtil.d(TAG, "windowW / 2 - dialogW:${windowW}")
        // Offsets are in pixels and taken at construction, so on a 1920 by 1080 screen they are
        // 960 and 540.
        x = windowW / 2
        y = windowH / 2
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
        val dialogH = (dialogH * context.resources.displayMetrics.density).toInt()
        // Width is the raw screen width in pixels, not a dp value.
        val dialogW = context.resources.displayMetrics.widthPixels
        LogUtil.d(TAG, "dialog width:${dialogW} ,dialog height:${dialogH}")
        val params = window?.attributes
        if (params != null) {
            params.height = dialogH
            params.width = dialogW
            window?.attributes = params
        }
    }
}
