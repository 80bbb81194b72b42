package com.example.dryicedevice

import com.example.dryicedevice.fragments.HomeFragment
import org.junit.Assert.assertEquals
import org.junit.Test

class HomeTest : AppTest() {

    @Test
    fun loginOpensHomeAndLoadsDevice() {
        val main = login()
        waitForScreen(main, HomeFragment::class.java)
        waitUntil { GlobalConfig.instance.deviceData != null }
        assertEquals("SB0001", GlobalConfig.instance.deviceData?.sbbh)
    }

    @Test
    fun reportOpens() {
        val main = login()
        val id = addCheck("张三", "沪A12345")
        val report = openReport(main, id, 1)
        waitUntil { report.view!!.findViewById<android.widget.TextView>(R.id.report_car_number).text.contains("沪A12345") }
    }
}
