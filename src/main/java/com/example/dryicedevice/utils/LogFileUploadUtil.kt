/*
 * Asks each log host whether the signed-in account may send logs, and if one agrees, uploads
 * today's log file there and streams every later log line to it. checkUpload(context) tries the
 * hosts in order on a background thread. The first host whose allow list contains the account gets
 * the file through uploadFile and upload, and its ws address goes to startSocketUrl. The account
 * comes from PreUtils, and the date formatters are shared across threads.
 */
package com.example.dryicedevice.utils

import android.content.Context

import com.example.dryicedevice.Constant
import com.zalvorix.logutils.LogPrinter
import com.zalvorix.logutils.LogUtil
import com.zalvorix.logutils.Logger
import com.zalvorix.netlogutil.NetLogUtil

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlin.concurrent.thread

import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

import org.json.JSONObject

class LogFileUploadUtil {
    val logger = Logger(this::class.java.simpleName)
    val httpClient = OkHttpClient.Builder().build()
    val dateFormat = SimpleDateFormat("yyyy_MM_dd", Locale.getDefault())
    val uploadNameFormat = SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault())

    val uploadRootUrl = System.getProperty("dryice.log.hosts", "log1.example:7196,log2.example:7196,203.0.113.25:7196")
        .split(",").toTypedArray()
    val checkUploadUrl = "%s/api/allow_list"
    val uploadLogUrl = "%s/api/upload"
    val logUploadUrl = "%s/msg"
    fun checkUpload(context: Context){
        // The loop stops at the first host that accepts the account; if none does, nothing is
        // uploaded or redirected.
        thread {
            uploadRootUrl.forEach {
                if(checkUpload(context,"http://$it")){
                    startSocketUrl(context,"ws://$it")
                    return@thread
                }
            }
        }
    }

    /**
     * Points NetLogUtil at the host's /msg endpoint with the account and today's file name, then
     * swaps LogUtil's printer so later log calls are forwarded there. Without a stored account
     * neither happens.
     */
    fun startSocketUrl(context: Context,_url:String){
        val url = String.format(logUploadUrl, _url)
        val account = PreUtils.get(context, Constant.LOGIN_ACCOUNT_KEY, "")
        if (account.isEmpty()) {
            return
        }
        val logFileName = "${dateFormat.format(Date())}.log"
        NetLogUtil.getConfig()
            .configAccount(account)
            .configUrl(url)
            .configFileName(logFileName)

        LogUtil.getLogConfig().configLogPrinter(object : LogPrinter {
            override fun clone(): LogPrinter {
                // The printer holds no per-copy state, so it serves as its own clone.
                return this
            }

            override fun printLog(level: Int, tag: String?, msg: String?): Boolean {
                System.out.print("send log")
                // The formatter is shared by every logging thread, so each use holds its lock.
                val time = synchronized(uploadNameFormat) { uploadNameFormat.format(Date()) }
                NetLogUtil.log(tag,"$time $level/$tag: $msg")
                return false
            }

        })

    }

    /**
     * execute blocks on the network, so this runs on the caller's thread, not the main one. It
     * expects JSON with allow and accounts; a missing allow reads as false, and a missing accounts
     * array ends in the catch. It returns true only when the account is listed, once the upload is
     * queued but not finished.
     */
    fun checkUpload(context: Context, rootUrl:String):Boolean{
        logger.d("upload root url:$rootUrl")
        val requestBuilder = Request.Builder()
        val url = String.format(checkUploadUrl, rootUrl)
        val request = requestBuilder.url(url).get().build()
        try {
            val response = httpClient.newCall(request).execute()
            if (!response.isSuccessful) {
                logger.e("check upload allow faild,isSuccessful false")
                response.close()
                return false
            }
            val body = response.body()
            val res = body?.string()
            if (res.isNullOrEmpty()) {
                logger.e("check upload allow faild,result body is null or empty")
                return false
            }
            val jsonObject = JSONObject(res)
            val allowUpload = jsonObject.optBoolean("allow")
            val accounts = jsonObject.optJSONArray("accounts")
            if (allowUpload) {
                logger.i("allow upload log file")
                val account = PreUtils.get(context, Constant.LOGIN_ACCOUNT_KEY, "")
                if (account.isEmpty()) {
                    logger.i("current account is empty,cancel upload log file")
                    return false
                }
                for (i in 0 until accounts.length()) {
                    val allowAccount = accounts.getString(i)
                    if (allowAccount == account) {
                        val uploadUrl = String.format(uploadLogUrl, rootUrl)
                        uploadFile(context, uploadUrl, account)
                        return true
                    }
                }
            } else {
                logger.i("can not upload log file")
            }
            return false
        } catch (e: Exception) {
            logger.w("check upload allow faild,e:${LogUtil.objToString(e)}")
        }
        return false
    }

    private fun uploadFile(context: Context, url: String, account: String) {
        val logDir: File? = context.getExternalFilesDir("log")
        if (logDir == null) {
            logger.e("external log file dir is null,can not up load log file")
            return
        }
        // Same yyyy_MM_dd.log name that startSocketUrl gives NetLogUtil, so today's file is the
        // one sent.
        val filePath = logDir.absolutePath + File.separator + dateFormat.format(Date()) + ".log"
        if (File(filePath).exists()) {
            logger.i("logfile:${filePath} exists,upload")
        }
        val logConfig = logger.getLogConfig()
        val logFileWriter = logConfig.getLogFileWriteImpl()
        // Flushing the file writer first gets buffered lines into the file before it is read for
        // upload.
        logFileWriter?.flush()
        upload(url,filePath, account)
    }


    private fun upload(url: String, filePath: String, account:String) {
        val MEDIA_TYPE_PNG = MediaType.parse("multipart/form-data")
        val file = File(filePath)
        val fileBody = RequestBody.create(MEDIA_TYPE_PNG, file)
        val fileName = file.name
        val splits = fileName.split(".")
        val exp: String = if (splits.isNotEmpty()) {
            splits[splits.size - 1]
        } else {
            ""
        }
        // The stored name is the account, an underscore, the current time and the extension, as in
        // <account>_yyyy_MM_dd_HH_mm_ss.log.
        val uploadFileName = "${account}_${synchronized(uploadNameFormat) { uploadNameFormat.format(Date()) }}.${exp}"
        val requestBody = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("logfile", uploadFileName, fileBody).build()
        val request = Request.Builder().url(url).post(requestBody).build()
        // enqueue returns at once; the outcome is only logged on an OkHttp thread and never
        // reaches checkUpload.
        httpClient.newCall(request).enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {
                if (!response.isSuccessful) {
                    logger.e("upload log file faild,isSuccessful false")
                }
                val res = response.body()?.string()
                logger.i("upload log file result:${res}")
            }

            override fun onFailure(call: Call, e: IOException) {
                logger.e("upload log file faild,e:${LogUtil.objToString(e)}")
            }

        })
    }


}
