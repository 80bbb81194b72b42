/*
 * Drives the report screen through its buttons under Robolectric; every test first logs in, adds a
 * check with an owner and a plate, and opens its report through report(). The save-as test checks
 * that each save choice writes report_<reportCheckId> to the download folder and reports the exact
 * path in a toast. The share test checks the not-installed toast for both share targets. The
 * preview test uploads a filled-in report, opens the print preview, and reads back what
 * RecordingPrintManager caught when printing.
 */
package com.example.dryicedevice

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintJob
import android.print.PrintManager
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import com.example.dryicedevice.fragments.PreviewFragment
import com.example.dryicedevice.fragments.ReportFragment
import com.example.dryicedevice.utils.FileUtil
import com.example.dryicedevice.utils.ImgUtil
import org.apache.poi.xwpf.usermodel.XWPFDocument
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

class SaveShareTest : AppTest() {

    private fun report(owner: String, plate: String): ReportFragment {
        val main = login()
        val report = openReport(main, addCheck(owner, plate), 1)
        // Waits until the header shows the plate, so the fragment returned has loaded the check
        // just added and not one shown before.
        waitUntil { report.view!!.findViewById<TextView>(R.id.report_car_number).text.contains(plate) }
        return report
    }

    private fun ReportFragment.click(id: Int) = view!!.findViewById<View>(id).performClick()

    private fun dialogClick(id: Int) = ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()

    @Test
    fun saveAsWritesJpgAndDocx() {
        // The plate ends in System.nanoTime() % 100000, so 123456789 gives 沪B56789. Checks added
        // by different calls therefore carry different plates in practice.
        val report = report("李四", "沪B${System.nanoTime() % 100000}")
        val dir = FileUtil.instance.getDownloadDir().also { File(it).mkdirs() } // a device has it; Robolectric's storage starts empty
        report.click(R.id.report_saveas_btn)
        dialogClick(R.id.save_as_pdf_icon)
        val jpg = File(dir, "report_${report.reportCheckId}.jpg")
        // The toast text must match as a whole, and a File interpolates as its path, so this also
        // pins the folder and the file name.
        waitUntil { ShadowToast.getTextOfLatestToast() == "save success,path:$jpg" }
        // decodeFile gives null for a missing or unreadable image, so reading the width fails
        // unless a real picture was written.
        assertTrue(android.graphics.BitmapFactory.decodeFile(jpg.path).width > 0)
        report.click(R.id.report_saveas_btn)
        dialogClick(R.id.save_as_word_icon)
        val docx = File(dir, "report_${report.reportCheckId}.docx")
        waitUntil { ShadowToast.getTextOfLatestToast() == "save success,path:$docx" }
        // The setting is static, so it stays in force for later tests in the same JVM.
        org.apache.poi.openxml4j.util.ZipSecureFile.setMinInflateRatio(0.0) // Robolectric stores quality-100 PNGs uncompressed
        XWPFDocument(docx.inputStream()).use { assertTrue(it.allPictures.isNotEmpty()) }
        assertNull(ImgUtil.getBitmapByScrollView(ScrollView(report.context))) // nothing laid out to capture
    }

    @Test
    fun shareWithoutWechatSaysNotInstalled() {
        val report = report("王五", "沪C${System.nanoTime() % 100000}")
        report.click(R.id.report_share_btn)
        dialogClick(R.id.share_wechat_btn)
        waitForToast(str(R.string.shared_not_install_wx))
        // Clears the recorded toasts, so only a toast from the second share button can satisfy the
        // next wait.
        ShadowToast.reset()
        report.click(R.id.report_share_btn)
        dialogClick(R.id.share_fringds_btn)
        waitForToast(str(R.string.shared_not_install_wx))
    }

    /** Records what PrintHelper hands to the print manager (Robolectric has no print service). */
    @Implements(PrintManager::class)
    class RecordingPrintManager {
        /**
         * Robolectric creates the shadow instance itself, so the name and adapter of the last
         * print call are kept in the companion where the test can read them. Nothing here resets
         * them between tests.
         */
        companion object { var job: String? = null; var adapter: PrintDocumentAdapter? = null }
        @Implementation
        fun print(name: String, adapter: PrintDocumentAdapter, attributes: PrintAttributes?): PrintJob? {
            job = name; Companion.adapter = adapter; return null
        }
    }

    @Test
    @Config(shadows = [RecordingPrintManager::class])
    fun previewShowsUploadedReportAndPrints() {
        val report = report("赵六", "沪D${System.nanoTime() % 100000}")
        // The asserts below expect the first two choices to show as the second combustion grade
        // and the third valve grade in the preview, and the third choice as the suggested check
        // text.
        listOf(R.id.report_combustion_carbon_heavier, R.id.report_valve_carbon_slight, R.id.report_clean_valve).forEach { report.click(it) }
        report.view!!.findViewById<EditText>(R.id.report_comment_input).setText("三个月后复查")
        report.click(R.id.report_upload_btn)
        waitForToast(str(R.string.upload_success))
        waitUntil { !ShadowDialog.getLatestDialog().isShowing } // the reload after the upload
        report.click(R.id.report_print_btn)
        val preview = waitForScreen(report.activity!!, PreviewFragment::class.java).view!!
        val accent = ContextCompat.getColor(preview.context, R.color.colorAccent)
        assertEquals(accent, preview.findViewById<TextView>(R.id.checkCombustion2).currentTextColor)
        assertEquals(accent, preview.findViewById<TextView>(R.id.checkValve3).currentTextColor)
        assertNotEquals(accent, preview.findViewById<TextView>(R.id.checkCombustion1).currentTextColor)
        assertEquals(str(R.string.report_clean_valve), preview.findViewById<TextView>(R.id.preview_suggest_check_input).text.toString())
        assertEquals("三个月后复查", preview.findViewById<TextView>(R.id.preview_suggest_input).text.toString())
        assertEquals(200, (preview.findViewById<ImageView>(R.id.preview_qr_view).drawable as BitmapDrawable).bitmap.width)
        preview.findViewById<View>(R.id.title_right_text).performClick()
        waitUntil { RecordingPrintManager.job == "report.jpg - print" }
        // getDeclaredField searches only the adapter's own class, so this needs that class to
        // declare mBitmap and throws NoSuchFieldException otherwise. The field is then made
        // accessible so the bitmap handed to printing can be read.
        val bitmap = RecordingPrintManager.adapter!!.javaClass.getDeclaredField("mBitmap").apply { isAccessible = true }.get(RecordingPrintManager.adapter) as Bitmap
        assertEquals(preview.findViewById<View>(R.id.preview_scroll_view).width, bitmap.width)
    }
}
