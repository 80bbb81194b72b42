/*
 * Reads the device IMEI and checks a stored activation code against it. The one-argument check
 * loads the code from PreUtils and delegates to the two-argument one. That check Base64-decodes
 * KEY, passes it with the code to AESUtil.aesDecrypt, and parses the result as BootInfoData JSON.
 * It then tests the bound IMEI and the start/end time window. It returns 0 when active, -1 when no
 * code is stored or anything throws, -2 when a bound code's IMEI differs, and -3 outside the
 * window.
 */
package com.example.dryicedevice.utils

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager
import android.util.Base64
import com.example.dryicedevice.Constant
import com.example.dryicedevice.data.BootInfoData
import com.google.gson.Gson
import com.zalvorix.logutils.LogUtil

class DeviceUtil {
    companion object {

        private var KEY = "bHVvZnVfYWRtaW4rc2hhbmdoYWl5dWZhbnhpbnhp"

        @SuppressLint("MissingPermission")
        fun getDeviceImei(context: Context): String {
            try {
                val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                // From Android O the imei property is read; older versions try deviceId and then
                // fall back to meid.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    return tm.imei
                } else {
                    var code: String? = tm.deviceId
                    if (code == null || code.isEmpty()) {
                        code = tm.meid
                    }
                    if (code == null || code.isEmpty()) {
                        throw NullPointerException("get device id is null")
                    }
                    return code
                }
            } catch (e: Exception) {
                LogUtil.w("DeviceUtil", "get device imei faild,exception:${LogUtil.objToString(e)}")
                return "000000000000000000"
            }
        }

        fun checkDeviceActivate(context: Context): Int{
            val _bootCode = PreUtils.get(context, Constant.BOOT_CODE_KEY, "")
            return checkDeviceActivate(context, _bootCode)
        }

        fun checkDeviceActivate(context: Context, _bootCode: String): Int {
            try {
                val imei = getDeviceImei(context)
                if (_bootCode.isNotEmpty()) {
                    val key = String(Base64.decode(KEY, Base64.DEFAULT))
                    val infStr = AESUtil.aesDecrypt(key, _bootCode)
                    val gson = Gson()
                    val info = gson.fromJson(infStr, BootInfoData::class.java)
                    if (info.isBind() && imei != info.getIMEI() && info.isBind()) {
                        return -2
                    }
                    val currentTimeMillis = System.currentTimeMillis()
                    // Both bounds are inclusive, so a current time equal to getEndTime still
                    // returns 0.
                    if (currentTimeMillis >= info.getStartTime() && currentTimeMillis <= info.getEndTime()) {
                        return 0
                    }
                    return -3
                }else{
                    return -1
                }
            } catch (e: Exception) {
                LogUtil.w("DeviceUtil", "check boot code exception:${LogUtil.objToString(e)}")
                return -1
            }
        }
    }
}
