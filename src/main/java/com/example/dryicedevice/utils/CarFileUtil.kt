/*
 * Reads JSON text from the app's assets under the db folder: car_brand.json for brands, and
 * car_model/<id>.json or car_sys/<id>.json for a given id. Each reader builds its path with
 * joinRootPath, opens the asset and hands the stream to fromInputGetStr. Any failure is logged and
 * returned as null.
 */
package com.example.dryicedevice.utils

import android.content.Context
import com.example.dryicedevice.App
import com.zalvorix.logutils.Logger
import java.io.File
import java.io.InputStream

class CarFileUtil {
    val log = Logger(javaClass.simpleName)
    /**
     * Throws NullPointerException at construction while App.context is null, so an instance can
     * only be made after it is set.
     */
    val context: Context = App.context ?: throw NullPointerException()

    fun fromAssetsReadBrand(): String?{
        return try {
            val inputStream = context.assets.open(joinRootPath("car_brand.json"))
            fromInputGetStr(inputStream)
        }catch (e: Exception){
            log.e("from assets read car_brand.json faild")
            null
        }
    }

    fun fromAssetsReadModel(id: String): String?{
        return try {
            val inputStream = context.assets.open(joinRootPath("car_model${File.separator}$id.json"))
            fromInputGetStr(inputStream)
        }catch (e: Exception){
            log.e("from assets car_model read $id.json faild")
            null
        }
    }
    fun fromAssetsReadSys(id: String): String?{
        return try {
            val inputStream = context.assets.open(joinRootPath("car_sys${File.separator}$id.json"))
            fromInputGetStr(inputStream)
        }catch (e: Exception){
            log.e("from assets car_sys read $id.json faild")
            null
        }
    }

    private fun joinRootPath(join: String): String{
        val path = "db${File.separator}$join"
        log.d("join path:$path")
        return path
    }

    private fun fromInputGetStr(input: InputStream): String?{
        try {
            // use closes the stream even when readBytes throws.
            val bt = input.use { it.readBytes() }
            // Kotlin's String(ByteArray) decodes the bytes as UTF-8.
            return String(bt)
        }catch (e: Exception){
            log.e("from input stream read byte error")
            return null
        }
    }
}
