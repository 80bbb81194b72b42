/*
 * Installs a process-wide crash handler and, optionally, a watchdog thread that detects a stalled
 * main thread. uncaughtException logs each crash and keeps a count and timestamp in the
 * excepthon_list preferences, so a quick burst of crashes ends with the process being killed. The
 * watchdog calls blockExceptionCatch, which logs and then uses restart to schedule
 * restartActivityClass via AlarmManager before killing the process. Both enable methods return
 * this for chaining.
 */
package com.example.dryicedevice.utils

import android.app.AlarmManager
import android.app.Application
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.os.SystemClock
import android.util.Log
import com.zalvorix.logutils.LogUtil

class ExcepthonCatchUtil(
    mContext: Application,
    private val restartActivityClass: Class<*>?
) :
    Thread.UncaughtExceptionHandler {


    private val TAG = "UncaughtExcepthonCatch"
    private var blockCheckThread: Thread? = null


    private val context: Context? = mContext

    fun enableUnExceptionCatch(): ExcepthonCatchUtil {
        // Replaces the default handler for every thread without keeping the previous one.
        Thread.setDefaultUncaughtExceptionHandler(this)
        return this
    }

    @Synchronized
    fun enableBlockExceptionCatch(): ExcepthonCatchUtil {
        if (blockCheckThread == null) {
            blockCheckThread = Thread(BlockExceptionCatchRunnable())
            blockCheckThread?.priority = Thread.MAX_PRIORITY
            blockCheckThread?.start()
        }
        return this
    }

    private fun blockExceptionCatch() {
        try {
            LogUtil.wtf(TAG, "thread block")
        } catch (e: Exception) {
            e.printStackTrace()
        }

        restart()
    }

    override fun uncaughtException(t: Thread, e: Throwable) {
        try {
            LogUtil.wtf(
                TAG,
                "uncaught exception,thread name:${t.name} throwable:${Log.getStackTraceString(e)}"
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        e.printStackTrace()
        // With no context there is nowhere to store the crash record, so the process is killed at
        // once.
        if (context == null) {
            Process.killProcess(Process.myPid())
            return
        }
        val sharedPreferences = context.getSharedPreferences("excepthon_list", Context.MODE_PRIVATE)
        val edit = sharedPreferences.edit()
        val count = sharedPreferences.getInt(exceptionCountKey, 0)
        val time = sharedPreferences.getLong(upExceptionTimeKey, 0)

        // Crashes within 3s of the last recorded one are counted; at 5 the record is reset and the process killed
        if (System.currentTimeMillis() - time < 3 * 1000) {
            // Trace: a crash after a quiet spell stores count 1 and time T, and each further crash
            // within 3s of T adds one. The fifth crash stores 5, and the sixth resets the count to
            // 0 and kills the process. The increments never move T, so the window runs from the
            // burst's first crash.
            if (count >= 5) {
                recommit(edit, 0)
                Process.killProcess(Process.myPid())
                return
            } else if (count == 0) {
                edit.putLong(upExceptionTimeKey, System.currentTimeMillis())
            }
            edit.putInt(exceptionCountKey, count + 1)
            if (edit.commit()) {
                Log.i(TAG, "commit editor success")
            } else {
                Log.e(TAG, "commit editor faild")
            }
        } else {
            // Outside the window, this crash starts a new burst with count 1 and the current time.
            recommit(edit, 1)
        }
        unExceptionCatch()
    }

    private fun recommit(edit: SharedPreferences.Editor, count: Int) {
        edit.putLong(upExceptionTimeKey, System.currentTimeMillis())
        edit.putInt(exceptionCountKey, count)
        if (edit.commit()) {
            Log.i(TAG, "异常提交成功")
        } else {
            Log.e(TAG, "保存异常状态失败")
        }
    }

    private fun restart() {
        // Without a target activity nothing is scheduled and the process keeps running.
        if (restartActivityClass == null) {
            Log.e(TAG, "restart activity is null")
            return
        }
        Log.i(TAG, "restart app")
        val applicationContext = context!!.applicationContext
        val intent = Intent(applicationContext, restartActivityClass)
        val pending = PendingIntent.getActivity(
            context.applicationContext,
            0,
            intent,
            0
        )
        val alarmManager =
            context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Schedules restartActivityClass to launch 20 ms from now, which lets the process be killed
        // first and then started again by the alarm.
        alarmManager[AlarmManager.RTC, System.currentTimeMillis() + 20] = pending
        Process.killProcess(Process.myPid())
    }

    private fun unExceptionCatch() {
    }

    private inner class BlockExceptionCatchRunnable : Runnable {
        private val mainHandler: Handler = Handler(Looper.getMainLooper())
        internal var time = 0L
        internal var count = 0
        override fun run() {
            while (true) {
                if (Thread.interrupted()) {
                    break
                }
                // The main thread resets time; if it is still unchanged after a second, the main thread is blocked
                time = SystemClock.elapsedRealtime()
                // time1 keeps this pass's stamp, because the main thread may overwrite time with 0
                // during the sleep.
                val time1 = time
                mainHandler.post { time = 0 }
                try {
                    Thread.sleep(1000)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
                if (time == time1) {
                    count++
                } else if (count != 0) {
                    count = 0
                }
                // Four missed passes in a row, roughly four seconds of blocking, trigger
                // blockExceptionCatch; any pass the main thread answers clears the count.
                if (count >= 4) {
                    blockExceptionCatch()
                    // Reached only when restart returns early for a null restartActivityClass, so
                    // counting starts again.
                    count = 0
                }
            }
        }
    }

    companion object {
        /**
         * Preference keys for the current burst's crash count and its start time.
         */
        private var exceptionCountKey = "exception_Count_Key"
        private var upExceptionTimeKey = "up_Exception_Time_Key"
    }
}
