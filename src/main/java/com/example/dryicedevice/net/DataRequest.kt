/*
 * Wraps the app's server endpoints in blocking calls: each public method builds parameters or a
 * query URL, sends it through HttpModel, reads the OkHttp response body once as text and turns it
 * into a data class with Gson. Results are returned to the caller, posted on the default EventBus
 * for subscribers, or both, depending on the method. The private parse helpers share one pattern:
 * in debug builds a missing body is replaced by bundled asset JSON, and every parsed item is
 * stamped with the HTTP status through setStatus. The three car lookups try ACache first, then
 * assets, then the network, caching fetched JSON and evicting the key when parsing fails. Callers
 * reach the single shared instance through the companion's instance property.
 */
package com.example.dryicedevice.net

import com.example.dryicedevice.App
import com.example.dryicedevice.Constant
import com.example.dryicedevice.base.JsonDataBase
import com.example.dryicedevice.data.DeviceList
import com.example.dryicedevice.data.RecordingChildList
import com.example.dryicedevice.data.RecordingList
import com.example.dryicedevice.data.ReportDataList
import com.example.dryicedevice.jsondata.AddReportData
import com.example.dryicedevice.jsondata.BasicInfoData
import com.example.dryicedevice.jsondata.CarListData
import com.example.dryicedevice.jsondata.CarModelData
import com.example.dryicedevice.jsondata.CarSysData
import com.example.dryicedevice.jsondata.ChangePwdData
import com.example.dryicedevice.jsondata.CheckData
import com.example.dryicedevice.jsondata.CheckRecordingData
import com.example.dryicedevice.jsondata.DeptListData
import com.example.dryicedevice.jsondata.DeviceData
import com.example.dryicedevice.jsondata.LoginData
import com.example.dryicedevice.jsondata.RecordingChildData
import com.example.dryicedevice.jsondata.ReportData
import com.example.dryicedevice.utils.ACache
import com.example.dryicedevice.utils.CarFileUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zalvorix.logutils.LogUtil
import com.zalvorix.logutils.Logger
import java.io.File
import java.io.IOException
import java.lang.reflect.Type
import okhttp3.Response
import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject

class DataRequest {

    /**
     * Tagged with the class's simple name; this is the only instance state, so the methods share
     * nothing between calls.
     */
    private val logger = Logger(javaClass.simpleName)


    /**
     * 获取报告列表
     */
    fun getCheckReportList() {
        // Fetches the report list. The list is only posted as a RecordingList event, never
        // returned, so callers must subscribe on EventBus to see it.
        val response = HttpModel.instance.get(
            RequestType.CHECK_REPORT_LIST,
            Constant.CHECK_REPORT_LIST_URL
        )
        val type = object : TypeToken<List<CheckRecordingData>>() {}.type
        val defaultList = ArrayList<CheckRecordingData>()
        // Bundled sample data, used by parseListData only when App.DEBUG is set and the response
        // produced no body.
        val defaultJson = getJsonFromAssets("test/checklist.json")
        val list = parseListData(defaultJson, response, type, defaultList)

        try {
            val bus = EventBus.getDefault()
            // Unchecked cast. It holds because the helper returns either the passed-in ArrayList
            // or Gson's list; any failure here is logged and nothing is posted.
            bus.post(RecordingList(list as ArrayList<CheckRecordingData>))
        } catch (e: Exception) {
            logger.e("post recording list error,e:${LogUtil.objToString(e)}")
        }
    }

    /**
     * 获取报告子列表
     */
    fun getChildReportList(reportId: String): ArrayList<out RecordingChildData>? {
        // An empty id stops the call before any request is made and posts no event.
        if (reportId.isEmpty()) {
            logger.e("get child report list ,but report id is null")
            return null
        }

        val response = HttpModel.instance.get(
            RequestType.REPORT_CHILD_LIST,
            String.format(Constant.REPORT_CHILD_LIST_URL, reportId)
        )
        val type = object : TypeToken<List<RecordingChildData>>() {}.type
        val defaultList = ArrayList<RecordingChildData>()
        // No asset fallback is given, so a missing body leaves the empty default list, and
        // subscribers still get a RecordingChildList event.
        val list = parseListData(null, response, type, defaultList)

        try {
            val bus = EventBus.getDefault()
            bus.post(RecordingChildList(list as ArrayList<RecordingChildData>))
            // The same list is both posted and returned, so subscribers and the caller share one
            // object.
            return list
        } catch (e: Exception) {
            logger.e("post recording child list error.e:${LogUtil.objToString(e)}")
        }
        return null
    }

    /**
     * 登入请求
     */
    fun login(account: String, password: String, remember: Boolean) {
        val param = HashMap<String, String>()
        param["username"] = account
        param["password"] = password
        // The server expects the checkbox-style values, so true is sent as "on" and false as
        // "off".
        param["remember"] = if (remember) "on" else "off"

        val response = HttpModel.instance.post(
            RequestType.LOGIN,
            Constant.LOGIN_URL, param
        )
        // string() consumes the body, so nothing after this line can read it. LoginData therefore
        // carries only the status from setStatus.
        logger.v("login response:${response?.body()?.string()}")
        val loginData = LoginData()
        // Example: with no response, the posted LoginData has code 404 and isSuccess false; with a
        // 500 reply it has code 500 and isSuccess false.
        setStatus(response, loginData)
        val bus = EventBus.getDefault()
        bus.post(loginData)
    }


    /**
     * 查询用户设备
     */
    fun queryAccountDevice(account: String): DeviceData? {
        if (account.isEmpty()) {
            logger.e("query account device ,but account is null")
            return null
        }
        val response = HttpModel.instance.get(
            RequestType.QUERY_ACCOUNT_DEVICE,
            String.format(Constant.QUERY_ACCOUNT_DEVICE_URL, account)
        )
        val type = object : TypeToken<List<DeviceData>>() {}.type
        logger.d("query account device success,code:${response?.code()}")
        val defaultList = ArrayList<DeviceData>()
        val defaultJson = getJsonFromAssets("test/devicelist.json")
        // In debug builds with no body, the device list comes from the bundled sample instead.
        val list = parseListData(defaultJson, response, type, defaultList)
        if (list.size > 1) {
            // Only the first device is returned even when there are more. The full list still goes
            // out in the DeviceList event.
            logger.w("if device list size > 1 ,please reset code")
        }
        try {
            val bus = EventBus.getDefault()
            bus.post(DeviceList(list as ArrayList<DeviceData>))
            // On an empty list this index throws. The catch logs it and the method returns null,
            // but the DeviceList event has already been posted.
            return list[0]
        } catch (e: Exception) {
            logger.e("post device list data error,e:${LogUtil.objToString(e)}")
        }
        return null
    }

    /**
     * 上传文件
     */
    fun uploadFile(filePath: String): String? {
        if (filePath.isEmpty()) {
            logger.e("file path is null,filePath:$filePath")
            return null
        }
        val file = File(filePath)
        // Both checks run before the upload, so a missing path or file never reaches the network.
        if (!file.exists()) {
            logger.e("file not exists")
            return null
        }
        val response = HttpModel.instance.uploadFile(RequestType.UPLOAD_FILE, Constant.UPLOAD_FILE_URL, filePath)
        if (response == null) {
            logger.w("upload file ,response is null")
            return null
        }
        logger.d("request url:${Constant.UPLOAD_FILE_URL} ,upload:$filePath ,isSuccess:${response.isSuccessful}")
        // On success the raw body text is returned unparsed; a failed status returns null after
        // logging the body.
        return if (response.isSuccessful) {
            val body = response.body()?.string()
            logger.d("upload$filePath result:$body")
            body
        } else {
            logger.d("upload info:${response.body()?.string()}")
            null
        }
    }

    /**
     * 增加
     */
    @Throws(IOException::class)
    fun addReport(data: String): String? {
        if (data.isEmpty()) {
            logger.e("add report,but json is null,json:$data")
            return null
        }
        logger.v("add report,json:$data")
        // The report JSON is sent as the request body, not as form parameters.
        val response = HttpModel.instance.postJson(
            RequestType.ADD_REPORT,
            Constant.ADD_REPORT_URL, data
        )
        if (response == null) {
            return null
        }
        val body = response.body()?.string()
        logger.v("add report result:$body")
        val gson = Gson()
        try {
            // Success needs three things: HTTP 200, a body whose own code field is 200, and an
            // isSuccess flag. Only then is the raw body returned. Malformed JSON is caught and
            // yields null.
            if (response.isSuccessful && response.code() == HTTP_OK) {
                val reportData = gson.fromJson(body, AddReportData::class.java)
                if (reportData.code == HTTP_OK && reportData.isSuccess) {
                    return body
                }
            }
        } catch (e: Exception) {
            logger.w("add report json to class faild,e:${LogUtil.objToString(e)}")
        }
        return null
    }

    /**
     * 查询记录
     */
    fun findCheck(checkid: String) {
        logger.d("find checks from id:$checkid")
        val response = HttpModel.instance.get(
            RequestType.FIND_CHECK,
            String.format(Constant.CHECK_LIST_FROM_ID_URL, checkid)
        )
        // With no response, subscribers still get an empty CheckData, so a waiting screen is
        // always notified.
        if (response == null) {
            EventBus.getDefault().post(CheckData())
            return
        }
        // If the body can't be parsed, parseData returns a reflectively built default CheckData,
        // so a non-null object is posted.
        val data = parseData(null, response, CheckData::class.java)

        try {
            val bus = EventBus.getDefault()
            bus.post(data)
        } catch (e: Exception) {
            logger.e("post recording child list error.e:${LogUtil.objToString(e)}")
        }
    }

    /**
     * 查询报告记录
     */
    fun findReport(checkid: String, deviceid: String, userName: String, reportId: String): ReportDataList? {

        val param = HashMap<String, String>()
        param["checkid"] = checkid
        param["deviceid"] = deviceid
        param["id"] = reportId
        param["roleid"] = userName
        // All four values go into the query string. The user name is sent under the key "roleid".
        val callbackUrl =
            HttpModel.instance.getParamUrl(Constant.FIND_REPORT_URL, param)
        logger.d("find report request url:$callbackUrl")
        val response: Response? = HttpModel.instance.get(RequestType.FIND_REPORT, callbackUrl)
        // A missing response returns null without posting; a parsed list, even an empty one, is
        // both posted and returned.
        if (response == null) {
            return null
        }
        val type = object : TypeToken<List<ReportData>>() {}.type
        val defaultList = ArrayList<ReportData>()
        val list = parseListData(null, response, type, defaultList)
        try {
            val reportDataList = ReportDataList(list as ArrayList<ReportData>)
            EventBus.getDefault().post(reportDataList)
            return reportDataList
        } catch (e: Exception) {
            logger.w("post get report data error")
        }
        return null
    }


    /**
     * 更新报告记录
     */
    @Throws(IOException::class, JSONException::class)
    fun updateReportInfo(json: String): Boolean {
        val param = HashMap<String, String>()
        // Malformed input throws JSONException straight to the caller, as the annotation declares.
        val jsonObject = JSONObject(json)
        val checkId = jsonObject.optString("checkid")
        // A missing checkid is only logged; the request is still sent without it.
        if (checkId.isNullOrEmpty()) {
            logger.e("not set checkid ,update report info faild")
        }
        try {
            // Keys are lower-cased, so {"CheckId":"7","Name":"x"} becomes checkid=7&name=x. Keys
            // that differ only in case collapse, and the later one in iteration wins. If getString
            // throws, the loop stops and the keys copied so far are still sent.
            jsonObject.keys().forEach {
                param[it.toLowerCase()] = jsonObject.getString(it)
            }
        } catch (e: Exception) {
            logger.e("json data to param error:${LogUtil.objToString(e)} , please check code")
        }
        val callbackUrl =
            HttpModel.instance.getParamUrl(Constant.UPDATE_REPORT_URL, param)
        logger.d("update report info,request url:$callbackUrl")
        val response: Response? = HttpModel.instance.get(RequestType.UPDATE_REPORT_PATH, callbackUrl)
        if (response == null) {
            return false
        }
        // A response with no body counts as failure even when its status is 200.
        val body = response.body()?.string() ?: return false
        logger.d("update report result:$body")
        return response.isSuccessful && response.code() == HTTP_OK
    }

    /**
     * 更新记录
     */
    fun updateCheckInfo(json: String): Boolean {
        logger.v("update check info:$json")
        val param = HashMap<String, String>()
        // Unlike the copy loop below, a malformed string here is not caught and propagates to the
        // caller.
        val jsonObject = JSONObject(json)
        try {
            jsonObject.keys().forEach {
                param[it.toLowerCase()] = jsonObject.getString(it)
            }
        } catch (e: Exception) {
            logger.e("json data to param error:${LogUtil.objToString(e)} , please check code")
        }
        val checkInfoUrl = HttpModel.instance.getParamUrl(Constant.UPDATE_CHECK_URL, param)
        // The whole record travels as query parameters, so the URL length is logged to help spot
        // oversized requests.
        logger.v("up check info request url:$checkInfoUrl ,url size:${checkInfoUrl.length}")
        val response: Response? = HttpModel.instance.get(RequestType.UPDATE_CHECK_PATH, checkInfoUrl)
        // The body is read only for logging; success depends on the status alone (successful and
        // exactly 200).
        if (response != null) {
            val body = response.body()?.string()
            logger.d("update check info result:$body")
            return response.isSuccessful && response.code() == HTTP_OK
        }
        return false
    }


    /**
     * 修改密码
     */
    fun changePwd(oldPwd: String, newPwd: String, repatPwd: String): ChangePwdData? {
        val param = HashMap<String, String>()
        param["oldPassword"] = oldPwd
        param["newPassword"] = newPwd
        param["repeatPassword"] = repatPwd

        logger.i("user change pwd")
        val response = HttpModel.instance.post(RequestType.CHANGE_PWD, Constant.CHANGE_PWD_URL, param)
        val result = response?.body()?.string()
        // A null response, a missing body and an empty body all give the same null result.
        if (result.isNullOrEmpty()) {
            logger.w("change pwd faild,result is null")
            return null
        }
        logger.v("change pwd result:$result")
        try {
            // The parsed object is returned as-is; whether the server accepted the change has to
            // be read from its fields.
            return Gson().fromJson(result, ChangePwdData::class.java)
        } catch (e: Exception) {
            logger.e("paser change pwd result str error:${LogUtil.objToString(e)}")
        }
        return null
    }


    /**
     * 获取用户信息
     */
    fun getUserInfo(): BasicInfoData? {
        val outParam = HashMap<String, String>()
        val jsTime = System.currentTimeMillis()
        // The current epoch milliseconds go in as jstime, so each call's URL carries a distinct
        // value.
        outParam["jstime"] = "$jsTime"
        val requestUrl = HttpModel.instance.getParamUrl(Constant.GET_USER_INFO_URL, outParam)
        logger.d("get user info ,request url :$requestUrl")
        // A POST with no form parameters; the only parameter is jstime in the URL.
        val response = HttpModel.instance.post(RequestType.GET_USER_INFO, requestUrl, null)
        if (response == null) {
            return null
        }
        val result = response.body()?.string()
        logger.v("get user info result :$result")
        try {
            return Gson().fromJson(result, BasicInfoData::class.java)
        } catch (e: Exception) {
            logger.e("paser user info data faild,e:${LogUtil.objToString(e)}")
        }
        return null
    }


    /**
     * 修改用户信息
     */
    fun editUserInfo(userId: String, account: String, name: String, phone: String, email: String, deptId: String, deptName: String): Boolean {

        val param = HashMap<String, String>()
        param["userId"] = userId
        param["account"] = account
        param["email"] = email
        param["name"] = name
        param["phone"] = phone
        param["deptId"] = deptId
        param["deptName"] = deptName

        val outParam = HashMap<String, String>()
        val jsTime = System.currentTimeMillis()
        outParam["jstime"] = "$jsTime"
        val requestUrl = HttpModel.instance.getParamUrl(Constant.EDIT_USER_INFO_URL, outParam)
        logger.d("edit user info ,request url:$requestUrl")
        val response = HttpModel.instance.post(RequestType.EDIT_USER_INFO, requestUrl, param)
        // A non-2xx status returns false without reading the body.
        if (response == null || !response.isSuccessful) {
            return false
        }
        val result = response.body()?.string()
        logger.v("edit user info result:$result")
        try {
            val jsonObject = JSONObject(result)
            // A body without a "code" field defaults to 200 and counts as success. A body that
            // isn't a JSON object falls into the catch and returns false.
            return jsonObject.optInt("code", HTTP_OK) == HTTP_OK
        } catch (e: Exception) {
            logger.e("paser result json faild,e:${LogUtil.objToString(e)}")
        }
        return false
    }

    /**
     * 查询部门
     */
    fun getDeptList(): List<DeptListData>? {
        val outParam = HashMap<String, String>()
        val jsTime = System.currentTimeMillis()
        outParam["jstime"] = "$jsTime"
        val requestUrl = HttpModel.instance.getParamUrl(Constant.GET_DEPT_LIST_URL, outParam)
        logger.d("get dept list ,request url:$requestUrl")
        val response = HttpModel.instance.post(RequestType.GET_DEPT_LIST, requestUrl, null)
        val type = object : TypeToken<List<DeptListData>>() {}.type
        // The default list is typed as the base class, since it is only returned empty.
        val defaultList = ArrayList<JsonDataBase>()
        val list = parseListData(null, response, type, defaultList)
        try {
            // Generic types are erased at runtime, so this cast checks only that the value is a
            // List. The catch can't detect elements of the wrong type.
            return list as List<DeptListData>
        } catch (e: Exception) {
            logger.e("can not resorve to List<DeptListData> ,error:${LogUtil.objToString(e)}")
        }
        return null
    }

    /**
     * 获取品牌列表
     */
    fun getCarBrandList(): CarListData? {
        // Lookup order is cache, then bundled assets, then network. Asset data is used directly
        // and never written to the cache.
        var result = ACache.getString(Constant.GET_CAR_LIST_KEY)
        if (result.isNullOrEmpty()) {
            logger.v("from assets read brand list")
            result = CarFileUtil().fromAssetsReadBrand()
        }
        val gson = Gson()
        if (result.isNullOrEmpty()) {
            logger.d("from network get car modul list ")
            val outParam = HashMap<String, String>()
            outParam["appkey"] = Constant.APP_KEY
            val requestUrl = HttpModel.instance.getParamUrl(Constant.GET_CAR_LIST_URL, outParam)
            logger.v("request car list url:$requestUrl")
            val response = HttpModel.instance.get(RequestType.GET_CAR_LIST, requestUrl)
            if (response == null) {
                return null
            }
            result = response.body()?.string()
            logger.v("get car list response success")
            if (result.isNullOrEmpty()) {
                logger.e("can not from network get car list data")
                return null
            }
            logger.d("put car brand list data to cache")
            // Only network data is cached, and it expires after CAR_BEAN_CACHE_TIME.
            ACache.putString(Constant.GET_CAR_LIST_KEY, result, Constant.CAR_BEAN_CACHE_TIME)
        }

        try {
            val carListData = gson.fromJson(result, CarListData::class.java)
            logger.i("car list data code:${carListData.status} ,msg:${carListData.msg}")
            // A status other than 0 counts as a failed lookup, even if the JSON parsed.
            if (carListData.status == 0) {
                return carListData
            }
        } catch (e: Exception) {
            logger.e("from json to car list data error:${LogUtil.objToString(e)}")
        }
        // Reached on a parse error or a non-zero status. It drops the cached entry so the next
        // call doesn't reuse bad data; if the data came from assets, there may be no entry to
        // drop.
        ACache.removeKey("STRING", Constant.GET_CAR_LIST_KEY)
        return null
    }

    /**
     * 获取车系
     */
    fun getCarSysData(id: String): CarSysData? {
        logger.i("get car sys ,id:$id")
        // Each parent id has its own cache entry; for id "12" the key is GET_CAR_SYS_KEY followed
        // by "12".
        val resultKey = Constant.GET_CAR_SYS_KEY + id
        var result = ACache.getString(resultKey)
        if (result.isNullOrEmpty()) {
            logger.v("from assets read car sys list")
            result = CarFileUtil().fromAssetsReadModel(id)
        }
        if (result.isNullOrEmpty()) {
            logger.d("from network get car sys list")
            val outParam = HashMap<String, String>()
            outParam["appkey"] = Constant.APP_KEY
            outParam["parentid"] = id

            val requestUrl = HttpModel.instance.getParamUrl(Constant.GET_CAR_SYS_URL, outParam)
            logger.v("request car sys url:$requestUrl")
            val response = HttpModel.instance.get(RequestType.GET_CAR_LIST, requestUrl)
            if (response == null) {
                return null
            }
            result = response.body()?.string()
            // An empty network body is not cached, so the next call tries the network again.
            if (!result.isNullOrEmpty()) {
                logger.d("put car sys to cache")
                ACache.putString(resultKey, result, Constant.CAR_BEAN_CACHE_TIME)
            }
        }

        if (result.isNullOrEmpty()) {
            logger.w("can not from cache or network get car sys")
            return null
        }
        logger.v("get car sys data")
        try {
            val carSysData = Gson().fromJson(result, CarSysData::class.java)
            if (carSysData.status == 0) {
                return carSysData
            }
        } catch (e: Exception) {
            logger.w("trans car sys data error:${LogUtil.objToString(e)}")
        }
        // Evicts only this id's entry when parsing fails or the status isn't 0.
        ACache.removeKey("STRING", resultKey)
        return null
    }


    /**
     * 获取车型列表
     */
    fun getCarModelData(id: String): CarModelData? {
        logger.i("get car model ,id:$id")
        val resultKey = Constant.GET_CAR_MODEL_KEY + id
        var result = ACache.getString(resultKey)
        if (result.isNullOrEmpty()) {
            logger.v("from assets read car model list")
            result = CarFileUtil().fromAssetsReadSys(id)
        }
        if (result.isNullOrEmpty()) {
            logger.d("from network get car model list")
            val outParam = HashMap<String, String>()
            outParam["appkey"] = Constant.APP_KEY
            outParam["parentid"] = id

            val requestUrl = HttpModel.instance.getParamUrl(Constant.GET_CAR_MODEL_URL, outParam)
            logger.d("get car model request url:$requestUrl")
            val response = HttpModel.instance.get(RequestType.GET_CAR_MODEL, requestUrl)
            // A null response becomes a null result here and is rejected by the empty check below.
            result = response?.body()?.string()
            if (!result.isNullOrEmpty()) {
                logger.d("put car model data to cache")
                // Unlike the brand and system lookups, this entry is stored without an expiry
                // time.
                ACache.putString(resultKey, result)
            }
        }
        if (result.isNullOrEmpty()) {
            logger.w("can not get car model json data")
            return null
        }
        try {
            val carModelData = Gson().fromJson(result, CarModelData::class.java)
            if (carModelData.status == 0) {
                return carModelData
            }
        } catch (e: Exception) {
            logger.w("trans car model data error:${LogUtil.objToString(e)}")
        }
        ACache.removeKey("STRING", resultKey)
        return null
    }


    private fun getJsonFromAssets(fileName: String): String {
        try {
            // With no application context or no such asset, the method returns an empty string
            // instead of throwing.
            val stream = App.context?.assets?.open(fileName) ?: return ""
            stream.use {
                // Sizes the buffer from available() and fills it with one read. It assumes the
                // whole asset is readable at once.
                val byte = ByteArray(it.available())
                it.read(byte)
                return String(byte)
            }
        } catch (e: Exception) {
            // 读取失败时返回空字符串
        }
        return ""
    }


    /**
     * Builds a default object reflectively through the class's public no-argument constructor.
     * Construction errors are logged and rethrown, not hidden.
     */
    private fun getNullSafeData(bean: Class<out JsonDataBase>): JsonDataBase? {
        try {
            return bean.newInstance()
        } catch (e: InstantiationException) {
            logger.e("can not new instance ,please create default constructor()")
            throw e
        } catch (e: IllegalAccessException) {
            logger.e("can not new instance ,error:${LogUtil.objToString(e)}")
            throw e
        }
    }


    /**
     * Copies the HTTP status onto a parsed object: no response gives code 404 and isSuccess false,
     * otherwise the real code and isSuccessful.
     */
    private fun setStatus(response: Response?, data: JsonDataBase) {
        data.isSuccess = false
        data.code = response?.code() ?: HTTP_NOT_FOUND
        if (response != null) {
            data.isSuccess = response.isSuccessful
        } else {
            data.code = HTTP_NOT_FOUND
        }
    }

    /**
     * Consumes the body, since an OkHttp body can be read only once; callers must not read the
     * same response again.
     */
    private fun getJson(response: Response?): String? {
        return response?.body()?.string()
    }

    private fun parseData(defaultJson: String?, response: Response?, bean: Class<out JsonDataBase>): JsonDataBase? {
        val gson = Gson()
        var jsonStr = getJson(response)
        // The asset fallback applies only to debug builds and only when there was no body; a body
        // that fails to parse is not replaced.
        if (jsonStr == null && App.DEBUG) {
            jsonStr = defaultJson
        }
        logger.v("parse json:$jsonStr")
        var resultData: JsonDataBase? = null
        if (jsonStr != null) {
            try {
                resultData = gson.fromJson(jsonStr, bean)
            } catch (e: Exception) {
                logger.e("parse json error,class:${LogUtil.objToString(bean)} ,json:${LogUtil.objToString(jsonStr)} ,error:${LogUtil.objToString(e)}")
            }
        }
        // When the JSON is missing or invalid, a fresh default object is returned without
        // setStatus, so its status fields keep their constructor values.
        if (resultData == null) {
            return getNullSafeData(bean)
        }
        setStatus(response, resultData)
        return resultData
    }

    /**
     * Returns the passed-in default when parsing throws. Otherwise it returns whatever Gson builds
     * for the given Type, and callers cast that to the concrete ArrayList.
     */
    private fun parseListData(
        defaultJson: String?,
        response: Response?,
        type: Type,
        defaultList: ArrayList<out JsonDataBase>
    ): ArrayList<out JsonDataBase> {
        val gson = Gson()
        var jsonStr = getJson(response)

        if (jsonStr == null && App.DEBUG) {
            logger.v("use default json")
            jsonStr = defaultJson
        }
        logger.v("app is debug:${App.DEBUG},default json is null:${defaultJson == null},parse json:$jsonStr")

        var list = defaultList
        try {
            list = gson.fromJson(jsonStr, type)
        } catch (e: Exception) {
            logger.e("parse json error,type:${LogUtil.objToString(type)} ,json:${LogUtil.objToString(jsonStr)} ,error:${LogUtil.objToString(e)}")
        }
        // An empty list is returned early; only the items in a non-empty list get the status
        // stamp.
        if (list.size == 0) {
            return list
        }
        list.forEach {
            setStatus(response, it)
        }
        return list
    }

    /**
     * Holder object: the JVM creates INSTANCE on first access to instance, once, through class
     * initialization.
     */
    private object DataRequestInstance {
        val INSTANCE = DataRequest()
    }

    companion object {
        /**
         * 200 is the success code checked against both HTTP statuses and server-side code fields.
         * 404 is written into data when no response exists.
         */
        private const val HTTP_OK = 200
        private const val HTTP_NOT_FOUND = 404

        val instance: DataRequest
            get() = DataRequestInstance.INSTANCE
    }
}
