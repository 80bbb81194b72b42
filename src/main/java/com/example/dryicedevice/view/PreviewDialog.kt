/*
 * Hosts a WebView in a dialog that fills the screen and loads URLs into it only while the dialog
 * is showing; loadUrl calls made before show or after dismissal are logged and dropped.
 */
package com.example.dryicedevice.view

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebView
import com.example.dryicedevice.R
import com.example.dryicedevice.base.BaseDialog
import com.zalvorix.logutils.Logger

class PreviewDialog(context: Context, rootView:ViewGroup) : BaseDialog(context, rootView) {

    private val logger = Logger(javaClass.simpleName)
    private val dialogView by lazy { this.layoutInflater.inflate(R.layout.preview_webview_layout,rootView,false)}
    private val webView : WebView

    init {
        setContentView(dialogView)
        // Must follow setContentView, since the dialog looks views up in the content it was given.
        webView = findViewById(R.id.preWebView) 
    }

    override val view: View get() {
        return dialogView
    }

    fun loadUrl(url : String){
        logger.i("preview webview load url:${url}")
        // isShowing is the only gate, and a dropped URL is not kept for a later show.
        if (isShowing){
            webView.loadUrl(url)
        }else{
            logger.w("preview dialog is dismiss,can not load url:${url}")
        }
        
    }


    override fun setDialogWandH() {

        // Full display pixels, not dp, so the window matches the screen's reported size.
        val dialogHeight = context.resources.displayMetrics.heightPixels
        val dialogWidth = context.resources.displayMetrics.widthPixels
        logger.d("dialog width:${dialogWidth} ,dialog height:${dialogHeight}")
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
