package com.landalia.sweetheart.helper

import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.jvm.JvmStatic

/**
 * 时间帮助类
 *
 * Server times are "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd" strings (a "yyyy-MM-dd HH:mm" form and
 * plain millisecond or second timestamps are read too). Formats are created per call because
 * SimpleDateFormat is not thread safe.
 */
object TimeHelper {

    private const val FULL = "yyyy-MM-dd HH:mm:ss"
    private const val SHORT = "yyyy-MM-dd"

    private const val MINUTE = 60 * 1000L
    private const val HOUR = 60 * MINUTE
    private const val DAY = 24 * HOUR

    private val PARSE_PATTERNS = arrayOf(FULL, "yyyy-MM-dd HH:mm", SHORT)

    private fun format(pattern: String, date: Date): String = SimpleDateFormat(pattern, Locale.CHINA).format(date)

    /** The time in [time], or null when it is blank or in no known form. */
    private fun parse(time: String?): Date? {
        val text = time?.trim()
        if (text.isNullOrEmpty()) return null
        for (pattern in PARSE_PATTERNS) {
            val sdf = SimpleDateFormat(pattern, Locale.CHINA)
            sdf.isLenient = false
            val position = ParsePosition(0)
            val date = sdf.parse(text, position)
            // The whole text must match, except a fraction such as ".0" after the seconds.
            if (date != null && (position.index == text.length ||
                    (pattern == FULL && text.substring(position.index).matches(Regex("\\.\\d+"))))) {
                return date
            }
        }
        if (text.all { it.isDigit() }) {
            val number = text.toLongOrNull() ?: return null
            // Ten digits or fewer are seconds, longer ones milliseconds.
            return Date(if (text.length <= 10) number * 1000 else number)
        }
        return null
    }

    /**
     * 会员是否还在有效期内：结束时间晚于当前时间返回 true
     */
    @JvmStatic
    fun compareTime(endTime: String): Boolean {
        val end = parse(endTime) ?: return false
        return end.time > System.currentTimeMillis()
    }

    /**
     * 会员是否不会很快到期：距结束时间不足 7 天（或已到期）返回 false
     */
    @JvmStatic
    fun compareVipTime(endTime: String): Boolean {
        val end = parse(endTime) ?: return false
        return end.time - System.currentTimeMillis() >= 7 * DAY
    }

    /**
     * 根据生日计算周岁；生日为空、无法识别或在将来时返回 0
     */
    @JvmStatic
    fun computeAgeByBirthday(birthday: String): Int {
        val date = parse(birthday) ?: return 0
        val birth = Calendar.getInstance().apply { time = date }
        val now = Calendar.getInstance()
        if (birth.after(now)) return 0
        var age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR)
        val beforeBirthday = now.get(Calendar.MONTH) < birth.get(Calendar.MONTH) ||
            (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH) &&
                now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))
        if (beforeBirthday) age--
        return if (age < 0) 0 else age
    }

    /**
     * Relative text for an elapsed time within a month: 刚刚, N分钟前, N小时前 or N天前. Returns
     * null for a month or more. Times in the future (clock skew) count as 刚刚.
     */
    private fun recentText(date: Date): String? {
        val diff = System.currentTimeMillis() - date.time
        return when {
            diff < MINUTE -> "刚刚"
            diff < HOUR -> "${diff / MINUTE}分钟前"
            diff < DAY -> "${diff / HOUR}小时前"
            diff < 30 * DAY -> "${diff / DAY}天前"
            else -> null
        }
    }

    /**
     * 最近活跃时间：刚刚、N分钟前、N小时前、N天前、N个月前、N年前
     */
    @JvmStatic
    fun computeActivityTime(time: String): String {
        val date = parse(time) ?: return time
        recentText(date)?.let { return it }
        val days = (System.currentTimeMillis() - date.time) / DAY
        return if (days < 365) "${days / 30}个月前" else "${days / 365}年前"
    }

    /**
     * 注册（新加入）时间：一个月内为相对时间，更早的显示日期 yyyy-MM-dd
     */
    @JvmStatic
    fun computeNewAddTime(time: String): String {
        val date = parse(time) ?: return time
        return recentText(date) ?: format(SHORT, date)
    }

    /**
     * yyyy-MM-dd；无法识别时原样返回
     */
    @JvmStatic
    fun formatShortDate(time: String): String {
        val date = parse(time) ?: return time
        return format(SHORT, date)
    }

    /**
     * yyyy-MM-dd HH:mm；无法识别时原样返回
     */
    @JvmStatic
    fun formatShortDateHour(time: String): String {
        val date = parse(time) ?: return time
        return format("yyyy-MM-dd HH:mm", date)
    }

    /**
     * 会话时间：今天显示 HH:mm，其余显示 MM-dd
     */
    @JvmStatic
    fun formatTimeStamp(time: Long): String {
        val date = Date(time)
        val today = Calendar.getInstance()
        val then = Calendar.getInstance().apply { this.time = date }
        val sameDay = today.get(Calendar.YEAR) == then.get(Calendar.YEAR) &&
            today.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)
        return format(if (sameDay) "HH:mm" else "MM-dd", date)
    }

    /**
     * 显示用日期：yyyy年MM月dd日
     */
    @JvmStatic
    fun formatDate(date: Date): String = format("yyyy年MM月dd日", date)

    /**
     * 保存用日期：yyyy-MM-dd
     */
    @JvmStatic
    fun formatShortDate(date: Date): String = format(SHORT, date)

    /**
     * 把保存的生日转成显示用的 yyyy年MM月dd日；无法识别时原样返回
     */
    @JvmStatic
    fun formatBirthday(birthday: String): String {
        val date = parse(birthday) ?: return birthday
        return formatDate(date)
    }

    /**
     * 续费后的会员到期时间：从当前时间和原到期时间中较晚的一个起加 days 天，格式 yyyy-MM-dd HH:mm:ss
     *
     * A first-time buyer has no end time, so it starts from now.
     */
    @JvmStatic
    fun formatVipTime(endTime: String?, days: Int): String {
        val now = System.currentTimeMillis()
        val end = parse(endTime)?.time ?: now
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = if (end > now) end else now
        calendar.add(Calendar.DAY_OF_MONTH, days)
        return format(FULL, calendar.time)
    }
}
