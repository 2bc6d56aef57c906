/*
 * Opens a banner's target in WebViewActivity, passing its title and handing its url either as the
 * "url" extra or the "html" extra, depending on the banner's type string.
 */
package com.landalia.sweetheart.helper.banner

import android.content.Context
import com.landalia.sweetheart.entity.BannerEntity
import com.landalia.sweetheart.ui.WebViewActivity
import org.jetbrains.anko.startActivity
import kotlin.jvm.JvmStatic

object BannerHelper {
    @JvmStatic
    fun skipByBanner(context: Context, banner: BannerEntity) {
        // A type matching neither string starts nothing.
        when (banner.type) {
            "跳转到外部链接" -> context.startActivity<WebViewActivity>("title" to banner.title, "url" to banner.url)
            "跳转到内部页面" -> context.startActivity<WebViewActivity>("title" to banner.title, "html" to banner.url)
        }
    }
}
