/*
 * Drives the check-creation form and the check-record list end to end, using helpers inherited
 * from AppTest such as login, waitForScreen, waitUntil and the requests the server recorded.
 * openCheck reaches the form from the home screen. pick leaves the form for the car selection
 * screen, chooses an entry and waits to come back, so brand, series and model have to be picked in
 * that order. create taps the create button and returns the toast that the counter shows to be
 * new. Tests read the recorded request bodies to check what the form sent, and read adapter data
 * to check what the lists show.
 */
package com.example.dryicedevice

import android.support.v7.widget.AppCompatCheckBox
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.example.dryicedevice.activity.MainActivity
import com.example.dryicedevice.adapter.CarListRecycleAdapter
import com.example.dryicedevice.adapter.RecordingChildRecycleAdapter
import com.example.dryicedevice.adapter.RecordingRecycleAdapter
import com.example.dryicedevice.data.CarItemBean
import com.example.dryicedevice.fragments.CarSelectFragment
import com.example.dryicedevice.fragments.CheckFragment
import com.example.dryicedevice.fragments.CheckRecordingFragment
import com.example.dryicedevice.fragments.HomeFragment
import com.example.dryicedevice.helper.IndexDataHelper
import com.example.dryicedevice.utils.ACache
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class CheckTest : AppTest() {

    private fun openCheck(main: MainActivity): CheckFragment {
        // Waits for home first so the icon click lands on the home fragment, then returns the
        // check form fragment that waitForScreen yields.
        waitForScreen(main, HomeFragment::class.java)
        main.click(R.id.home_check_center_icon)
        return waitForScreen(main, CheckFragment::class.java)
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Taps [field], waits for the car list, runs [inspect] on it and taps the entry named [name]; returns the names listed. */
    private fun pick(main: MainActivity, field: Int, name: String, inspect: (RecyclerView, View) -> Unit = { _, _ -> }): List<String> {
        waitForScreen(main, CheckFragment::class.java).view!!.findViewById<View>(field).performClick()
        val select = waitForScreen(main, CarSelectFragment::class.java).view!!
        val list = select.findViewById<RecyclerView>(R.id.carListRecycler)
        // The adapter fills asynchronously, so waiting for a non-zero item count keeps the name
        // lookup below from running on an empty list.
        waitUntil { (list.adapter?.itemCount ?: 0) > 0 }
        // RecyclerView creates view holders only after measure and layout. The fixed 1280 by 8000
        // size gives every entry a holder, because findViewHolderForAdapterPosition returns null
        // for positions that are not laid out.
        list.measure(0, 0); list.layout(0, 0, 1280, 8000)
        inspect(list, select)
        // Names are read from the adapter data in list order. Every entry must have a non-null
        // carName or this throws.
        val names = (list.adapter as CarListRecycleAdapter).data.map { it.carName!! }
        // If the name is absent, indexOf gives -1, no holder is found and the !! fails.
        list.findViewHolderForAdapterPosition(names.indexOf(name))!!.itemView.findViewById<View>(R.id.car_item_root_view).performClick()
        // A selected entry must lead back to the check form, and the next pick or assertion uses
        // that form again.
        waitForScreen(main, CheckFragment::class.java)
        return names
    }

    /** Taps "create" and returns the toast it gives. */
    private fun create(v: View): String {
        // The toast count is taken before the tap so the wait detects a new toast even when its
        // text matches the previous one. checkFormRules gets the same project message twice in a
        // row.
        val count = ShadowToast.shownToastCount()
        v.findViewById<View>(R.id.check_create_btn).performClick()
        waitUntil { ShadowToast.shownToastCount() > count }
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun createCheckWithPickedCar() {
        val main = login()
        // Tapping the series field before any brand is picked must be refused with a toast asking
        // for the brand.
        openCheck(main).view!!.findViewById<View>(R.id.car_system_input).performClick()
        waitForToast(str(R.string.please_select_car_brand))

        val brands = pick(main, R.id.check_carbrand_input, "宝马") { list, select ->
            val lm = list.layoutManager!!
            // Only views that the item decoration gives a top height above zero carry a section
            // header, so this keeps the first entry of each index group.
            val headed = (0 until list.childCount).map { list.getChildAt(it) }.filter { lm.getTopDecorationHeight(it) > 0 }
            assertEquals(listOf("奥迪", "宝马", "大众", "丰田", "Jeep"), headed.map { it.findViewById<TextView>(R.id.carItemText).text.toString() })
            val bar = select.findViewById<View>(R.id.carIndexBar)
            // A single ACTION_DOWN halfway down the index bar is enough to update the overlay
            // letter. No move or up event is sent.
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5f, bar.height * 0.5f, 0))
            assertEquals("D", select.findViewById<TextView>(R.id.showIndexView).text.toString())
        }
        // The full list has six names but only five headed views, so one entry shares a header
        // with its neighbour.
        assertEquals(listOf("奥迪", "宝马", "BYD", "大众", "丰田", "Jeep"), brands)
        assertEquals("宝马", waitForScreen(main, CheckFragment::class.java).view!!.text(R.id.check_carbrand_input))
        // Series choices follow the picked brand: only that brand's two series are offered.
        assertEquals(listOf("华晨宝马 3系", "华晨宝马 X3"), pick(main, R.id.car_system_input, "华晨宝马 3系"))
        pick(main, R.id.car_model_input, "2023款 325Li M运动套装")
        val v = waitForScreen(main, CheckFragment::class.java).view!!
        assertEquals("华晨宝马 3系", v.text(R.id.car_system_input))
        assertEquals("2023款 325Li M运动套装", v.text(R.id.car_model_input))

        // nanoTime makes the owner unique, so the final list wait matches this check alone even if
        // the server already holds other checks.
        val owner = "车主" + System.nanoTime()
        v.findViewById<EditText>(R.id.valve_name_input).setText(owner)
        v.findViewById<EditText>(R.id.valve_telephone_input).setText("13912345678")
        // The total box together with child box 2 passes the project rule. checkFormRules shows
        // that either box alone is refused.
        v.findViewById<AppCompatCheckBox>(R.id.check_project_total_box).isChecked = true
        v.findViewById<AppCompatCheckBox>(R.id.check_project_child_box2).isChecked = true
        v.findViewById<View>(R.id.check_create_btn).performClick()
        // Success shows a dialog with an enter button, not a toast. The add request body is read
        // only after this wait.
        waitUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.check_tip_enter)?.isShown == true }
        val sent = JSONObject(server.lastBody("/app/check/add"))
        assertEquals(owner, sent.getJSONObject("car").getString("name"))
        assertEquals("宝马", sent.getJSONObject("car").getString("cpp"))
        assertEquals("2023款 325Li M运动套装", sent.getJSONObject("car").getString("cxh"))
        // The ticked child project is sent as a one-element array that holds only its name under
        // jcxmmc.
        assertEquals("[{\"jcxmmc\":\"进气门清洗\"}]", sent.getJSONArray("checkCars").toString())
        assertTrue(sent.getJSONObject("check").getString("qxsj").isNotEmpty())

        // Confirming the dialog opens the record list. Its number field holds the new check's id,
        // and the detail request for that id must have been made.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.check_tip_enter).performClick()
        val recordings = waitForScreen(main, CheckRecordingFragment::class.java).view!!
        val id = recordings.text(R.id.check_number_input)
        assertTrue(server.lastParams("/app/check/detail/$id") != null)
        val rows = recordings.findViewById<RecyclerView>(R.id.recycle_recording)
        // The list must end up with exactly one row, the new owner's.
        waitUntil { (rows.adapter as? RecordingRecycleAdapter)?.data?.map { it.name } == listOf(owner) }
    }

    @Test
    fun indexHelperPutsHashTaggedEntriesLastInPinyinOrder() {
        val beans = listOf("2023款 330Li", "BYD", "2023款 325Li").map { CarItemBean().apply { carName = it } }
        // sortSourceDatas reorders the list in place. The entry starting with a letter comes
        // first, then the two entries starting with digits in ascending order, 325Li before 330Li,
        // even though they were given reversed.
        IndexDataHelper().sortSourceDatas(beans)
        assertEquals(listOf("BYD", "2023款 325Li", "2023款 330Li"), beans.map { it.carName })
    }

    @Test
    fun checkFormRules() {
        val main = login()
        var v = openCheck(main).view!!
        // The last add body is saved before any tap so the final assertion can prove that none of
        // the refused attempts sent a request.
        val before = server.lastBody("/app/check/add")
        // Rules fire in order: name, then car info, then phone, then projects.
        assertEquals(str(R.string.check_tip_input_name), create(v))
        v.findViewById<EditText>(R.id.valve_name_input).setText("王五")
        assertEquals(str(R.string.check_tip_car_info), create(v))
        // Tapping the model field with no series chosen is refused with its own toast.
        v.findViewById<View>(R.id.car_model_input).performClick()
        waitForToast(str(R.string.please_select_car_sys))

        pick(main, R.id.check_carbrand_input, "奥迪")
        // pick leaves and re-enters the form, so the view is fetched again and the name is entered
        // on it anew.
        v = waitForScreen(main, CheckFragment::class.java).view!!
        v.findViewById<EditText>(R.id.valve_name_input).setText("王五")
        // A ten-digit phone is refused. The eleven-digit one two lines down passes this rule.
        v.findViewById<EditText>(R.id.valve_telephone_input).setText("1391234567")
        assertEquals(str(R.string.check_input_phone_number), create(v))
        v.findViewById<EditText>(R.id.valve_telephone_input).setText("13912345678")
        // A child project alone is refused, and so is the total box alone, both with the same
        // project toast.
        v.findViewById<AppCompatCheckBox>(R.id.check_project_child_box).isChecked = true
        assertEquals(str(R.string.check_tip_select_proj), create(v))
        v.findViewById<AppCompatCheckBox>(R.id.check_project_child_box).isChecked = false
        v.findViewById<AppCompatCheckBox>(R.id.check_project_total_box).isChecked = true
        assertEquals(str(R.string.check_tip_select_proj), create(v))
        assertEquals(before, server.lastBody("/app/check/add"))
    }

    @Test
    fun recordingsFilterAndOpenReports() {
        val main = login()
        val owner = "李" + System.nanoTime()
        // The plate ends in nanoTime modulo 100000, up to five digits. The second check appends B,
        // so a plate filter can tell the two apart.
        val plate = "浙A" + System.nanoTime() % 100000
        val id1 = addCheck(owner, plate)
        val id2 = addCheck(owner, plate + "B")
        waitForScreen(main, HomeFragment::class.java)
        main.click(R.id.home_report_center_icon)
        val v = waitForScreen(main, CheckRecordingFragment::class.java).view!!
        val rows = v.findViewById<RecyclerView>(R.id.recycle_recording)
        // Lists the ids in the record adapter, or gives null before an adapter is set.
        fun shown() = (rows.adapter as? RecordingRecycleAdapter)?.data?.map { it.id }
        waitUntil { shown()?.containsAll(listOf(id1, id2)) == true }
        // Each call sets all four filter fields, overwriting earlier values, so one call describes
        // the whole filter. It then waits for exactly the expected ids.
        fun query(name: String, plate: String, tel: String, number: String, expected: List<String>) {
            v.findViewById<EditText>(R.id.car_host_name_input).setText(name)
            v.findViewById<EditText>(R.id.car_number_input).setText(plate)
            v.findViewById<EditText>(R.id.host_telephone_input).setText(tel)
            v.findViewById<EditText>(R.id.check_number_input).setText(number)
            v.findViewById<View>(R.id.inquire_btn).performClick()
            waitUntil { shown() == expected }
        }
        val children = v.findViewById<RecyclerView>(R.id.recycle_recording_child)
        // The child list shows one record's details, and the jcfdh of its first entry tells which
        // check is selected.
        fun childOf() = (children.adapter as? RecordingChildRecycleAdapter)?.data?.firstOrNull()?.jcfdh
        // The check number alone selects id1. Owner plus an unrelated phone yields nothing and a
        // no-data toast. Owner plus the B plate selects id2. Owner alone returns both, id1 first.
        query("", "", "13800000000", id1, listOf(id1))
        query(owner, "", "13900000000", "", listOf())
        waitForToast(str(R.string.query_data_is_null))
        query(owner, plate + "B", "", "", listOf(id2))
        // After each query the child list follows the first result row.
        waitUntil { childOf() == id2 }
        query(owner, "", "", "", listOf(id1, id2))
        waitUntil { childOf() == id1 }
        // Clicking adapter position 2 must select id2, so the second record sits at position 2.
        // The layout is needed so the holder exists.
        rows.measure(0, 0); rows.layout(0, 0, 1280, 800)
        rows.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        waitUntil { childOf() == id2 }

        v.findViewById<View>(R.id.return_btn).performClick()
        // Each report mode is opened in turn. The mode number is stored as a string under
        // REPORT_MODE_KEY, and mode 3 lays out two image children where modes 1 and 2 lay out one.
        for (mode in 1..3) {
            val report = openReport(main, id1, mode).view!!
            assertEquals(mode.toString(), ACache.getString(Constant.REPORT_MODE_KEY))
            assertEquals(if (mode == 3) 2 else 1, report.findViewById<LinearLayout>(R.id.check_img_layout).childCount)
            report.findViewById<View>(R.id.return_btn).performClick()
            // Back from the report lands on the record list, and back again leaves it before the
            // next mode is opened.
            waitForScreen(main, CheckRecordingFragment::class.java).view!!.findViewById<View>(R.id.return_btn).performClick()
        }
    }
}
