/*
 * Thin wrapper over ToastUtils: init hands it the Application, and each show overload forwards
 * only the message, so the context and time arguments have no effect here.
 */
package com.example.dryicedevice.utils

import android.app.Application
import android.content.Context

import com.hjq.toast.ToastUtils

object Toast {
    val LENGTH_SHORT = 0
    var LENGTH_LONG = 1
        private set

    fun init(context: Application) {
        ToastUtils.init(context)
    }

    fun show(message: String?) {
        ToastUtils.show(message as CharSequence?)
    }

    fun show(context: Context, message: String?) {
        ToastUtils.show(message as CharSequence?)
    }

    fun show(context: Context, message: String?, time: Int) {
        ToastUtils.show(message as CharSequence?)
    }
}
