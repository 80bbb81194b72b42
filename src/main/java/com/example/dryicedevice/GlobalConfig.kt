/*
 * Singleton holding shared device data; the first companion access opens the "dataConfig" ACache,
 * so App's context must already be set.
 */
package com.example.dryicedevice

import com.example.dryicedevice.jsondata.DeviceData
import com.example.dryicedevice.utils.ACache

class GlobalConfig private constructor(){
    companion object {
        val instance = GlobalConfig()
        val dataConfig = ACache.get(App.getContext() ?: throw NullPointerException(),"dataConfig")
    }
     var deviceData:DeviceData?=null

}
