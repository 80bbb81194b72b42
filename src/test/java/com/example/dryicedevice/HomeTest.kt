/*
 * Exercises the home screen's entry icons, its settings popup and the screens behind them.
 * settings opens the popup from home and taps one item. nextScreen reads the activity the
 * Robolectric shadow recorded as started, so a test can check where an action led without running
 * that activity. The form tests type into fields and tap save, then check the toast, the
 * parameters recorded for /mgr/edit and the values kept in PreUtils.
 */
package com.example.dryicedevice

import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import com.example.dryicedevice.activity.BootActivity
import com.example.dryicedevice.activity.LoginActivity
import com.example.dryicedevice.activity.MainActivity
import com.example.dryicedevice.fragments.*
import com.example.dryicedevice.jsondata.DeptListData
import com.example.dryicedevice.net.DataRequest
import com.example.dryicedevice.utils.PreUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class HomeTest : AppTest() {

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun View.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun View.click(id: Int) = findViewById<View>(id).performClick()

    /** Opens the home screen's settings popup and taps [item] in it. */
    private fun settings(main: MainActivity, item: Int) {
        waitForScreen(main, HomeFragment::class.java)
        main.click(R.id.home_setting)
        // The popup is taken as the latest dialog, so no other dialog may appear between the
        // settings tap and this lookup.
        ShadowDialog.getLatestDialog().findViewById<View>(item).performClick()
    }

    /**
     * Returns null when nothing was started. Reading removes the intent from the shadow's queue,
     * so each started activity is seen once.
     */
    private fun nextScreen(main: android.app.Activity) = shadowOf(main).nextStartedActivity?.component?.className

    @Test
    fun loginOpensHomeAndLoadsDevice() {
        // deviceData is cleared first so the wait below proves login loaded the device, rather
        // than finding data left by an earlier test.
        GlobalConfig.instance.deviceData = null
        val main = login()
        waitForScreen(main, HomeFragment::class.java)
        waitUntil { GlobalConfig.instance.deviceData != null }
        assertEquals("SB0001", GlobalConfig.instance.deviceData?.sbbh)
        val icons = mapOf(R.id.home_check_center_icon to CheckFragment::class.java,
            R.id.home_report_center_icon to CheckRecordingFragment::class.java, R.id.home_device_center_icon to DeviceInfoFragment::class.java)
        // Each icon opens its screen and back returns home, which the next iteration waits for
        // before tapping.
        for ((icon, screen) in icons) {
            waitForScreen(main, HomeFragment::class.java).view!!.click(icon)
            waitForScreen(main, screen)
            main.onBackPressed()
        }
        val entries = mapOf(R.id.setting_basic_info to BasicInfoFragment::class.java,
            R.id.setting_texture_info to TextureInfoFragment::class.java, R.id.setting_modify_password to ChangePwdFragment::class.java)
        for ((item, screen) in entries) {
            settings(main, item)
            waitForScreen(main, screen)
            main.onBackPressed()
        }
        waitForScreen(main, HomeFragment::class.java)
    }

    @Test
    fun bootCodeAndExitLeaveMainAndGateHoldsIt() {
        val main = login()
        settings(main, R.id.setting_boot_code)
        // The boot-code item starts the boot activity. A fresh main is opened for the logout step.
        assertEquals(BootActivity::class.java.name, nextScreen(main))
        val again = open(MainActivity::class.java)
        settings(again, R.id.setting_exit_login)
        assertEquals(LoginActivity::class.java.name, nextScreen(again))
        // Logout must store false under IS_LOGIN_KEY. The default of true makes a missing key fail
        // the assertion.
        assertFalse(PreUtils.get(again, Constant.IS_LOGIN_KEY, true))
        // With the flag false, opening main again sends the user straight to login.
        assertEquals(LoginActivity::class.java.name, nextScreen(open(MainActivity::class.java)))
    }

    @Test
    fun deviceInfoShowsFirstDevice() {
        val main = login()
        waitForScreen(main, HomeFragment::class.java).view!!.click(R.id.home_device_center_icon)
        val info = waitForScreen(main, DeviceInfoFragment::class.java).view!!
        // The device fields load asynchronously. Waiting on the code field makes the other three
        // readable.
        waitUntil { info.text(R.id.info_device_code_input) == "SB0001" }
        assertEquals(listOf("GBQX-01", "已入库", "2023-06-01"), listOf(R.id.info_device_coding_input,
            R.id.info_device_status_input, R.id.info_device_date_input).map { info.text(it) })
    }

    @Test
    fun basicInfoSavesToServer() {
        val main = login()
        settings(main, R.id.setting_basic_info)
        val info = waitForScreen(main, BasicInfoFragment::class.java).view!!
        waitUntil { info.text(R.id.info_basic_account_input) == ACCOUNT }
        // The last eight nanoTime digits make each run unique. 139 plus eight digits makes eleven,
        // which the phone rule accepts, while the seven-digit 1390000 is refused.
        val unique = System.nanoTime().toString().takeLast(8)
        info.type(R.id.info_basic_telephone_input, "1390000")
        info.click(R.id.info_save_btn)
        waitForToast(str(R.string.check_input_phone_number))
        info.type(R.id.info_basic_name_input, "检测员$unique")
        info.type(R.id.info_basic_telephone_input, "139$unique")
        info.type(R.id.info_check_unit_input, "单位$unique")
        info.click(R.id.info_save_btn)
        waitForToast(str(R.string.save_success))
        val sent = server.lastParams("/mgr/edit")!!
        assertEquals(listOf(ACCOUNT, "检测员$unique", "139$unique"), listOf(sent["account"], sent["name"], sent["phone"]))
        // The check unit is not among the sent params. It is kept locally in PreUtils.
        assertEquals("单位$unique", PreUtils.get(main, Constant.GET_CHECK_UNIT_KEY, ""))
    }

    @Test
    fun departmentSavesChosenDept() {
        val main = login()
        settings(main, R.id.setting_texture_info)
        var spinner = waitForScreen(main, TextureInfoFragment::class.java).view!!.findViewById<Spinner>(R.id.info_texture_department_name_input)
        waitUntil { spinner.adapter != null }
        // Picks the position after the current one and wraps to 0, so the selection changes
        // whenever there are two or more entries. With 3 entries and position 2 selected, pick is
        // 0.
        val pick = (spinner.selectedItemPosition + 1) % spinner.count
        val dept = spinner.adapter.getItem(pick) as DeptListData
        spinner.setSelection(pick)
        main.click(R.id.info_enter_btn)
        waitForToast(str(R.string.save_success))
        assertEquals(dept.id to dept.name, server.lastParams("/mgr/edit")!!.let { it["deptId"] to it["deptName"] })
        // Reopening the screen must show the saved department selected, with its id in the number
        // field.
        main.onBackPressed()
        settings(main, R.id.setting_texture_info)
        val view = waitForScreen(main, TextureInfoFragment::class.java).view!!
        spinner = view.findViewById(R.id.info_texture_department_name_input)
        waitUntil { spinner.adapter != null }
        assertEquals(pick to dept.id, spinner.selectedItemPosition to view.text(R.id.info_texture_department_number_input))
    }

    /**
     * Fills the old, new and repeat fields and taps change. The password screen must already be
     * open.
     */
    private fun changePwd(main: MainActivity, old: String, new: String, repeat: String) {
        val view = waitForScreen(main, ChangePwdFragment::class.java).view!!
        view.type(R.id.change_pwd_old_input, old)
        view.type(R.id.change_pwd_new_input, new)
        view.type(R.id.change_pwd_repeat_input, repeat)
        view.click(R.id.change_pwd_btn)
    }

    @Test
    fun changedPasswordReplacesOldOne() {
        val main = login()
        settings(main, R.id.setting_modify_password)
        val newPwd = "n" + System.nanoTime()
        // The finally block sets the password back through DataRequest, so later tests can log in
        // with PASSWORD even if an assertion here fails.
        try {
            changePwd(main, PASSWORD, newPwd, newPwd)
            waitForToast(str(R.string.change_pwd_success))
            waitForToast(str(R.string.please_relogin))
            // A successful change logs the user out and sends them to login.
            assertEquals(LoginActivity::class.java.name, nextScreen(main))
            assertFalse(PreUtils.get(main, Constant.IS_LOGIN_KEY, true))
            val old = open(LoginActivity::class.java)
            // Only the password is typed. The login screen is expected to prefill the account.
            old.findViewById<EditText>(R.id.activity_login_password_edit).setText(PASSWORD)
            old.click(R.id.activity_login_btn)
            waitForToast(str(R.string.login_faild))
            waitForScreen(login(ACCOUNT, newPwd), HomeFragment::class.java)
        } finally {
            DataRequest.instance.changePwd(newPwd, PASSWORD, PASSWORD)
        }
    }

    @Test
    fun changePasswordRules() {
        val main = login()
        settings(main, R.id.setting_modify_password)
        // Rules fire in order: empty old password, empty new password, mismatched repeat, then a
        // wrong old password. That last one is reported with a literal message rather than a
        // string resource.
        changePwd(main, "", "a", "a")
        waitForToast(str(R.string.please_input_old_pwd))
        changePwd(main, PASSWORD, "", "")
        waitForToast(str(R.string.please_input_new_pwd))
        changePwd(main, PASSWORD, "a1", "a2")
        waitForToast(str(R.string.please_input_repeat_pwd))
        changePwd(main, "wrong-$PASSWORD", "a1", "a1")
        waitForToast("原密码不正确")
    }
}
