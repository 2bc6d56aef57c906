/*
 * Supplies a three-page image pager that creates each page as a center-cropped ImageView and
 * removes it when the pager discards it. The callback set through setCallback fires only when the
 * last page is tapped. Taps on earlier pages, or taps made before a callback is set, do nothing.
 */
package com.landalia.sweetheart.adapter

import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.landalia.sweetheart.R
import com.landalia.sweetheart.helper.GlideHelper

class GuideAdapter : PagerAdapter() {

    private val images = arrayOf(R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3)
    private var callback: (() -> Unit)? = null

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val imageView = ImageView(container.context)
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        GlideHelper.loadImage(images[position], imageView)
        // Only the last guide page fires the callback
        imageView.setOnClickListener {
            if (position == images.lastIndex) {
                callback?.invoke()
            }
        }
        container.addView(imageView)
        return imageView
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // instantiateItem returns the ImageView itself as the page key, so a page matches only its
        // own view.
        return view == `object`
    }

    override fun getCount(): Int {
        return images.size
    }

    fun setCallback(callback: () -> Unit) {
        this.callback = callback
    }

}
