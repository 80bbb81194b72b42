/*
 * Base for dialogs themed with BaseDialogStyle: show displays the dialog, then stretches its
 * window to the display's full width and height in pixels. Subclasses supply view and may override
 * setDialogWandH.
 */
package com.example.dryicedevice.base

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.example.dryicedevice.R
import com.zalvorix.logutils.LogUtil

abstract class BaseDialog(context: Context, rootView: ViewGroup?) : Dialog(context, R.style.BaseDialogStyle) {
   private val TAG = "BaseDialog"


   abstract val view: View

   override fun show() {
      super.show()
      // Sizing comes after super.show, so it is applied to the window as shown.
      setDialogWandH()
   }

   /**
    * 对话框宽高设为屏幕宽高
    */
   open fun setDialogWandH() {
      //获取屏幕尺寸
      val height = context.resources.displayMetrics.heightPixels
      val width = context.resources.displayMetrics.widthPixels
      LogUtil.d(TAG, "dialog width:$width ,dialog height:$height")
      val layoutParams = window?.attributes
      // With no window, no size is applied.
      layoutParams?.let {
         it.height = height
         it.width = width
         window?.attributes = it
      }
   }
}
