/*
 * Base for data objects; both status fields are transient, excluded from serialization.
 */
package com.example.dryicedevice.base

import java.io.Serializable

open class JsonDataBase : Serializable {
        @Transient var isSuccess = false
        @Transient var code: Int = 404
}
