package com.landalia.sweetheart.helper

import android.os.SystemClock
import kotlin.jvm.JvmStatic

/**
 * 防重复点击
 */
object ClickHelper {

    /** Minimum time between two allowed clicks, in milliseconds. */
    private const val MIN_CLICK_INTERVAL = 1000L

    /** Time of the last allowed click; null until the first one. */
    private var lastClickTime: Long? = null

    /**
     * Despite the name, this returns true when the click is allowed: the first click, or one at
     * least a second after the previous allowed click. A rejected click does not restart the
     * interval.
     */
    @JvmStatic
    @Synchronized
    fun isFastClick(): Boolean {
        val now = SystemClock.elapsedRealtime()
        val last = lastClickTime
        if (last != null && now - last < MIN_CLICK_INTERVAL) {
            return false
        }
        lastClickTime = now
        return true
    }
}
