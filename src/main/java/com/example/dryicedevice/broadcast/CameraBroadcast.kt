/*
 * Receiver that logs every incoming intent and reposts only ACTION_CAMERA_BUTTON intents to the
 * default EventBus; other actions, and null intents, are only logged.
 */
package com.example.dryicedevice.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.zalvorix.logutils.LogUtil
import com.zalvorix.logutils.Logger
import org.greenrobot.eventbus.EventBus

class CameraBroadcast : BroadcastReceiver() {

    private val logger = Logger("CameraBroadcast")

    override fun onReceive(context: Context?, intent: Intent?) {
        logger.d("receive broadcast:" + LogUtil.objToString(intent))
        when (intent?.action) {
            Intent.ACTION_CAMERA_BUTTON -> EventBus.getDefault().post(intent)
        }
    }
}
