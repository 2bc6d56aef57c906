package com.landalia.sweetheart.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import kotlin.jvm.JvmStatic

/**
 * 打开淘宝商品链接
 */
object TaobaoUtils {

    /**
     * Opens [url] with an ACTION_VIEW intent, so the Taobao app takes it when it handles the link
     * and a browser otherwise. A url without a scheme gets https:// ("//item..." gets https:).
     */
    @JvmStatic
    fun toTaobao(activity: Activity, url: String) {
        val link = url.trim()
        if (link.isEmpty()) return
        val full = when {
            link.startsWith("//") -> "https:$link"
            Uri.parse(link).scheme.isNullOrEmpty() -> "https://$link"
            else -> link
        }
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(full)))
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(activity, "没有可以打开该链接的应用", Toast.LENGTH_SHORT).show()
        }
    }
}
