/*
 * Tests the report screen: showing a check's data, editing its ratings and advisor, and filling
 * image slots from the gallery, the in-app camera dialog and an external capture app. choose taps
 * a slot and then an option in the image select dialog, and pick answers the resulting gallery
 * request with a file URI through the shadow activity. waitForSlot waits until the latest
 * /app/checkCar/update for this check sends the slot field as a URL under STATIC_ASSETS_ROOT_URL.
 * It then returns the uploaded bytes stored under the rest of that URL, so tests can compare them
 * with the source file.
 */
package com.example.dryicedevice

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.util.Base64
import android.view.KeyEvent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.example.dryicedevice.jsondata.ReportData
import com.example.dryicedevice.utils.ACache
import com.example.dryicedevice.view.ImgSelectDialog
import com.example.dryicedevice.view.ReportPhotoDialog
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowListPopupWindow
import java.io.File

class ReportTest : AppTest() {

    /**
     * Five digits taken from nanoTime and left-padded with zeros, used in plates and file names.
     */
    private fun unique() = (System.nanoTime() % 100000).toString().padStart(5, '0')

    /** Taps an image slot and the select dialog's [choice]. */
    private fun choose(report: View, slot: Int, choice: Int) {
        report.findViewById<View>(slot).performClick()
        (ShadowDialog.getLatestDialog() as ImgSelectDialog).view.findViewById<View>(choice).performClick()
    }

    /** Picks [file] from the gallery for image [slot]. */
    private fun pick(main: Activity, report: View, slot: Int, file: File) {
        choose(report, slot, R.id.selectImg)
        // The gallery request is answered with RESULT_OK and the file's URI, as a user's pick
        // would be.
        val request = shadowOf(main).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    /**
     * Exactly one ReportPhotoDialog may be showing, otherwise single throws.
     */
    private fun photoDialog() = ShadowDialog.getShownDialogs().filterIsInstance<ReportPhotoDialog>().single { it.isShowing }

    /** Waits until check [id]'s slot field [key] is sent holding the static URL of an upload whose name contains [name]. */
    private fun waitForSlot(id: String, key: String, name: String): ByteArray {
        // Only the latest update is read, and only if it is for this check id.
        fun sent() = server.lastParams("/app/checkCar/update")?.takeIf { it["jcfdh"] == id }?.get(key)
        waitUntil { sent()?.let { it.contains(name) && it.startsWith(Constant.STATIC_ASSETS_ROOT_URL) } == true }
        val url = sent()!!
        // The upload map is keyed by the URL with the root prefix removed.
        return server.uploads()[url.removePrefix(Constant.STATIC_ASSETS_ROOT_URL)]!!
    }

    @Test
    fun reportShowsEditsAndUploads() {
        val plate = "沪R" + unique()
        val id = addCheck("李四", plate)
        val main = login()
        val v = openReport(main, id, 1).view!!
        waitUntil { v.findViewById<TextView>(R.id.report_car_number).text.contains(plate) }
        assertTrue(v.findViewById<TextView>(R.id.report_car_brand).text.contains("奥迪"))
        // Opening the report caches its data under REPORT_KEY.
        assertEquals(plate, (ACache.getObject(Constant.REPORT_KEY) as ReportData).car.cph)

        val serious = v.findViewById<CheckBox>(R.id.report_combustion_carbon_serious)
        serious.performClick()
        // The combustion boxes behave as one choice group: ticking heavier unticks serious.
        v.findViewById<CheckBox>(R.id.report_combustion_carbon_heavier).performClick()
        assertFalse(serious.isChecked)
        v.findViewById<CheckBox>(R.id.report_valve_carbon_slight).performClick()
        val advisor = "顾问" + unique()
        v.findViewById<EditText>(R.id.report_service_advisor_input).setText(advisor)
        v.findViewById<View>(R.id.report_upload_btn).performClick()
        waitForToast(str(R.string.upload_success))

        // bz is Base64-encoded JSON, and both statuses are sent inside it as strings.
        val bz = JSONObject(String(Base64.decode(server.lastParams("/app/checkCar/update")!!["bz"], Base64.DEFAULT)))
        assertEquals("2", bz.getString("combustion_statu"))
        assertEquals("3", bz.getString("value_statu"))
        assertEquals(advisor, server.lastParams("/app/report/update")!!["fwgw"])

        v.findViewById<View>(R.id.advisor_down_icon).performClick()
        // The advisor dropdown lists the saved advisor as its first entry.
        assertEquals(advisor, ShadowListPopupWindow.getLatestListPopupWindow().listView!!.adapter.getItem(0))

        v.findViewById<View>(R.id.return_btn).performClick()
        waitForScreen(main, com.example.dryicedevice.fragments.CheckRecordingFragment::class.java).view!!.findViewById<View>(R.id.return_btn).performClick()
        val again = openReport(main, id, 1).view!!
        // Reopening the report restores the ticked boxes and the advisor from the server.
        waitUntil { again.findViewById<CheckBox>(R.id.report_combustion_carbon_heavier).isChecked }
        assertTrue(again.findViewById<CheckBox>(R.id.report_valve_carbon_slight).isChecked)
        assertEquals(advisor, again.findViewById<EditText>(R.id.report_service_advisor_input).text.toString())
    }

    @Test
    fun imageSlotsUploadFromGalleryAndUsbCamera() {
        val main = login()
        val id = addCheck("王五", "沪G" + unique())
        val report = openReport(main, id, 1)
        val v = report.view!!
        waitUntil { v.findViewById<TextView>(R.id.report_check_name1).text.isNotEmpty() }

        val picked = File(main.cacheDir, "pick${unique()}.jpg")
        // A real 64 by 48 JPEG gives known file bytes that the upload can be compared with byte
        // for byte.
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, picked.outputStream())
        pick(main, v, R.id.report_check_img1, picked)
        assertTrue(picked.readBytes().contentEquals(waitForSlot(id, "qxq", picked.name)))
        // Once a slot holds an image, its add icon is hidden.
        waitUntil { v.findViewById<View>(R.id.report_add_icon1).visibility == View.GONE }

        choose(v, R.id.report_check_img2, R.id.capture)
        // Tapping the camera view in the photo dialog takes a picture, and its upload name starts
        // with IMG_.
        photoDialog().view.findViewById<View>(R.id.photo_camera_view).performClick()
        assertTrue(waitForSlot(id, "qxq2", "IMG_").size > 0)
        waitUntil { v.findViewById<View>(R.id.report_add_icon2).visibility == View.GONE }

        choose(v, R.id.report_check2_img1, R.id.captureApp)
        // When no capture app is installed, choosing that option only shows a tip.
        waitForToast(str(R.string.install_other_capture_tip))

        // Installed, the capture app's new file goes to the slot on return; a return without a new file sends none.
        shadowOf(main.packageManager).addActivityIfNotPresent(ComponentName("com.vaultmicro.camerafi", "com.vaultmicro.camerafi.MainActivity"))
        // The capture app's folder under DCIM is created so the new shot can be written there.
        val shot = File(File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "CameraFi").apply { mkdirs() }, "shot${unique()}.jpg")
        choose(v, R.id.report_check2_img1, R.id.captureApp)
        // The file appears only after the app was launched, so it counts as new.
        picked.copyTo(shot)
        waitUntil { report.absPath == shot.path }
        // Pausing and then resuming the latest activity replays the return from the capture app,
        // which is when the new file is uploaded to slot qxq3.
        opened.last().pause().resume()
        waitForSlot(id, "qxq3", shot.name)
        choose(v, R.id.report_check2_img2, R.id.captureApp)
        opened.last().pause().resume()
        // No new file appeared this time, so absPath is left null.
        assertNull(report.absPath)

        // Mode 3: the first image group holds the before photos (qxq).
        v.findViewById<View>(R.id.return_btn).performClick()
        waitForScreen(main, com.example.dryicedevice.fragments.CheckRecordingFragment::class.java).view!!.findViewById<View>(R.id.return_btn).performClick()
        val v3 = openReport(main, id, 3).view!!
        waitUntil { v3.findViewById<TextView>(R.id.report_check_name1).text.isNotEmpty() }
        // A copy with a new name lets the wait tell this upload apart from the earlier one to qxq.
        val before = File(main.cacheDir, "before${unique()}.jpg").also { picked.copyTo(it) }
        pick(main, v3, R.id.report_check_img1, before)
        waitForSlot(id, "qxq", before.name)
    }

    @Test
    fun cameraButtonAndKeyCapture() {
        val main = login()
        val id = addCheck("赵六", "沪K" + unique())
        val v = openReport(main, id, 1).view!!
        waitUntil { v.findViewById<TextView>(R.id.report_check_name1).text.isNotEmpty() }

        choose(v, R.id.report_check2_img1, R.id.capture)
        photoDialog()
        // While the photo dialog is showing, the camera button broadcast takes the picture, and so
        // does the camera key below.
        main.sendBroadcast(Intent(Intent.ACTION_CAMERA_BUTTON))
        waitForSlot(id, "qxq3", "IMG_")

        choose(v, R.id.report_check2_img2, R.id.capture)
        photoDialog()
        main.onKeyDown(KeyEvent.KEYCODE_CAMERA, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA))
        waitForSlot(id, "qxq4", "IMG_")
    }
}
