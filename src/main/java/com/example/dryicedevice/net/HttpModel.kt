/*
 * Wraps one shared OkHttpClient for blocking GET, form POST, JSON POST and multipart upload calls,
 * each tagged with a RequestType. Cookies are kept in an ACache opened under the "cookie" name and
 * keyed by host. The CookieJar merges them on save and filters them on load. Every request method
 * runs on the calling thread, logs the status, and returns null instead of throwing, so callers
 * must check for null.
 */
package com.example.dryicedevice.net

import com.example.dryicedevice.App
import com.example.dryicedevice.net.cookie.SerializableCookie
import com.example.dryicedevice.net.cookie.SerializableList
import com.example.dryicedevice.utils.ACache
import com.zalvorix.logutils.LogUtil
import com.zalvorix.logutils.Logger
import java.io.File
import java.net.URLEncoder
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

class HttpModel {
    private val logger = Logger(this::class.java.simpleName)
    /**
     * A nested object is initialized on first access under JVM class-init locking, which makes the
     * singleton lazy and created once.
     */
    private object HttpModelInstance { val instance = HttpModel() }
    companion object{
        /**
         * Read once, when the singleton is built, as the ACache name; later values do not reach
         * the open cache.
         */
        private var cookieDirName = "cookie"
        val instance : HttpModel get() = HttpModelInstance.instance
        fun getCookieDirName() : String = cookieDirName
    }
    private val httpClient : OkHttpClient
    private val cache : ACache
    init {
        logger.logConfig.configAllowLog(true).configLevel(1).configWriteLevel(1)
        cache = ACache.get(App.context, cookieDirName)
        httpClient = OkHttpClient.Builder().cookieJar(object : CookieJar{
            override fun saveFromResponse(url: HttpUrl, cookies: MutableList<Cookie>) {
                logger.d("save cache ,host:" + url.host() + ",cookies size:" + cookies.size)
                // Newly received cookies go first and previously stored ones after; a stored
                // cookie with the same name, domain and path is replaced. The list is keyed by
                // host only.
                val oldCookies = (cache.getAsObject(url.host()) as? SerializableList)?.mutableList.orEmpty()
                val cookieList = ArrayList<SerializableCookie>()
                for (cookie in cookies) {
                    cookieList.add(SerializableCookie().set(cookie))
                }
                // Example: stored [a, b] and a response setting b gives [b(new), a].
                for (cookie in oldCookies) {
                    // Matching needs name, domain and path together, so a same-named cookie with
                    // another path is kept alongside.
                    if (cookies.none { it.name() == cookie.name && it.domain() == cookie.domain && it.path() == cookie.path }) {
                        cookieList.add(cookie)
                    }
                }
                // The whole per-host list is overwritten on each save.
                cache.put(url.host(), SerializableList(cookieList))
            }

            override fun loadForRequest(url: HttpUrl): MutableList<Cookie> {
                logger.d("from cache get cookie,host:" + url.host())
                var cookies : SerializableList? = null
                // A missing key or an object of another type yields an empty list, so no Cookie
                // header is sent.
                val obj = cache.getAsObject(url.host())
                if (obj != null) {
                    try {
                        cookies = obj as? SerializableList
                        logger.v("get cookie success,cookie size:" + cookies?.mutableList?.size)
                    } catch (e : Exception){}
                }
                val cookieList = ArrayList<Cookie>(0)
                cookies?.let {
                    for (cookie in it.mutableList) {
                        // Only unexpired cookies whose domain, path and scheme match the url are sent.
                        val ck = cookie.build()
                        if (ck.expiresAt() > System.currentTimeMillis() && ck.matches(url)) {
                            cookieList.add(ck)
                        }
                    }
                }
                return cookieList
            }

        }).build()
    }

    fun getParamUrl(_url:String, _param:MutableMap<String, String>?) : String{
        if (_param == null || _param.size == 0) return _url;
        var url = _url
        var addMark = true
        for (entry in _param.entries){
            url += if (addMark) "?" else "&"
            url += URLEncoder.encode(entry.key, "UTF-8") + "=" + URLEncoder.encode(entry.value, "UTF-8")
            if (addMark) addMark = false
        }
        logger.i("get param url:" + url)
        return url
    }

    private fun requestStatusPrint(response : Response){
        val url = response.request().url()
        val isSuccess = response.isSuccessful
        val code = response.code()
        logger.i("request:" + url + " ,isSuccess:" + isSuccess + " ,code:" + code)
    }

    /**
     * A non-2xx reply still returns the Response, with isSuccessful false. Only an exception, such
     * as an IO failure, gives null.
     */
    fun get(type:RequestType ,url:String) : Response?{
        var response : Response?
        val request = Request.Builder().url(url).tag(type).get().build()
        try {
            val call = httpClient.newCall(request)
            response = call.execute()
            requestStatusPrint(response)
        } catch (e : Exception){
            logger.w("request url error,e:" + LogUtil.objToString(e))
            response = null
        }
        return response
    }

    fun post(type: RequestType, url:String, param:HashMap<String,String>?) : Response?{
        var response : Response?
        val builder = FormBody.Builder()
        // A null map sends an empty form body rather than no body.
        param?.let {
            for (entry in it){
                builder.add(entry.key, entry.value)
            }
        }
        val req = Request.Builder().url(url).tag(type).post(builder.build()).build()
        try {
            val call = httpClient.newCall(req)
            response = call.execute()
            requestStatusPrint(response)
        }  catch (e : Exception) {
            logger.w("request url error,e:" + LogUtil.objToString(e))
            response = null
        }
        return response
    }

    /**
     * The body is sent as UTF-8 JSON. On failure the full json text is logged at error level.
     */
    fun postJson(type: RequestType, url:String, json:String) : Response?{
        var response : Response?
        val requestBody = RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"),
            json
        )
        val req = Request.Builder().url(url).tag(type).post(requestBody).build()
        try {
            val call = httpClient.newCall(req)
            response = call.execute()
            requestStatusPrint(response)
        }  catch (e : Exception) {
            logger.e("post json error,url:" + url + " ,json:" + json + " ,error:" + LogUtil.objToString(e))
            response = null
        }
        return response
    }

    fun uploadFile(type: RequestType, url: String, filePath: String) : Response?{
        var rst : Response?
        val mediaType : MediaType? = MediaType.parse("multipart/form-data")
        val file = File(filePath)
        // The file is read only when the body is written during execute, so a missing file
        // surfaces there and yields null.
        val fileBody = RequestBody.create(mediaType, file)
        // The single part is named "file" and carries the file's own name as its filename.
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("file", file.name, fileBody).build()
        val request = Request.Builder().url(url).tag(type).post(body).build()
        try {
            val call = httpClient.newCall(request)
            rst = call.execute()
            requestStatusPrint(rst)
        } catch (e : Exception){
            logger.w("upload file " + filePath + " to url:" + url + " error,e:" + LogUtil.objToString(e))
            rst = null
        }
        return rst
    }
}
