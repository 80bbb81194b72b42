/*
 * Covers the start-up paths under Robolectric: the splash handing over to the boot screen, the
 * boot screen's device id and its refusal of codes, the crash handler's counter and restart alarm,
 * and the log pipeline. The log test first checks that the server's allow setting gates upload by
 * account. It then checks that one logged line reaches the day file, an upload named after the
 * account, and the socket.
 */
package com.example.dryicedevice

import android.Manifest
import android.app.AlarmManager
import android.content.ClipboardManager
import android.content.Context
import android.widget.EditText
import android.widget.TextView
import com.example.dryicedevice.activity.BootActivity
import com.example.dryicedevice.activity.MainActivity
import com.example.dryicedevice.activity.SplashScreenActivity
import com.example.dryicedevice.utils.DeviceUtil
import com.example.dryicedevice.utils.ExcepthonCatchUtil
import com.example.dryicedevice.utils.LogFileUploadUtil
import com.zalvorix.logutils.LogProvide
import com.zalvorix.logutils.LogUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class StartTest : AppTest() {

    @Test
    fun splashOpensBootWhenNotActivated() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
        val splash = open(SplashScreenActivity::class.java)
        // Runs two seconds of main-looper time, so tasks the splash posted with up to that delay
        // have run before the next started activity is read.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS)
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(BootActivity::class.java.name, next.component?.className)
    }

    @Test
    fun bootRefusesMadeUpAndEmptyCodesAndCopiesDeviceId() {
        val boot = open(BootActivity::class.java)
        val imei = DeviceUtil.getDeviceImei(boot)
        val id = boot.findViewById<TextView>(R.id.activity_device_id)
        assertEquals(str(R.string.boot_format_id, imei), id.text.toString())
        id.performClick()
        assertEquals(imei, (boot.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text)
        // A made-up code and an empty code must both give the same boot_code_1 toast. The reset
        // before each attempt means every wait needs a fresh toast.
        for (code in listOf("bm90IGEgYm9vdCBjb2RlIGF0IGFsbA==", "")) {
            ShadowToast.reset()
            boot.findViewById<EditText>(R.id.activate_boot_input).setText(code)
            boot.click(R.id.activity_check_boot)
            waitForToast(str(R.string.boot_code_1))
        }
        assertNull(shadowOf(boot).nextStartedActivity)
    }

    @Test
    fun crashesAreCountedAndBlockedMainThreadSchedulesRestart() {
        val app = RuntimeEnvironment.getApplication()
        // Calls the installed default handler directly on the test thread, twice. The stored count
        // read next is 2 only if each call adds one.
        repeat(2) { Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), IllegalStateException("crash")) }
        assertEquals(2, app.getSharedPreferences("excepthon_list", Context.MODE_PRIVATE).getInt("exception_Count_Key", 0))
        (Thread.getDefaultUncaughtExceptionHandler() as ExcepthonCatchUtil).enableBlockExceptionCatch() // the watchdog runs already
        // The main looper is not run from here on: the app's watchdog sees the main thread blocked.
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        // Waits in wall-clock time, up to 10 s in 100 ms sleeps, because the main looper is left
        // unrun. If no alarm is set by then, nextScheduledAlarm!! throws.
        val end = System.currentTimeMillis() + 10_000
        while (alarms.peekNextScheduledAlarm() == null && System.currentTimeMillis() < end) Thread.sleep(100)
        // The alarm's PendingIntent carries an intent for MainActivity, which is how the restart
        // is scheduled.
        assertEquals(MainActivity::class.java.name, shadowOf(alarms.nextScheduledAlarm!!.operation).savedIntent.component?.className)
    }

    @Test
    fun logLinesReachDayFileLogServerAndSocket() {
        val app = RuntimeEnvironment.getApplication()
        Robolectric.setupContentProvider(LogProvide::class.java) // as Android does for the manifest's provider
        login()
        val logHost = "http://" + System.getProperty("dryice.log.hosts")
        // Upload is refused when logging is off for the account and also when it is on for another
        // account; only the third setting lets the upload through.
        server.setLogAllow(false, ACCOUNT)
        assertFalse(LogFileUploadUtil().checkUpload(app, logHost))
        server.setLogAllow(true, "someone-else")
        assertFalse(LogFileUploadUtil().checkUpload(app, logHost))
        server.setLogAllow(true, ACCOUNT)
        LogUtil.i("StartTest", "line for the day file")
        LogFileUploadUtil().checkUpload(app)
        waitUntil { server.logUploads().any { it.key.startsWith("${ACCOUNT}_") && String(it.value).contains("line for the day file") } }
        // The day file is named from the current date as yyyy_MM_dd plus .log, inside the app's
        // external log folder.
        val day = File(app.getExternalFilesDir("log"), SimpleDateFormat("yyyy_MM_dd", Locale.getDefault()).format(Date()) + ".log")
        assertTrue(day.readText().contains("line for the day file"))
        // The line is logged again on every try, because a line logged before the socket is
        // connected may never arrive.
        waitUntil { LogUtil.i("StartTest", "streamed line"); server.socketLines().any { it.contains("streamed line") && it.contains(ACCOUNT) } }
    }
}
