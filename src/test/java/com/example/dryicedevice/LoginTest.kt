/*
 * Tests the login screen and the HTTP cookie jar. submit fills account, password and the remember
 * box, then taps login. shown reads those three back so a freshly opened login screen can be
 * checked for what it restored. The cookie test reaches HttpModel's private httpClient by
 * reflection and calls its cookie jar directly, with no request made.
 */
package com.example.dryicedevice

import android.provider.Settings
import android.widget.CheckBox
import android.widget.EditText
import com.example.dryicedevice.activity.LoginActivity
import com.example.dryicedevice.activity.MainActivity
import com.example.dryicedevice.net.HttpModel
import okhttp3.Cookie
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class LoginTest : AppTest() {

    private fun loginScreen() = open(LoginActivity::class.java)

    private fun LoginActivity.submit(account: String, password: String, remember: Boolean) {
        findViewById<EditText>(R.id.activity_login_account_edit).setText(account)
        findViewById<EditText>(R.id.activity_login_password_edit).setText(password)
        findViewById<CheckBox>(R.id.activity_login_remember_password_box).isChecked = remember
        click(R.id.activity_login_btn)
    }

    private fun LoginActivity.shown() = listOf(findViewById<EditText>(R.id.activity_login_account_edit).text.toString(),
        findViewById<EditText>(R.id.activity_login_password_edit).text.toString(),
        findViewById<CheckBox>(R.id.activity_login_remember_password_box).isChecked)

    @Test
    fun loginOpensMainAndRemembersPassword() {
        val login = loginScreen()
        login.submit(ACCOUNT, PASSWORD, true)
        var next: android.content.Intent? = null
        // The intent is captured inside the wait because reading it from the shadow removes it
        // from the queue.
        waitUntil { shadowOf(login).nextStartedActivity?.also { next = it } != null }
        assertEquals(MainActivity::class.java.name, next!!.component?.className)
        assertTrue(login.isFinishing)
        // A ticked remember box is sent as remember=on alongside the credentials.
        assertEquals(mapOf("username" to ACCOUNT, "password" to PASSWORD, "remember" to "on"), server.lastParams("/login"))
        // A new login screen restores the account, the password and the ticked box.
        assertEquals(listOf(ACCOUNT, PASSWORD, true), loginScreen().shown())
    }

    @Test
    fun loginRules() {
        val login = loginScreen()
        // An empty password is refused before any request, with the enter-account tip.
        login.submit(ACCOUNT, "", false)
        waitForToast(str(R.string.enter_account_tip))
        login.submit(ACCOUNT, "wrong-$PASSWORD", false)
        waitForToast(str(R.string.login_faild))
        assertNull(shadowOf(login).nextStartedActivity)
        assertFalse(login.isFinishing)
        val again = loginScreen()
        // After a failed login with remember off, only the account is restored.
        assertEquals(listOf(ACCOUNT, "", false), again.shown())
        again.click(R.id.openWifiSettingBtn)
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(again).nextStartedActivity.action)
    }

    @Test
    fun cookiesAreSentWhereTheyMatchAndReplacedByName() {
        // The private field is made accessible so the test uses the same cookie jar as the app's
        // client.
        val jar = (HttpModel::class.java.getDeclaredField("httpClient").apply { isAccessible = true }
            .get(HttpModel.instance) as OkHttpClient).cookieJar()
        val url = HttpUrl.get("http://cookies.example/app/check")
        fun cookie(name: String, value: String) = Cookie.Builder().name(name).value(value).domain("cookies.example")
        // Four cookies are saved: a plain session cookie, a secure one, one expiring at epoch
        // millisecond 1, and one scoped to the /other path.
        jar.saveFromResponse(url, mutableListOf(cookie("SESSION", "old").build(), cookie("SECURE", "1").secure().build(),
            cookie("EXPIRED", "1").expiresAt(1).build(), cookie("OTHER", "1").path("/other").build()))
        // Saving a cookie with the same name replaces the stored value.
        jar.saveFromResponse(url, mutableListOf(cookie("SESSION", "new").build()))
        fun sent(url: String) = jar.loadForRequest(HttpUrl.get(url)).map { "${it.name()}=${it.value()}" }
        // Over plain http the secure cookie is not sent and the expired one is dropped. OTHER is
        // sent only for URLs under /other.
        assertEquals(listOf("SESSION=new"), sent("http://cookies.example/app/check"))
        assertEquals(listOf("SESSION=new", "OTHER=1"), sent("http://cookies.example/other/page"))
    }
}
