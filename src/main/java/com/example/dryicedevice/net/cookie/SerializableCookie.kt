/*
 * Holds an OkHttp Cookie's fields as plain properties so the cookie can pass through Java
 * serialization; set copies a live cookie in and returns the same object, and build makes a new
 * Cookie from what is stored.
 */
package com.example.dryicedevice.net.cookie

import java.io.Serializable
import okhttp3.Cookie

class SerializableCookie : Serializable {
    var name = ""
    var value = ""
    /**
     * Stays -1 until set copies a real expiry; build reads it only when persistent is true.
     */
    var expiresAt = -1L
    var domain = ""
    var path = ""
    var secure = false
    var httpOnly = false
    var persistent = false
    var hostOnly = false

    fun set(cookie: Cookie): SerializableCookie {
        name = cookie.name()
        value = cookie.value()
        expiresAt = cookie.expiresAt()
        domain = cookie.domain()
        path = cookie.path()
        secure = cookie.secure()
        httpOnly = cookie.httpOnly()
        persistent = cookie.persistent()
        hostOnly = cookie.hostOnly()
        return this
    }

    fun build(): Cookie {
        val ckBuilder = okhttp3.Cookie.Builder()
            .name(name)
            .value(value)
            .domain(domain)
            .path(path)

        // Setting an expiry marks a cookie persistent, so a session cookie gets none.
        if (persistent) ckBuilder.expiresAt(expiresAt)

        if (secure) ckBuilder.secure()
        if (httpOnly) ckBuilder.httpOnly()
        // hostOnlyDomain sets the same domain again and marks the cookie as sent only to that
        // exact host.
        if (hostOnly) ckBuilder.hostOnlyDomain(domain)
        return ckBuilder.build()
    }
}
