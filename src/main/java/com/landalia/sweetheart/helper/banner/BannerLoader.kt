/*
 * Bridges the banner library's image loading to GlideHelper by casting each image path to a String
 * and loading it into the given ImageView.
 */
package com.landalia.sweetheart.helper.banner

import android.content.Context
import android.widget.ImageView
import com.landalia.sweetheart.helper.GlideHelper
import com.youth.banner.loader.ImageLoader

class BannerLoader : ImageLoader() {
    override fun displayImage(context: Context, path: Any, imageView: ImageView) {
        GlideHelper.loadImage(path as String, imageView)
    }
}
