/*
 * Contract for types that parse an OkHttp response body into a DataParseInterface.
 */
package com.example.dryicedevice.net

import okhttp3.ResponseBody

interface DataParseInterface {
    fun parseData(responseBody: ResponseBody) : DataParseInterface
}
