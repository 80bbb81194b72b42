/*
 * Helpers that put an Activity into fullscreen immersive mode and choose a requested orientation.
 * setFullScreen sets window flags and replaces the decor view's system UI flags in one step.
 * setStatusTransparent goes through hideSystemUi instead, which adds its flags on top of the
 * current ones, and reruns it from a listener each time the system UI visibility changes.
 * setScreenOrientation works on its own, choosing the requested orientation from the current
 * configuration and the display's pixel size.
 */
package com.example.dryicedevice.utils

import android.app.Activity
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Build
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager

import com.zalvorix.logutils.LogUtil

//全屏状态栏
object ScreenUtil {
    private var TAG = "ScreenUtil"
    //activity全屏设置
    fun setFullScreen(activity: Activity) {
        // setFlags(flag, flag) sets only that bit and leaves the window's other flags as they
        // were, so the two calls add to each other.
        activity.window.setFlags(
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        )
        activity.window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        // This is a plain assignment, so any system UI flags set earlier, such as a light status
        // bar, are dropped and only these remain.
        activity.window.decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        // Set the content to appear under the system bars so that the
                        // content doesn't resize when the system bars hide and show.
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        // Hide navigation bar
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                        or View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                        or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }

    //activity设置全屏 并透明颜色处理
    fun setStatusTransparent(activity: Activity) {
        // Applies the flags once now, and the listener below only reacts to later visibility
        // changes.
        hideSystemUi(activity)
        val decorView = activity.window.decorView
        // The visibility value is ignored and the whole flag set is reapplied on every change.
        // This setter replaces any listener set earlier on the decor view.
        decorView.setOnSystemUiVisibilityChangeListener { visibility ->
            //如果状态栏显示则需要重新隐藏
            hideSystemUi(activity)
        }
    }

    /*
     *隐藏系统状态栏， 并透明化
     */
     private fun hideSystemUi(activity: Activity) {
        activity.window.setFlags(
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        )
        activity.window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        //5.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.window.let {
                //需要设置这个Flag才可以调用setStatusBarColor来设置状态栏颜色
                it.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                //由窗口负责绘制系统栏背景
                it.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                //设置状态栏颜色（alpha为0，即透明）
                it.statusBarColor = 0x818A97
            }
        }
        //6.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The OR keeps the flags already on the decor view and adds the light status bar bit.
            activity.window.decorView.systemUiVisibility = activity
                .window
                .decorView
                .systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        // Added to the flags set above, so the light status bar stays.
        activity.window.decorView.systemUiVisibility = activity.window.decorView.systemUiVisibility or (
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        // Set the content to appear under the system bars so that the
                        // content doesn't resize when the system bars hide and show.
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        // Hide navigation bar
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                        or View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                        or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }

    /*
    *设置横竖屏幕
     */
    fun setScreenOrientation(activity: Activity, screenOrientation: Int) {
        val windowManager = activity.windowManager
        val displayMetrics = DisplayMetrics()
        // The reported pixel width and height are compared below to tell which side is longer.
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        val windowWidth = displayMetrics.widthPixels
        val windowHeight = displayMetrics.heightPixels
        val resources = activity.resources
        val configuration = resources.configuration
        val orientation = configuration.orientation
        LogUtil.i(TAG, "window width:$windowWidth")
        LogUtil.i(TAG, "window height:$windowHeight")
        LogUtil.i(TAG, "current screen is portraint:" +
                (orientation == Configuration.ORIENTATION_PORTRAIT))
        // Only Configuration.ORIENTATION_LANDSCAPE and ORIENTATION_PORTRAIT are handled, and any
        // other value leaves requestedOrientation unchanged.
        if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                // For example, a portrait configuration reading 1080 wide by 1920 high has height
                // > width, so LANDSCAPE is requested. A reading of 1920 by 1080 requests PORTRAIT
                // instead.
                activity.requestedOrientation =
                    if (windowHeight > windowWidth) ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            } else {
                // With the configuration already landscape, a reading of 1920 by 1080 keeps
                // LANDSCAPE, while a taller-than-wide reading requests PORTRAIT.
                activity.requestedOrientation =
                    if (windowHeight > windowWidth) ActivityInfo.SCREEN_ORIENTATION_PORTRAIT else ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            }
        }
        if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // For example, a landscape configuration reading 1920 wide by 1080 high has height
                // < width, so PORTRAIT is requested, and otherwise LANDSCAPE is.
                activity.requestedOrientation =
                    if (windowHeight < windowWidth) ActivityInfo.SCREEN_ORIENTATION_PORTRAIT else ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            } else {
                // With the configuration already portrait, a reading of 1080 by 1920 keeps
                // PORTRAIT, while a wider-than-tall reading requests LANDSCAPE.
                activity.requestedOrientation =
                    if (windowHeight < windowWidth) ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        }
    }
}
