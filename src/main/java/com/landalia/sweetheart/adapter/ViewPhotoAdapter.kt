/*
 * A ViewPager adapter that shows a list of image addresses as zoomable PhotoView pages. Each page
 * is built when the pager asks for it, loaded through GlideHelper and wired so that a tap calls
 * callback. The page is removed again when the pager destroys it.
 */
package com.landalia.sweetheart.adapter

import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup
import com.github.chrisbanes.photoview.PhotoView
import com.landalia.sweetheart.helper.GlideHelper

/**
 * @ProjectName Sweetheart
 */
class ViewPhotoAdapter(val data: List<String>, val callback: () -> Unit): PagerAdapter() {

    /**
     * The PhotoView is added to the container and also returned as the page key. isViewFromObject
     * depends on this.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = PhotoView(container.context)
        GlideHelper.loadImage(data[position], view)
        view.setOnClickListener { callback.invoke() }
        container.addView(view)
        return view
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // Pages are matched by identity, because the key object is the view itself.
        return view == `object`
    }

    override fun getCount(): Int {
        return data.size
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }
}
