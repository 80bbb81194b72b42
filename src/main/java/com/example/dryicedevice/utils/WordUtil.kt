/*
 * Produces report files on disk: generateWord fills the assets docx template from a map through
 * XWPFTemplate, and generatePdf draws a bitmap onto a single-page PdfDocument. Both open their
 * output through FileUtil, report the result with a toast and a log line, and close the document
 * and the stream in finally. The one shared instance comes from getInstance.
 */
package com.example.dryicedevice.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.pdf.PdfDocument

import com.deepoove.poi.XWPFTemplate
import com.example.dryicedevice.R
import com.zalvorix.logutils.LogUtil

import java.io.FileOutputStream
import java.io.IOException
import java.util.HashMap

/**
 * The private constructor leaves getInstance as the only way to an instance.
 */
class WordUtil private constructor() {
    private val TAG = "WordUtil"

    /**
     * 把多媒体对象写入到本地word文档里面
     */
    fun generateWord(path: String, map: HashMap<String, Any>?, mActivity: Context?) {
        // Logs every map entry at verbose level before anything is written.
        LogUtil.v(TAG, "save word to file,map:$map")
        // Points POI's XML stream factories at the Aalto classes before compile parses the
        // template. These are process-wide system properties and are set again on every call.
        System.setProperty(
            "org.apache.poi.javax.xml.stream.XMLInputFactory",
            "com.fasterxml.aalto.stax.InputFactoryImpl"
        )
        System.setProperty(
            "org.apache.poi.javax.xml.stream.XMLOutputFactory",
            "com.fasterxml.aalto.stax.OutputFactoryImpl"
        )
        System.setProperty(
            "org.apache.poi.javax.xml.stream.XMLEventFactory",
            "com.fasterxml.aalto.stax.EventFactoryImpl"
        )
        // Null only when mActivity is null, in which case the toast text is null as well.
        val inputStream = mActivity?.assets?.open("model.docx")
        if (inputStream == null) {
            LogUtil.e("can not read template file,please check assets:model.docx")
            Toast.show(mActivity?.getString(R.string.save_faild_cannot_read_file))
            return
        }
        // compile parses the template stream; render then replaces its tags with the map values of
        // the same names.
        val template = XWPFTemplate.compile(inputStream)
        // A null map skips rendering, so the template is written unfilled.
        if (map != null) template.render(map)
        var out: FileOutputStream? = null
        try {
            // Returning here still runs the finally block, which closes the template.
            out = FileUtil.instance.getFileOutputStream(path)
            if (out == null) {
                LogUtil.w(TAG, "word path:$path is null,check permiss")
                Toast.show(mActivity.getString(R.string.save_faild_cannot_writ))
                return
            }
            // Writes the filled document, and the flush pushes the bytes to the stream before the
            // success toast.
            template.write(out)
            out.flush()
            Toast.show("save success,path:$path")
        } catch (e: IOException) {
            LogUtil.e(TAG, "word write to output stream io exception:" + LogUtil.objToString(e))
            Toast.show(mActivity.getString(R.string.save_faild_cannot_writ))
        } finally {
            // The template closes before the stream. The inner finally logs completion even if a
            // close throws.
            try {
                template.close()
                out?.close()
            } finally {
                LogUtil.i(TAG, "write word to $path output stream over")
            }
        }
    }

    /**
     * Write failures are caught inside, so an IOException can only escape from the closes in
     * finally; Kotlin does not check it, so the annotation declares it for Java callers.
     */
    @Throws(IOException::class)
    fun generatePdf(pdfPath: String, bitmap: Bitmap, mActivity: Context?) {
        val saveBitmap = bitmap
        val pdfDocument = PdfDocument()
        // The page matches the bitmap's pixel size and is page number 1, so the bitmap draws
        // unscaled from the origin. An 800x600 bitmap gives an 800x600 page.
        val pageInfo = PdfDocument.PageInfo.Builder(
            bitmap.width, bitmap.height, 1
        ).create()
        LogUtil.d(TAG, "pdf width:" + bitmap.width + " ,pdf height:" + bitmap.height)
        // Opens page 1; drawing on its canvas is only possible between startPage and finishPage.
        val page = pdfDocument.startPage(pageInfo)
        val cas = page.canvas
        cas.drawBitmap(saveBitmap, 0f, 0f, null)
        // The page must be finished before writeTo, because PdfDocument refuses to write while a
        // page is still open.
        pdfDocument.finishPage(page)
        var out: FileOutputStream? = null
        try {
            // IOExceptions from writing are caught here and shown as a toast. The return on a null
            // stream still closes the document in finally.
            out = FileUtil.instance.getFileOutputStream(pdfPath)
            if (out == null) {
                LogUtil.w(TAG, "pdf path:$pdfPath is null,check permiss")
                Toast.show(mActivity?.getString(R.string.save_faild_cannot_writ))
                return
            }
            pdfDocument.writeTo(out)
            out.flush()
            LogUtil.i(TAG, "user save pdf to $pdfPath success")
            Toast.show("save success,path:$pdfPath")
        } catch (e: IOException) {
            LogUtil.e(TAG, "pdf write to output stream io exception:" + LogUtil.objToString(e))
            Toast.show(mActivity?.getString(R.string.save_faild_cannot_writ))
        } finally {
            try {
                pdfDocument.close()
                out?.close()
            } finally {
                LogUtil.i(TAG, "write pdf to $pdfPath output stream over")
            }
        }
    }

    /**
     * Created on the first getInstance call. Kotlin object initialization makes this single
     * instance thread-safe.
     */
    private object WordUtilInstance {
        val INSTANCE = WordUtil()
    }

    companion object {
        /**
         * Returns the one instance held by WordUtilInstance; callers never construct WordUtil
         * themselves.
         */
        fun getInstance(): WordUtil {
            return WordUtilInstance.INSTANCE
        }
    }
}
