/*
 * Shows a non-cancelable wait dialog while a task runs on a GlobalScope coroutine, then dismisses
 * it and runs a callback on the main thread. runAndShow creates the dialog, stores the task and
 * callback on it, and shows it. show switches to the main looper when needed, then starts the job
 * through runRunnable. That job keeps the dialog up for at least 500 ms. The callback is skipped
 * if the job was cancelled, and without a context the task still runs, just with no dialog.
 */
package com.example.dryicedevice.view

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import com.example.dryicedevice.R
import com.example.dryicedevice.base.BaseDialog
import com.zalvorix.logutils.LogUtil
import com.zalvorix.logutils.Logger
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class WaitDialog(context: Context, rootView: ViewGroup?): BaseDialog(context, rootView) {
    private val dialogView: View = layoutInflater.inflate(R.layout.dialog_tip_wait, rootView, false)
    override val view: View get() {
        return dialogView
    }

    init {
        setContentView(dialogView)
        setCancelable(false)
        setOnShowListener {
        }
        setOnCancelListener {
            // Cancels only a job that is still running; because the task is plain blocking code,
            // cancelling mainly stops the minimum wait and the callback.
            if (execJob?.let {
                    !it.isCancelled && it.isActive && !it.isCompleted
                } == true) {
                execJob?.cancel()
            }
        }
    }

    private object constant {
        /**
         * Minimum time, in milliseconds, that the dialog stays up.
         */
        val waitTime = 500
    }

    companion object {
        private val logger = Logger(WaitDialog::class.java.simpleName)
        private val mHandler = Handler(Looper.getMainLooper())
        fun runAndShow(context: Context?, _exec: Runnable?): WaitDialog? {
            return runAndShow(context, _exec, null)
        }

        /**
         * 在主线程显示一个调用框，并且在_exec运行完毕后，执行回调函数
         * @param context 上下文对象
         * @param _exec 需要执行的任务,在子线程执行
         * @param _callBack 任务执行结束后的回调,在主线程执行
         * @return 返回的对话框对象，可以用来进一步操作
         * */
        fun runAndShow(context: Context?, _exec: Runnable?, _callBack: Runnable?): WaitDialog? {
            // A null context gives no dialog, and the layout is inflated with no parent.
            val waitDialog = if (context == null){ null } else {WaitDialog(
                context,
                null
            )}
            if (waitDialog == null) {
                //无论context是否为空都执行runnable任务
                runRunnable(null, _exec, _callBack)
            } else {
                // Must come before show, because show starts the job from these fields.
                waitDialog.setRunnableAndCallback(_exec, _callBack)
                try {
                    // If show throws, the task runs without a dialog and null is returned.
                    waitDialog.show()
                } catch (e: Exception) {
                    logger.e("show wait dialog error,e:${LogUtil.objToString(e)}")
                    runRunnable(null, _exec, _callBack)
                    return null
                }
            }
            // Null when context was null.
            return waitDialog
        }

        private fun runRunnable(_dialog: WaitDialog?, _exec: Runnable?, _callBack: Runnable?): Job {
            return GlobalScope.launch{
                val startTime = SystemClock.elapsedRealtime()
                try {
                    _exec?.run()
                } catch (e: Exception) {
                    logger.e("wait dialog run child runnable error:${LogUtil.objToString(e)}")
                }
                // Pads the run to the minimum: a task that takes 120 ms is followed by a 380 ms
                // delay, and one that takes 700 ms by none.
                if (SystemClock.elapsedRealtime() - startTime < constant.waitTime) {
                    delay(constant.waitTime - (SystemClock.elapsedRealtime() - startTime))
                }
                // Captured here because the posted block runs outside the coroutine. If the job is
                // cancelled during the delay, delay throws and nothing is posted, so the dialog is
                // not dismissed from here.
                val isActive = isActive
                mHandler.post {
                    _dialog?.let {
                        // Skips a dialog that was already dismissed or detached elsewhere.
                        if (it.isShowing && it.view.isAttachedToWindow) {
                            it.hide()
                            it.dismiss()
                        }
                    }
                    if (isActive) {
                        try {
                            _callBack?.run()
                        } catch (e: Exception) {
                            logger.e("wait dialog call main thread runnable error:${LogUtil.objToString(e)}")
                        }
                    }
                }
            }
        }
    }

    private var execRunnable: Runnable? = null
    private var callBack: Runnable? = null
    private var execJob: Job? = null
    fun setRunnableAndCallback(_execRunnable: Runnable?, _callBack: Runnable?) {
        this.execRunnable = _execRunnable
        this.callBack = _callBack
    }

    override fun show() {
        // showing must happen on the main thread
        if (Thread.currentThread() != Looper.getMainLooper().thread) {
            // Posts show and the job start together, so the job starts only after the dialog is
            // shown.
            mHandler.post {
                super.show()
                execJob()
            }
            return
        }
        super.show()
        execJob()
    }

    private fun execJob() {
        // Each show restarts the job. The cancelled job's blocking task is not interrupted, but
        // its callback is skipped.
        execJob?.cancel()
        execJob = runRunnable(this, execRunnable, callBack)
    }

    override fun setDialogWandH() {
        // Uses the same fixed 920 by 480 dp size as the save-as dialog, converted to pixels by
        // density.
        val dialogH = (context.resources.displayMetrics.density * 480).toInt()
        val dialogW = (context.resources.displayMetrics.density * 920).toInt()
        logger.d("dialog width:${dialogW} ,dialog height:${dialogH}")
        val params = window?.attributes
        if (params != null) {
            params.height = dialogH
            params.width = dialogW
            window?.attributes = params
        }
    }
}
