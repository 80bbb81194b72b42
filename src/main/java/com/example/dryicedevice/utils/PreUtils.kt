/*
 * Stores and reads int, String and Boolean values in the default MMKV instance. Each accessor
 * first calls checkInit, which sets MMKV up lazily, so no separate setup is needed before the
 * first get or put.
 */
package com.example.dryicedevice.utils

import android.content.Context

import com.tencent.mmkv.MMKV
import com.zalvorix.logutils.LogUtil

object PreUtils {
    /**
     * Null until the first access, then set once and reused.
     */
    private var kv: MMKV? = null

    /**
     * A null value is logged and ignored, leaving kv as it was.
     */
    private fun setKv(value: MMKV?) {
        if (value == null) {
            LogUtil.e("PreUtils", "can not set mmkv to null")
            return
        }
        kv = value
    }

    /**
     * 存入int类型
     *
     * @param key   存入的键
     * @param value 存入的值
     */
    fun put(context: Context, key: String, value: Int): Boolean {
        checkInit(context)
        return kv!!.encode(key, value)
    }

    /**
     * 获取int类型
     * @param key 存入的键
     * @param defaultInt 默认值
     * @return 获取到的value
     */
    operator fun get(context: Context, key: String, defaultInt: Int): Int {
        checkInit(context)
        return kv!!.decodeInt(key, defaultInt)
    }

    /**
     * 存入字符串
     * @param key 存入的键
     * @param value 存入的值
     */
    fun put(context: Context, key: String, value: String): Boolean {
        checkInit(context)
        return kv!!.encode(key, value)
    }

    /**
     * 获取字符串
     * @param key 存入的键
     * @param defaultValue 默认值
     * @return 获取到的value
     */
    fun get(context: Context, key: String, defaultValue: String): String {
        checkInit(context)
        // Returns defaultValue when the key has no stored string.
        return kv!!.decodeString(key, defaultValue)
    }

    /**
     * 存入布尔值
     * @param key 存入的键
     * @param value 存入的值
     */
    fun put(context: Context, key: String, value: Boolean): Boolean {
        checkInit(context)
        return kv!!.encode(key, value)
    }

    /**
     * 获取boolean值，如果没有值则返回默认值
     * @param key 存入的键
     * @param defaultValue 默认值
     * @return 获取到的value
     */
    operator fun get(context: Context, key: String, defaultValue: Boolean): Boolean {
        checkInit(context)
        return kv!!.decodeBool(key, defaultValue)
    }

    /**
     * Synchronized so concurrent first calls cannot both initialize MMKV and replace kv.
     */
    @Synchronized
    private fun checkInit(context: Context) {
        if (kv == null) {
            MMKV.initialize(context)
            setKv(MMKV.defaultMMKV())
        }
    }
}
