/*
 * Shows a printable preview of a cached cleaning report and sends it to the system print service.
 * InitModule loads the ReportData from ACache first, and InitView then inflates one of two image
 * layouts based on the cached report mode. InitView also wires the back and print buttons and
 * calls flushData, which fills in texts, images, status highlights, suggestions and a QR code. The
 * report mode is read once, when the fragment is constructed, and decides both which layout is
 * inflated and which view ids flushData looks up, so the two must agree. Printing captures the
 * whole scroll view as one bitmap inside a wait dialog and hands it to PrintHelper.
 */
package com.example.dryicedevice.fragments

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.support.v4.print.PrintHelper
import android.util.Base64
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView

import androidx.navigation.fragment.NavHostFragment

import com.bumptech.glide.Glide
import com.example.dryicedevice.Constant
import com.example.dryicedevice.R
import com.example.dryicedevice.base.BaseFragment
import com.example.dryicedevice.jsondata.ReportData
import com.example.dryicedevice.net.HttpModel
import com.example.dryicedevice.utils.ACache
import com.example.dryicedevice.utils.ImgUtil
import com.example.dryicedevice.view.WaitDialog
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.google.zxing.common.BitMatrix
import com.zalvorix.logutils.LogUtil
import com.zalvorix.logutils.Logger

import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale

import org.json.JSONObject

class PreviewFragment : BaseFragment() {

	private val logger = Logger(javaClass.simpleName)
	private var reportData: ReportData? = null
	/**
	 * Defaults to "1" when nothing is cached; a cached value that is not a number makes toInt
	 * throw while the fragment is being constructed.
	 */
	private val reportMode: Int? = (ACache.getString(Constant.REPORT_MODE_KEY) ?: "1").toInt()

	override fun InitModule() {
		try {
			// A null or differently typed cache entry makes this cast throw; the catch only logs,
			// so reportData stays null and the check below navigates back.
			reportData = ACache.getObject(Constant.REPORT_KEY) as ReportData
		} catch (except: Exception) {
			logger.e("from cache get report data faild,need check code or cache")
		}
		if (reportData == null) {
			navitoUpFragment()
		}
	}

	@SuppressLint("InflateParams")
	override fun InitView(view: View) {

		// Modes 1 and 2 share the single-set layout and mode 3 uses the layout holding both sets;
		// any other value inflates nothing, so the container has no child.
		when (reportMode) {
			1,2 -> {
				val child = layoutInflater.inflate(R.layout.preview_imgs_one_layout,null,false)
				view.findViewById<FrameLayout>(R.id.preview_imgs_inflate_layout).addView(child)
			}
			3 -> {
				val child = layoutInflater.inflate(R.layout.preview_imgs_all_layout,null,false)
				view.findViewById<FrameLayout>(R.id.preview_imgs_inflate_layout).addView(child)
			}
			else -> {
				logger.e("can not trans report mode:$reportMode")
			}
		}

		view.findViewById<TextView>(R.id.title_layout_text).text = mActivity?.getText(R.string.print)
		view.findViewById<View>(R.id.return_btn).setOnClickListener { navitoUpFragment() }

		view.findViewById<TextView>(R.id.title_right_text).text = getText(R.string.print)
		view.findViewById<TextView>(R.id.title_right_text).visibility = View.VISIBLE
		// This raw colour is only a fallback; when an activity is attached, the block below
		// replaces it with colorBlue.
		view.findViewById<TextView>(R.id.title_right_text).setTextColor(160965)
		if (mActivity != null) {
			view.findViewById<TextView>(R.id.title_right_text)
				.setTextColor(ContextCompat.getColor(mActivity!!, R.color.colorBlue))
		}
		view.findViewById<TextView>(R.id.title_right_text).setOnClickListener { printReport() }

		flushData()
	}

	private fun flushData() {
		logger.d("flush data")
		// Nothing is filled until the root view exists, and the return inside apply leaves
		// flushData entirely when there is no activity.
		mView?.apply {
			val child = findViewById<FrameLayout>(R.id.preview_imgs_inflate_layout).getChildAt(0)
			if (mActivity == null) return
			when (reportMode) {
				// Modes 1 and 2 fill the same four image views and caption, mode 1 from qxq, qxQ2,
				// qxQ3 and qxQ4 with clear_first, mode 2 from qxh, qxH2, qxH3 and qxH4 with
				// clear_last.
				1 -> {
					child.findViewById<TextView>(R.id.clear_one_text_1).text = reportData?.checkCar?.jcxmmc
					child.findViewById<TextView>(R.id.preview_clear_model).text = mActivity?.getString(R.string.clear_first)
					Glide.with(this@PreviewFragment).load(reportData?.checkCar?.qxq).into(child.findViewById(R.id.clear_first_1))
					Glide.with(this@PreviewFragment).load(reportData?.checkCar?.qxQ2).into(child.findViewById(R.id.clear_last_1))
					Glide.with(this@PreviewFragment).load(reportData?.checkCar?.qxQ3).into(child.findViewById(R.id.clear_first_2))
					Glide.with(this@PreviewFragment).load(reportData?.checkCar?.qxQ4).into(child.findViewById(R.id.clear_last_2))
				}
				2 -> {
					child.findViewById<TextView>(R.id.clear_one_text_1).text = reportData?.checkCar?.jcxmmc
					child.findViewById<TextView>(R.id.preview_clear_model).text = mActivity?.getString(R.string.clear_last)
					Glide.with(this@PreviewFragment).load(reportData?.checkCar?.qxh).into(child.findViewById(R.id.clear_first_1))
					Glide.with(this@PreviewFragment).load(reportData?.checkCar?.qxH2).into(child.findViewById(R.id.clear_last_1))
					Glide.with(this@PreviewFragment).load(reportData?.checkCar?.qxH3).into(child.findViewById(R.id.clear_first_2))
					Glide.with(this@PreviewFragment).load(reportData?.checkCar?.qxH4).into(child.findViewById(R.id.clear_last_2))
				}
				3 -> {
					// Labels are numbered by suffix: a jcxmmc of "X" gives "X1" to "X4", and a
					// null checkCar gives "null1" to "null4".
					child.findViewById<TextView>(R.id.clear_text_1).text = "${reportData?.checkCar?.jcxmmc}1"
					child.findViewById<TextView>(R.id.clear_text_2).text = "${reportData?.checkCar?.jcxmmc}2"
					child.findViewById<TextView>(R.id.clear_text_3).text = "${reportData?.checkCar?.jcxmmc}3"
					child.findViewById<TextView>(R.id.clear_text_4).text = "${reportData?.checkCar?.jcxmmc}4"
					// The mapping crosses over: qxQ2 goes to clear_first_3 and qxQ3 to
					// clear_first_2, and the H images repeat the same pattern in the clear_last
					// views.
					Glide.with(this@PreviewFragment).load(reportData?.checkCar?.qxq).into(child.findViewById(R.id.clear_first_1))
					Glide.with(this@PreviewFragment).load(reportData?.checkCar?.qxQ2).into(child.findViewById(R.id.clear_first_3))
					Glide.with(this@PreviewFragment).load(reportData?.checkCar?.qxQ3).into(child.findViewById(R.id.clear_first_2))
					Glide.with(this@PreviewFragment).load(reportData?.checkCar?.qxQ4).into(child.findViewById(R.id.clear_first_4))
					Glide.with(this@PreviewFragment).load(reportData?.checkCar?.qxh).into(child.findViewById(R.id.clear_last_1))
					Glide.with(this@PreviewFragment).load(reportData?.checkCar?.qxH2).into(child.findViewById(R.id.clear_last_3))
					Glide.with(this@PreviewFragment).load(reportData?.checkCar?.qxH3).into(child.findViewById(R.id.clear_last_2))
					Glide.with(this@PreviewFragment).load(reportData?.checkCar?.qxH4).into(child.findViewById(R.id.clear_last_4))
				}
				else -> {
					logger.e("can not trans report mode:$reportMode")
				}
			}
			findViewById<TextView>(R.id.preview_car_brand).text =
				String.format(mActivity!!.getString(R.string.preview_car_brand), reportData?.car?.cpp)
			findViewById<TextView>(R.id.preview_car_mileage).text =
				String.format(mActivity!!.getString(R.string.preview_car_mileage), reportData?.car?.cgls)
			findViewById<TextView>(R.id.preview_car_model).text =
				String.format(mActivity!!.getString(R.string.preview_car_model), reportData?.car?.cxh)
			findViewById<TextView>(R.id.preview_technician).text =
				String.format(mActivity!!.getString(R.string.preview_technician), reportData?.name ?: "")
			//报告按照当前系统时间生成
			val format = SimpleDateFormat("yyyy 年 MM 月 dd 日", Locale.getDefault())
			// The date is substituted by getString itself, so the outer String.format receives no
			// arguments.
			findViewById<TextView>(R.id.preview_print_time).text =
				String.format(mActivity!!.getString(R.string.preview_print_time, format.format(Date())))
			try {
				// bz holds a Base64 encoded JSON object. A null bz throws at !! and is caught
				// below, which skips every status and suggestion field, while the QR code after
				// the try is still drawn.
				val zt = String(Base64.decode(reportData?.checkCar?.bz!!.toByteArray(), Base64.DEFAULT))
				val objZt = JSONObject(zt)
				// A missing key yields "0", which matches no branch and highlights nothing; a
				// non-numeric value throws and skips the rest of the block.
				val checkCombustionStatu = objZt.optString(ReportFragment.combustionStatuKey, "0")!!
					.toInt()
				// Exactly one of the three combustion labels is recoloured with colorAccent; the
				// others keep their layout colour.
				when (checkCombustionStatu) {
					1 -> {
						mView?.findViewById<TextView>(R.id.checkCombustion1)
							?.setTextColor(ContextCompat.getColor(mActivity!!, R.color.colorAccent))
					}
					2 -> {
						mView?.findViewById<TextView>(R.id.checkCombustion2)
							?.setTextColor(ContextCompat.getColor(mActivity!!, R.color.colorAccent))
					}
					3 -> {
						mView?.findViewById<TextView>(R.id.checkCombustion3)
							?.setTextColor(ContextCompat.getColor(mActivity!!, R.color.colorAccent))
					}
				}
				val checkValueStatu = objZt.optString(ReportFragment.valueStatuKey, "0")!!
					.toInt()
				when (checkValueStatu) {
					1 -> {
						mView?.findViewById<TextView>(R.id.checkValve1)
							?.setTextColor(ContextCompat.getColor(mActivity!!, R.color.colorAccent))
					}
					2 -> {
						mView?.findViewById<TextView>(R.id.checkValve2)
							?.setTextColor(ContextCompat.getColor(mActivity!!, R.color.colorAccent))
					}
					3 -> {
						mView?.findViewById<TextView>(R.id.checkValve3)
							?.setTextColor(ContextCompat.getColor(mActivity!!, R.color.colorAccent))
					}
				}
				val cleanCombustion = objZt.optString(ReportFragment.enableClearCombustion, "0")!!
					.toInt()
				val cleanValue = objZt.optString(ReportFragment.enableClearValue, "0")!!
					.toInt()
				var resultStr = ""
				// Example: combustion 1 and valve 1 give both strings joined by a newline; 0 and 0
				// give "无"; 2 and 0 give an empty string, because only 1 adds text.
				if (cleanCombustion == 0 && cleanValue == 0) {
					resultStr = "无"
				} else {
					if (cleanCombustion == 1) {
						resultStr += mActivity!!.getString(R.string.report_clean_combustion)
					}
					if (cleanValue == 1) {
						if (resultStr.isNotEmpty()) resultStr += "\n"
						resultStr += mActivity!!.getString(R.string.report_clean_valve)
					}
				}
				mView?.findViewById<TextView>(R.id.preview_suggest_check_input)?.text = resultStr
				findViewById<TextView>(R.id.preview_suggest_input).text = objZt.optString(ReportFragment.suggestKey)
			} catch (e: Exception) {
				logger.w("from zt json get suggest data error:${LogUtil.objToString(e)}")
			}
			// Drawn at a fixed 200 by 200 pixels; a null result clears the ImageView.
			findViewById<ImageView>(R.id.preview_qr_view).setImageBitmap(getQrBitmap(200, 200))
		}
	}

	private fun printReport() {
		logger.d("user click print btn")
		// Capture and print run through the wait dialog; nothing is printed if the bitmap can't be
		// made or the fragment has lost its activity.
		val runnAble = Runnable {
			val bmp = getViewBitmap()
			if (bmp != null && mActivity != null) {
				logger.d("print bitmap width:${bmp.width} ,height:${bmp.height}")
				val printHelper = PrintHelper(mActivity!!)
				// SCALE_MODE_FIT keeps the whole tall report on the page by shrinking it, instead
				// of cropping it.
				printHelper.scaleMode = PrintHelper.SCALE_MODE_FIT
				// The callback only logs; the outcome of the print job is not reported back.
				printHelper.printBitmap("report.jpg - print", bmp, PrintHelper.OnPrintFinishCallback {
					logger.i("print service result,statu:finish")
				})
			}
		}
		WaitDialog.runAndShow(mActivity, runnAble, null)
	}

	fun getViewBitmap(): Bitmap? {
		// Captures the full scrolled content, not just the visible part; the result is null before
		// the view exists or when ImgUtil returns nothing.
		val preview = mView?.findViewById<ScrollView>(R.id.preview_scroll_view)
		val view = preview?.let { ImgUtil.getBitmapByScrollView(it) }
		if (view == null) logger.w("get scrool view bitmap,but it is null")
		return view
	}

	private fun getQrBitmap(width: Int, height: Int): Bitmap? {
		// Only a zero size is rejected here.
		if (width == 0 || height == 0) {
			logger.w("width or height must be >0 ,current width:$width ,height:$height")
			return null
		}
		val params = HashMap<String, String>()
		// Without a check id there is nothing to share, so no QR code is produced.
		params["id"] = reportData?.checkid ?: return null
		// The shared report URL carries the check id as its "id" parameter.
		val qrUrl = HttpModel.instance.getParamUrl(Constant.SHARE_REPORT_URL, params)
		if (qrUrl.isEmpty()) {
			logger.w("qr url is empty,need check code")
			return null
		}
		logger.i("get qr bitmap,qrUrl:$qrUrl")
		val bitMatrix: BitMatrix

		try {
			bitMatrix = MultiFormatWriter().encode(qrUrl, BarcodeFormat.QR_CODE, width, height)
		} catch (e: Exception) {
			logger.w("create bitMatrix faild,error:${LogUtil.objToString(e)}")
			return null
		}
		// Pixels are row-major: with width 200, module (3, 2) lands at index 2 * 200 + 3 = 403.
		val pixels = IntArray(width * height)
		for (y in 0 until height) {
			for (x in 0 until width) {
				if (bitMatrix.get(x, y)) {
					pixels[y * width + x] = Color.BLACK
				} else {
					pixels[y * width + x] = Color.WHITE
				}

			}
		}
		val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
		// The stride equals the width because the array has no padding between rows.
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
		return bitmap
	}

	override fun getLayoutRes(): Int {
		return R.layout.fragment_preview_layout
	}

	private fun navitoUpFragment() {
		logger.d("preview fragment navigate to up fragment")
		// Used both when the cached report is missing and for the back button, so the preview is
		// left in either case.
		NavHostFragment.findNavController(this).navigateUp()
	}
}
