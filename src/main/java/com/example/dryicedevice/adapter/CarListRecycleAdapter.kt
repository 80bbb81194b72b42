/*
 * Binds each car item to a row. The item's name goes into the text view and the row root gets a
 * child-click listener. Glide loads the item's logo from its URL into the image view and logs
 * whether each load succeeded or failed.
 */
package com.example.dryicedevice.adapter

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.dryicedevice.R
import com.example.dryicedevice.data.CarItemBean
import com.zalvorix.logutils.LogUtil
import com.zalvorix.logutils.Logger

class CarListRecycleAdapter(
    layoutResId: Int,
    data: List<CarItemBean>?
) : BaseQuickAdapter<CarItemBean, BaseViewHolder>(layoutResId, data) {

    private val logger: Logger = Logger(javaClass.simpleName)

    override fun convert(helper: BaseViewHolder?, item: CarItemBean?) {
        if (helper != null) {
            helper.setText(R.id.carItemText, item?.carName)
            // Clicks on the row root go to the adapter's item-child click listener, not the plain
            // item click listener.
            helper.addOnClickListener(R.id.car_item_root_view)

            val logoView = helper.getView<ImageView>(R.id.carLogo)
            Glide.with(logoView)
                .load(item?.carLogoUrl)
                .addListener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?, model: Any?,
                        target: Target<Drawable>?, isFirstResource: Boolean
                    ): Boolean {
                        logger.w("load url:${item?.carLogoUrl} img faild,exception:${LogUtil.objToString(e)}")
                        // Returning true marks the failure as handled, so Glide doesn't apply an
                        // error drawable to the target itself.
                        return true
                    }

                    override fun onResourceReady(
                        resource: Drawable?, model: Any?,
                        target: Target<Drawable>?,
                        dataSource: DataSource?, isFirstResource: Boolean
                    ): Boolean {
                        logger.v("success load url:${item?.carLogoUrl} img")
                        // Returning false lets Glide set the loaded drawable into logoView as
                        // usual.
                        return false
                    }
                })
                .into(logoView)


        }
    }
}
