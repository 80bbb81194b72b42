/*
 * Base class for UI tests: a subclass logs in through login, moves between screens with open,
 * click, screen and waitForScreen, and seeds data with addCheck before walking to a report with
 * openReport. All waiting goes through waitUntil, which drives the main looper while the app's
 * background threads talk to the server started once per class. closeScreens tears down every
 * activity a test opened.
 */
package com.example.dryicedevice

import android.app.Activity
import android.os.Looper
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.widget.EditText
import com.example.dryicedevice.activity.LoginActivity
import com.example.dryicedevice.activity.MainActivity
import com.example.dryicedevice.view.WaitDialog
import org.junit.After
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.BackendStandIn
import java.time.Duration

/** Every test runs the app under Robolectric against the backend stand-in (ports as in the pom). */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    companion object {
        /**
         * Passed to BackendStandIn.start and used as login's defaults, so the default login
         * matches the account the server was started with.
         */
        const val ACCOUNT = "admin"
        const val PASSWORD = "123456"
        lateinit var server: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startServer() {
            fun port(key: String) = System.getProperty(key).substringAfterLast(':').toInt()
            server = BackendStandIn.start(port("dryice.root.url"), port("dryice.static.url"), port("dryice.log.hosts"), ACCOUNT, PASSWORD)
        }
    }

    /**
     * Controllers in start order; closeScreens closes them in reverse.
     */
    val opened = mutableListOf<ActivityController<*>>()

    /** Starts [type] as Android does; the test's end destroys it, as leaving the screen does, so no stale screen hears its events. */
    fun <T : Activity> open(type: Class<T>, intent: android.content.Intent? = null): T =
        Robolectric.buildActivity(type, intent).also { opened += it }.setup().get()

    /** Waits for the app's wait-dialog tasks to end first: they end on the main thread (toasts, dismissal), which a later test must not run. */
    @After
    fun closeScreens() {
        waitUntil { ShadowDialog.getShownDialogs().none { it is WaitDialog && it.isShowing } }
        // Newest first, so an activity is destroyed before the one that started it.
        opened.asReversed().forEach { it.close() }
    }

    /** Runs the main looper (advancing the clock) while the app's background work goes on, until [done]. */
    fun waitUntil(seconds: Int = 15, done: () -> Boolean) {
        // The deadline is wall time, 15000 ms by default, not Robolectric's clock.
        val end = System.currentTimeMillis() + seconds * 1000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            // Each turn advances the paused main looper's clock by 100 ms and runs what falls due,
            // while the sleep gives background threads real time. At 20 ms or more per turn, the
            // default 15 s allows at most 750 turns, up to 75 s of looper time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    /**
     * Only the latest toast is compared, so a toast replaced by a later one before the check is
     * missed.
     */
    fun waitForToast(text: String) = waitUntil { ShadowToast.getTextOfLatestToast() == text }

    /**
     * Resolves a string resource with optional format arguments, for comparing with what the app
     * shows.
     */
    fun str(id: Int, vararg args: Any): String = org.robolectric.RuntimeEnvironment.getApplication().getString(id, *args)

    /** Logs in through LoginActivity as the user does and starts the MainActivity it opens. */
    fun login(account: String = ACCOUNT, password: String = PASSWORD): MainActivity {
        val login = open(LoginActivity::class.java)
        login.findViewById<EditText>(R.id.activity_login_account_edit).setText(account)
        login.findViewById<EditText>(R.id.activity_login_password_edit).setText(password)
        login.findViewById<android.view.View>(R.id.activity_login_btn).performClick()
        var next: android.content.Intent? = null
        // Robolectric does not launch the next activity itself; nextStartedActivity takes the
        // intent LoginActivity sent, and that intent is opened by hand below.
        waitUntil { shadowOf(login).nextStartedActivity?.also { next = it } != null }
        return open(MainActivity::class.java, next)
    }

    /** The screen the navigation host shows now. */
    fun screen(activity: FragmentActivity): Fragment {
        // The activity's first fragment keeps the screens in its child manager; waiting until that
        // manager has one avoids reading an empty list.
        waitUntil { activity.supportFragmentManager.fragments.firstOrNull()?.childFragmentManager?.primaryNavigationFragment != null ||
            activity.supportFragmentManager.fragments.firstOrNull()?.childFragmentManager?.fragments?.isNotEmpty() == true }
        return activity.supportFragmentManager.fragments.first().childFragmentManager.fragments.last()
    }

    fun <T : Fragment> waitForScreen(activity: FragmentActivity, type: Class<T>): T {
        // Waits until the newest child is the wanted type and has created its view, since callers
        // look up views on it at once.
        waitUntil { activity.supportFragmentManager.fragments.firstOrNull()?.childFragmentManager?.fragments?.lastOrNull()?.let { type.isInstance(it) && it.view != null } == true }
        return type.cast(activity.supportFragmentManager.fragments.first().childFragmentManager.fragments.last())!!
    }

    fun Activity.click(id: Int) = findViewById<android.view.View>(id).performClick()

    /** Creates a check with one child project through the app's own request and returns the check id. */
    fun addCheck(owner: String, plate: String): String {
        val json = """{"car":{"name":"$owner","tel":"13800000000","addr":"上海","cpp":"奥迪","cxl":"A4L","cxh":"2020款","cpl":"2.0T","cgls":"12000","cph":"$plate"},
            "check":{"qxsj":"2026-12-15 10:00:00","bz":""},"checkCars":[{"jcxmmc":"燃烧室清洗"}]}"""
        // Runs the app's request on the test thread and takes the reply's data field as the id; a
        // null reply fails at !!. owner and plate go into the JSON text unescaped, so they must
        // not contain quotes.
        return org.json.JSONObject(com.example.dryicedevice.net.DataRequest.instance.addReport(json)!!).getString("data")
    }

    /** From the home screen through the check recordings to the report of the first child of [checkId], in [mode] 1, 2 or 3. */
    fun openReport(main: MainActivity, checkId: String, mode: Int): com.example.dryicedevice.fragments.ReportFragment {
        waitForScreen(main, com.example.dryicedevice.fragments.HomeFragment::class.java)
        main.click(R.id.home_report_center_icon)
        val recordings = waitForScreen(main, com.example.dryicedevice.fragments.CheckRecordingFragment::class.java)
        recordings.view!!.findViewById<EditText>(R.id.check_number_input).setText(checkId)
        recordings.view!!.findViewById<android.view.View>(R.id.inquire_btn).performClick()
        val children = recordings.view!!.findViewById<android.support.v7.widget.RecyclerView>(R.id.recycle_recording_child)
        // Waits until the query result has reached the adapter, judged by the first item's jcfdh.
        waitUntil { (children.adapter as? com.example.dryicedevice.adapter.RecordingChildRecycleAdapter)?.data?.firstOrNull()?.jcfdh == checkId }
        // RecyclerView creates no row views until it is measured and laid out; measure(0, 0)
        // passes unspecified specs, and the layout gives it a 1280x800 area.
        children.measure(0, 0); children.layout(0, 0, 1280, 800)
        // mode 1, 2 or 3 picks index 0, 1 or 2; any other value throws IndexOutOfBoundsException.
        val button = listOf(R.id.item_recording_child_report, R.id.item_recording_child_report2, R.id.item_recording_child_construction2)[mode - 1]
        children.getChildAt(1).findViewById<android.view.View>(button).performClick()
        return waitForScreen(main, com.example.dryicedevice.fragments.ReportFragment::class.java)
    }
}
