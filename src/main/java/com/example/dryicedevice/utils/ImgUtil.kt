/*
 * Turns scroll views, drawables, resources and image files into bitmaps, turns bitmaps into PNG
 * bytes or files, and rotates or scales them. The drawable path chains: getByteArrayFromRes loads
 * a drawable, drawableToBitmap rasterizes it, and bitmapToByteArray encodes the result. File
 * loading decodes twice, first only the bounds and then with a sample size from
 * calculateInSampleSize. Every size ratio goes through div, which throws when a divisor is zero.
 */
package com.example.dryicedevice.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.PixelFormat
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.support.annotation.DrawableRes
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ScrollView

import com.zalvorix.logutils.LogUtil

import java.io.BufferedOutputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.math.BigDecimal

object ImgUtil {
    /**
     * Decimal places kept by every div call here; with 10, a ratio like 1/3 becomes 0.3333333333.
     */
    private var DEF_DIV_SCALE = 10;

    /**
     * Captures the whole scrolled content, not just the visible part: the height is the sum of all
     * children's heights and the width is the ScrollView's own width. One 300x2000 child inside a
     * 300-wide view gives a 300x2000 bitmap. RGB_565 has no alpha channel, so a background color
     * is painted before the view draws over it.
     */
    fun getBitmapByScrollView(view: ScrollView):Bitmap?{
        val childCount: Int = view.getChildCount()
        var h = 0

        for (i in 0 until childCount) {
            val childAt: View = view.getChildAt(i)
            h += childAt.height
        }
        // A view with no size (no children, or not laid out yet) cannot be captured.
        if (view.width == 0 || h == 0) return null
        val bitmap = Bitmap.createBitmap(view.width, h, Bitmap.Config.RGB_565)
        LogUtil.d("ImgUtil","scroll view width:${view.width} ,height:${h}")
        if(view.childCount == 0){
            return bitmap
        }else{
            val canvas = Canvas(bitmap)
            val background = view.background
            if(background is ColorDrawable){
                LogUtil.d("background is color drawable")
                canvas.drawColor(background.color)
            }else{
                val context = view.context
                // Without a plain color background, the theme's android:background color is used,
                // falling back to 0xFFFFFF when it is not defined; the typed array is recycled
                // once read.
                val attributes = context.theme.obtainStyledAttributes(intArrayOf(android.R.attr.background))
                canvas.drawColor(attributes.getColor(0,0xFFFFFF))
                attributes.recycle()
            }
            try {
                view.draw(canvas)
            }catch (t:Throwable){
            }

        }
        return bitmap
    }

    /**
     * Copies the top-left width x height region of bitmap into a new RGB_565 bitmap. If the target
     * is larger than the source, the extra area is never drawn. The source stays with the caller.
     */
    fun interceptBitmap(bitmap: Bitmap, width: Int, height: Int): Bitmap {
        val bitmap_result = Bitmap.createBitmap(width, height,
            Bitmap.Config.RGB_565)
        val canvas = Canvas(bitmap_result)
        canvas.drawBitmap(bitmap, 0F, 0F,
            null) //不回收bitmap
        canvas.save()
        canvas.restore()
        return bitmap_result
    }

    /**
     * Rendering uses the intrinsic size, or the bounds when either intrinsic side is not positive;
     * a ColorDrawable with no bounds yields 0x0, so the overload returns null.
     */
    fun drawableToBitmap(drawable: Drawable): Bitmap? {
        //通过getIntrinsicHeight等尝试获得分辨率
        if (drawable is BitmapDrawable)
            return drawable.getBitmap()
        var w = drawable.intrinsicWidth
        var h = drawable.intrinsicHeight
        if (w <= 0 || h <= 0) {
            //如果无法得到大小，那么使用bounds的大小
            w = drawable.bounds.width()
            h = drawable.bounds.height()
        }
        return drawableToBitmap(drawable, w, h)
    }

    fun drawableToBitmap(drawable: Drawable, w: Int, h: Int): Bitmap? {
        if (w <= 0 || h <= 0) {
            //走到这里只能说明Drawable没有大小，比如 单纯的纯色Drawable
            return null
        }
        // Drawables that are not fully opaque need ARGB_8888 to keep transparency; opaque ones use
        // the smaller RGB_565.
        val bitmap = Bitmap.createBitmap(
            w,
            h,
            if (drawable.opacity != PixelFormat.OPAQUE) Bitmap.Config.ARGB_8888 else Bitmap.Config.RGB_565
        )
        val canvas = Canvas(bitmap)
        //注意，下面一行代码要真正画入Bitmap bitmap需要调用这个
        drawable.setBounds(0, 0, w, h)
        // The drawable keeps the bounds set above after this returns.
        drawable.draw(canvas)
        return bitmap
    }

    //convert Bitmap into byte[]
    fun bitmapToByteArray(bitmap: Bitmap): ByteArray {
        // PNG is lossless, so the quality value 100 does not change the output.
        val baos = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos)
        return baos.toByteArray()
    }


    //convert Drawable into byte[]
    fun drawableToByteArray(drawable: Drawable): ByteArray? {
        val bitmap = drawableToBitmap(drawable) ?: return null
        return bitmapToByteArray(bitmap)
    }


    //根据资源ID获取byte[]
    fun getByteArrayFromRes(context: Context, @DrawableRes resid: Int): ByteArray? {
        val res = ContextCompat.getDrawable(context, resid)
        return if (res == null) null else drawableToByteArray(res)
    }

    /**
     * Rotates by alpha degrees; createBitmap shifts the result so the whole rotated image fits, so
     * a 200x100 bitmap turned by 90 comes back 100x200.
     */
    fun rotateBitmap(origin: Bitmap, alpha: Float): Bitmap {
        val width = origin.width
        val height = origin.height
        val matrix = Matrix()
        matrix.setRotate(alpha)
        // 围绕原地进行旋转
        val newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, false)
        return newBM
    }

    fun getBitmap(path: String, reqWidth: Int, reqHeight: Int): Bitmap? {
        /**
         * 第一次解析将inJustDecodeBounds设置为true，来获取图片大小
         */
        val options = BitmapFactory.Options()
        // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and allocates
        // no pixels.
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, options)
        /**
         * 调用上面定义的方法计算inSampleSize值
         */
        options.inSampleSize = Math.round(calculateInSampleSize(options, reqWidth, reqHeight))
        /**
         * 使用获取到的inSampleSize值再次解析图片
         */
        options.inJustDecodeBounds = false
        // The ratio is rounded to an integer: a 4000x3000 file requested at 1000x1000 gives ratios
        // 4.0 and 3.0, the smaller wins, and decoding uses inSampleSize 3.
        return BitmapFactory.decodeFile(path, options)
    }

    /**
     * Scales uniformly by the smaller ratio so the result fits inside newWidth x newHeight:
     * 400x200 asked for 200x200 gives ratios 0.5 and 1.0 and becomes 200x100. Both ratios above 1
     * enlarge the image.
     */
    fun proportionScaleBitmap(origin: Bitmap?, newWidth: Int, newHeight: Int): Bitmap? {
        if (origin == null) {
            return null
        }
        val height = origin.height
        val width = origin.width
        val widthRatio: Double = div(newWidth.toDouble(), width.toDouble(), DEF_DIV_SCALE)
        var heightRatio: Double = div(newHeight.toDouble(), height.toDouble(), DEF_DIV_SCALE)
        // 取宽高比例中较小的一个
        if (!(heightRatio < widthRatio)) {
            heightRatio = widthRatio
        }
        // An exact 1.0 hands back origin itself, not a copy.
        if (heightRatio == 1.0) {
            return origin
        }
        val matrix = Matrix()
        matrix.postScale(heightRatio.toFloat(), heightRatio.toFloat())
        // 得到新的图片
        val newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, false)
        return newBM
    }

    /**
     * The smaller ratio keeps the decoded image at least the requested size in both dimensions
     * before rounding. When only one side exceeds its target, the other ratio is below 1 and wins:
     * 2000x300 requested at 1000x1000 gives 0.3, which rounds to 0, and BitmapFactory treats
     * values below 1 as 1.
     */
    private fun calculateInSampleSize(
        options: BitmapFactory.Options, reqWidth: Int,
        reqHeight: Int
    ): Float {
        /**
         * 源图片的高度和宽度
         */
        val height = options.outHeight
        val width = options.outWidth
        /**
         * 最终返回的缩放比例inSampleSize
         */
        var inSampleSize = 1f
        /**
         * 仅在图片的实际像素宽高 > 期望宽高 时进行缩放
         */
        if (height > reqHeight || width > reqWidth) {
            val heightRatio: Float = div(
                height.toDouble(),
                reqHeight.toDouble(),
                DEF_DIV_SCALE
            ).toFloat()
            val widthRatio: Float = div(
                width.toDouble(),
                reqWidth.toDouble(),
                DEF_DIV_SCALE
            ).toFloat()
            inSampleSize = if (heightRatio < widthRatio) {
                heightRatio
            } else {
                widthRatio
            }
        }
        return inSampleSize
    }

    private fun calculateInSampleSize(w: Int, h: Int, reqWidth: Int,
                                        reqHeight: Int): Float {
        //仅在图片的实际像素宽高 > 期望宽高 时进行缩放
        var inSampleSize = 1f
        if (h > reqHeight || w > reqWidth) {
            val heightRatio = div(
                h.toDouble(),
                reqHeight.toDouble(),
                DEF_DIV_SCALE
            ).toFloat()
            val widthRatio = div(
                w.toDouble(),
                reqWidth.toDouble(),
                DEF_DIV_SCALE
            ).toFloat()
            inSampleSize = if (heightRatio < widthRatio) {
                heightRatio
            } else {
                widthRatio
            }
        }
        return inSampleSize
    }

    /**
     * Replaces any existing file at path; use closes the stream even when compress throws, and any
     * exception, such as a missing directory, is logged and returned as false.
     */
    fun saveBitmapToPath(bitmap: Bitmap?, path: String?): Boolean {
        if (bitmap == null || path.isNullOrEmpty()) {
            LogUtil.e("ImgUtil", "save img to $path faild,bitmap or path is null")
            return false
        }
        return try {
            val writePath = File(path)
            BufferedOutputStream(FileOutputStream(writePath)).use {out ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
                out.flush()
                true
            }
        } catch (e: Exception) {
            LogUtil.w("ImgUtil", "save img to $path faild,e:${LogUtil.objToString(e)}")
            false
        }
    }

    /**
     * 提供（相对）精确的除法运算。当发生除不尽的情况时，由scale参数 指
     * 定精度，以后的数字四舍五入。
     *
     * @param v1    被除数
     * @param v2    除数
     * @param scale 表示需要精确到小数点以后几位。
     * @return 两个参数的商
     */
    fun div(v1: Double, v2: Double, scale: Int): Double {
        // BigDecimal(double) takes the exact binary value, and the quotient is rounded half up at
        // scale places, so div(2.0, 3.0, 10) is 0.6666666667. A zero divisor makes divide throw
        // ArithmeticException.
        require(scale >= 0) { "The scale must be a positive integer or zero" }
        val b1 = BigDecimal(v1)
        val b2 = BigDecimal(v2)
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).toDouble()
    }
}
