/*
 * Sets up process-wide services at startup and keeps a list of live activities so that exit() can
 * close them all. attachBaseContext runs before onCreate and stores the base context in the
 * companion, so code such as GlobalConfig can reach it through getContext(). onCreate then
 * configures logging, exception catching, crash reporting and the other helpers. The class
 * registers itself for activity lifecycle callbacks: each created activity is pushed to the front
 * of activityList and each destroyed one is removed.
 */
package com.example.dryicedevice

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.support.multidex.MultiDex
import android.util.Log
import com.example.dryicedevice.activity.MainActivity
import com.example.dryicedevice.utils.ACache
import com.example.dryicedevice.utils.ExcepthonCatchUtil
import com.example.dryicedevice.utils.LogFileUploadUtil
import com.example.dryicedevice.utils.PreUtils
import com.example.dryicedevice.utils.Toast
import com.example.dryicedevice.utils.WxUtil
import com.tencent.bugly.crashreport.CrashReport
import com.zalvorix.logutils.LogUtil
import java.util.LinkedList

class App : Application(), Application.ActivityLifecycleCallbacks {
    private var excepthonCatch: ExcepthonCatchUtil? = null
    /**
     * Newest activity at the head, oldest at the tail; changed only by the lifecycle callbacks and
     * exit().
     */
    private val activityList = LinkedList<Activity>()
    private val TAG = "Application"

    companion object {
        @SuppressLint("StaticFieldLeak")
        internal var context: Context? = null
        val DEBUG = false
        /**
         * A null argument is logged and ignored, so any context stored earlier stays in place.
         */
        fun setContext(context: Context?) {
            if (context == null) {
                LogUtil.wtf("can not set app context to null")
                return
            }
            App.context = context
        }

        /**
         * Throws if nothing has been stored yet, so the nullable return type never actually yields
         * null; calling it before attachBaseContext fails.
         */
        fun getContext(): Context? {
            if (App.context == null) {
                LogUtil.wtf("get context is null")
                throw NullPointerException("context is null,can not init")
            }
            return App.context ?: throw NullPointerException()
        }
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        MultiDex.install(this)
        // Stored here rather than in onCreate so that companion-level code run during early
        // startup already finds a context.
        setContext(base)
    }

    override fun onCreate() {
        super.onCreate()
        LogUtil.getLogConfig().configLevel(3)
        excepthonCatch = ExcepthonCatchUtil(this, MainActivity::class.java)
        excepthonCatch?.let {
            it.enableUnExceptionCatch().enableBlockExceptionCatch()
        }
        CrashReport.initCrashReport(applicationContext, "BUGLY_APP_ID", false)

        //统一注册activitylifecycle
        registerActivityLifecycleCallbacks(this)
        Toast.init(this)
        WxUtil.instance.Init(this)
        // If there is no external cache directory, the ACache default directory is not changed.
        externalCacheDir?.absolutePath?.let { ACache.setDefaultCacheDir(it) }
        // Resets the login flag on every process start, so each cold start begins logged out.
        PreUtils.put(this,Constant.IS_LOGIN_KEY,false)

        val upload = LogFileUploadUtil()
        upload.checkUpload(this)
    }

    override fun onTerminate() {
        super.onTerminate()
        unregisterActivityLifecycleCallbacks(this)
    }

    override fun onLowMemory() {
        // Byte counts are divided by 1024 twice with integer division, e.g. 268435456 bytes
        // becomes 256 MB and any fraction is dropped.
        super.onLowMemory()
        LogUtil.w(
            TAG, String.format(
                "low memory,totalMemory:%s MB,maxMemory:%s MB,freeMemory:%s MB",
                Runtime.getRuntime().totalMemory() / 1024 / 1024,
                Runtime.getRuntime().maxMemory() / 1024 / 1024,
                Runtime.getRuntime().freeMemory() / 1024 / 1024
            )
        )
    }

    fun exit() {
        Log.i(TAG, "app exit")
        // removeLast shrinks the list right away, so the loop ends even though onActivityDestroyed
        // runs later. Its remove call then finds nothing to remove. Activities are finished oldest
        // first.
        while (activityList.size > 0) {
            activityList.removeLast().finish()
        }
        // Ends the process after finish() has been requested on every tracked activity.
        System.exit(0)
    }

    /*************************************************
     * on Activity' Life start
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        LogUtil.i(TAG, "activity create:" + activity.localClassName)
        activityList.addFirst(activity)
    }

    override fun onActivityStarted(activity: Activity) {
        LogUtil.i(TAG, "activity start:" + activity.localClassName)
    }

    override fun onActivityResumed(activity: Activity) {
        LogUtil.i(TAG, "activity resume:" + activity.localClassName)
    }

    override fun onActivityPaused(activity: Activity) {
        LogUtil.i(TAG, "activity paused:" + activity.localClassName)
    }

    override fun onActivityStopped(activity: Activity) {
        LogUtil.i(TAG, "activity stop:" + activity.localClassName)
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        LogUtil.i(TAG, "activity saveInstanceState:" + activity.localClassName)
    }

    override fun onActivityDestroyed(activity: Activity) {
        LogUtil.i(TAG, "activity destroy:" + activity.localClassName)
        activityList.remove(activity)
    }
    /*
     * on Activity' Life end
     *************************************************/
}
