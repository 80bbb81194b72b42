/*
 * Base for activities: each setContentView overload first checks setViewFirst, then applies
 * ScreenUtil.setStatusTransparent, sets the content, and runs the InitModule, InitView and
 * InitData hooks in that order. Subclasses override the hooks, which are empty by default, and can
 * override setViewFirst to return true, which skips the whole sequence. getResources runs an
 * AutoSizeCompat density conversion before returning, on every call.
 */
package com.example.dryicedevice.base

import android.annotation.SuppressLint
import android.content.res.Resources
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.ViewGroup
import com.example.dryicedevice.utils.ScreenUtil
import me.jessyan.autosize.AutoSizeCompat

abstract class BaseActivity : AppCompatActivity() {

   /**
    * Saved state captured in onCreate before super runs; null on a fresh start.
    */
   protected var mBundle : Bundle? = null

   override fun getResources(): Resources {
   AutoSizeCompat.autoConvertDensityOfGlobal(super.getResources())
   return super.getResources()
   }

    @SuppressLint("RestrictedApi")
   override fun onCreate(savedInstanceState: Bundle?) {
      this.mBundle = savedInstanceState
      super.onCreate(savedInstanceState)
   }

   override fun onDestroy() {
      super.onDestroy()
   }

   override fun setContentView(layoutResID: Int) {
      // When true, neither the layout is set nor any hook runs.
      if (this.setViewFirst())
         return
      ScreenUtil.setStatusTransparent(this)
      super.setContentView(layoutResID)
      // Hooks run after the content view exists, so InitView can look up views.
      this.init()
   }

   override fun setContentView(view: View) {
      if (this.setViewFirst())
         return
      ScreenUtil.setStatusTransparent(this)
      super.setContentView(view)
      this.init()
   }

   override fun setContentView(view: View, params: ViewGroup.LayoutParams) {
      if (this.setViewFirst())
         return
      ScreenUtil.setStatusTransparent(this)
      super.setContentView(view, params)
      this.init()
   }

   private fun init() {
      this.InitModule()
      this.InitView()
      this.InitData()
   }

   protected open fun InitModule() {}
   protected open fun InitView() {}
   protected open fun InitData() {}

   /**
    * return true to skip setContentView and the init calls
    */
   protected open fun setViewFirst(): Boolean {
      return false
   }
}
