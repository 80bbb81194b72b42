/*
 * Holds the shared string keys and the endpoint URLs used across the app. The two server roots can
 * be overridden through JVM system properties. Every URL derived from them is built once, when the
 * companion is first initialized, so an override must be set before that first access. Endpoints
 * containing %s are templates that need an id filled in with String.format before use.
 */
package com.example.dryicedevice

class Constant {
    companion object {
        /**
         * A duration in seconds: 60*60*24*30 = 2592000, i.e. 30 days.
         */
        val CAR_BEAN_CACHE_TIME = 60 * 60 * 24 * 30
        val DATE_FORMAT="yyyy-MM-dd HH:mm:ss"
        val BOOT_CODE_KEY = "get_boot_code"
        val IS_LOGIN_KEY = "user_is_login"
        val IS_REMEMBER_PASSWORD_KEY="is_remember_password_key"
        val LOGIN_ACCOUNT_KEY = "current_login_account"
        val LOGIN_PASSWORD_KEY = "current_login_password"
        val REPORT_DATA_KEY = "report_data_key"
        val FIND_CHECK_ID_KEY = "find_check_id_key"
        val GET_CHECK_UNIT_KEY = "get_check_unit_key"
        val CHECK_ID_KEY = "check_report_id_key"
        val CHECK_PARENT_ID_KEY = "check_parent_report_id_key"
        val REPORT_MODE_KEY = "report_mode_key"
        val REPORT_KEY = "cache_report_data_key"
        val GET_CAR_LIST_KEY = "get_car_list_key"
        val GET_CAR_SYS_KEY = "get_car_sys_key_"
        val GET_CAR_MODEL_KEY = "get_car_model_key_"

        //url root
        val ROOT_URL = System.getProperty("dryice.root.url", "http://service.example:8082")
        val STATIC_ASSETS_ROOT_URL = System.getProperty("dryice.static.url", "http://service.example:8387")
        val CHECK_REPORT_LIST_URL = "$ROOT_URL/app/check"
        val LOGIN_URL="$ROOT_URL/login"
        /**
         * Yields for example root + "/app/check/checkCar_detail/%s", where the caller supplies the
         * %s.
         */
        val REPORT_CHILD_LIST_URL = CHECK_REPORT_LIST_URL + "/checkCar_detail/%s"
        val CHECK_LIST_FROM_ID_URL = CHECK_REPORT_LIST_URL + "/detail/%s"
        val QUERY_ACCOUNT_DEVICE_URL = "$ROOT_URL/app/device/%s"
        val UPLOAD_FILE_URL = "$ROOT_URL/app/upload"
        val ADD_REPORT_URL = "$ROOT_URL/app/check/add"
        val FIND_REPORT_URL = "$ROOT_URL/app/report"
        val UPDATE_REPORT_URL = "$ROOT_URL/app/report/update"
        val UPDATE_CHECK_URL = "$ROOT_URL/app/checkCar/update"
        /**
         * Uses ROOT_URL, not STATIC_ASSETS_ROOT_URL, even though the path is under /assets.
         */
        val SHARE_REPORT_URL = ROOT_URL + "/assets/html/wxshare/Report.html"

        val CHANGE_PWD_URL="$ROOT_URL/mgr/changePwd"
        val GET_USER_INFO_URL="$ROOT_URL/system/currentUserInfo"
        val EDIT_USER_INFO_URL="$ROOT_URL/mgr/edit"
        val GET_DEPT_LIST_URL="$ROOT_URL/dept/tree"

        //jsonApi key
        val APP_KEY = "YOUR_APP_KEY"

        //api url
        val GET_CAR_LIST_URL = "https://api.jisuapi.com/car/brand"
        val GET_CAR_SYS_URL = "https://api.jisuapi.com/car/type"
        val GET_CAR_MODEL_URL = "https://api.jisuapi.com/car/car"
    }
}
