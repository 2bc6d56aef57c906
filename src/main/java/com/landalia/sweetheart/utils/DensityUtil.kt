package com.landalia.sweetheart.utils

import android.content.Context
import android.content.res.Resources
import com.landalia.sweetheart.extension.dp2px
import kotlin.jvm.JvmStatic

/**
 * 屏幕尺寸与单位换算
 *
 * A null context falls back to the system resources, which have the same display metrics and
 * system dimensions.
 */
object DensityUtil {

    private fun resources(context: Context?): Resources = context?.resources ?: Resources.getSystem()

    /**
     * 状态栏高度（px）；the system's status_bar_height, or 24dp when it has none.
     */
    @JvmStatic
    fun getStatusBarHeight(context: Context?): Int {
        val res = resources(context)
        val id = res.getIdentifier("status_bar_height", "dimen", "android")
        if (id > 0) {
            val height = res.getDimensionPixelSize(id)
            if (height > 0) return height
        }
        return (24 * res.displayMetrics.density + 0.5f).toInt()
    }

    /**
     * dp 转 px
     */
    @JvmStatic
    fun dip2px(context: Context, dpValue: Float): Int = context.dp2px(dpValue)

    /**
     * 屏幕宽度（px）
     */
    @JvmStatic
    fun getScreenWidth(context: Context?): Int = resources(context).displayMetrics.widthPixels
}
