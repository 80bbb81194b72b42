/*
 * Registers this app with the wx open SDK in the background, using an app id read from manifest
 * meta-data. A single instance is reached through the companion, which takes it from a nested
 * holder object. Init launches a GlobalScope coroutine that reads the id, builds wxAPi and
 * registers it, then listens for a refresh broadcast that repeats the registration.
 */
package com.example.dryicedevice.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager

import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.zalvorix.logutils.LogUtil

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class WxUtil private constructor() {
    var wxAPi: IWXAPI? = null
    fun Init(context: Context) {
        // Init returns at once and wxAPi is set on a background thread, so a caller reading it
        // right after Init may still see null.
        GlobalScope.launch {
            val wxAppId = getUserOpenId(context)
            // A missing wx_app_id ends setup quietly, with no API object, no registration and no
            // receiver.
            if (wxAppId == null) return@launch
            wxAPi = WXAPIFactory.createWXAPI(context, wxAppId, true)
            if (wxAPi == null) {
                LogUtil.w(TAG, "register app to wx faild,wx api is null")
                return@launch
            }
            val registerStatu = wxAPi?.registerApp(wxAppId)
            LogUtil.d(TAG, "register app to wx statu:$registerStatu")
            // The receiver uses the wxAPi and wxAppId from this run and registers the app again
            // whenever the refresh action arrives.
            context.registerReceiver(object : BroadcastReceiver() {
                override fun onReceive(context: Context?, intent: Intent?) {
                    val registerStatu = wxAPi?.registerApp(wxAppId)
                    LogUtil.d(
                        TAG,
                        "broadcast register app to wx statu:$registerStatu"
                    )
                }
            }, IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"))
        }
    }

    /**
     * Reads wx_app_id from this app's manifest meta-data and returns null when that key or the
     * meta-data is absent.
     */
    fun getUserOpenId(context: Context): String? {
        val ai = context.packageManager
            .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        val bundle = ai.metaData
        return bundle?.getString("wx_app_id")
    }

    private val TAG = "WxInitUtil"

    companion object {
        val instance = WxInitUtilInstance.instance
    }

    private object WxInitUtilInstance {
        val instance = WxUtil()
    }
}
