package com.landalia.sweetheart.uc.picker

import java.nio.charset.Charset
import kotlin.jvm.JvmStatic

/**
 * 汉字拼音首字母
 *
 * Without a pinyin library this uses the GB2312 code ranges: GB2312 level-1 characters (the
 * 3755 common ones) are ordered by pinyin, so each initial letter owns one range of codes.
 * Level-2 characters (ordered by radical) have no range, so a small table covers the ones used
 * in city names (圳, 亳, 泸, 衢 ...); any other character gives '#'. A polyphonic character gets
 * the reading its code position falls under, except 重, which city names read as chong (重庆).
 */
object PinyinUtils {

    /** GB2312 codes (area * 100 + position) where each initial's range starts, plus the end. */
    private val BOUNDARIES = intArrayOf(
        1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106, 3212, 3472,
        3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590
    )

    /** Initials of the ranges above; no pinyin syllable starts with I, U or V. */
    private val INITIALS = charArrayOf(
        'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'J', 'K', 'L', 'M',
        'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'W', 'X', 'Y', 'Z'
    )

    /** City-name characters the ranges get wrong or do not cover. */
    private val PLACE_NAME_INITIALS = mapOf(
        '重' to 'C', '圳' to 'Z', '亳' to 'B', '泸' to 'L', '衢' to 'Q', '漯' to 'L', '濮' to 'P',
        '儋' to 'D', '婺' to 'W', '鄞' to 'Y', '邛' to 'Q', '棣' to 'D', '阆' to 'L', '泗' to 'S',
        '溧' to 'L', '鄱' to 'P', '岱' to 'D', '崂' to 'L', '睢' to 'S', '浏' to 'L', '湄' to 'M',
        '枞' to 'Z', '嵩' to 'S', '汨' to 'M', '邕' to 'Y', '滕' to 'T', '莒' to 'J', '鄯' to 'S',
        '莞' to 'G'
    )

    private val GB2312: Charset? by lazy {
        try {
            Charset.forName("GB2312")
        } catch (e: Exception) {
            null
        }
    }

    /**
     * The initials of [text]: "北京市" gives "BJS". ASCII letters are kept, uppercased, and
     * digits kept as they are; whitespace is skipped and any other character gives '#'.
     */
    @JvmStatic
    fun getPinYinHeadChar(text: String): String {
        val result = StringBuilder()
        for (c in text) {
            when {
                c in 'a'..'z' || c in 'A'..'Z' -> result.append(c.toUpperCase())
                c in '0'..'9' -> result.append(c)
                Character.isWhitespace(c) || c == '\u3000' -> Unit
                else -> result.append(initialOf(c))
            }
        }
        return result.toString()
    }

    private fun initialOf(c: Char): Char {
        PLACE_NAME_INITIALS[c]?.let { return it }
        val charset = GB2312 ?: return '#'
        val bytes = c.toString().toByteArray(charset)
        if (bytes.size != 2) return '#'
        val area = (bytes[0].toInt() and 0xff) - 160
        val position = (bytes[1].toInt() and 0xff) - 160
        val code = area * 100 + position
        for (i in INITIALS.indices) {
            if (code >= BOUNDARIES[i] && code < BOUNDARIES[i + 1]) return INITIALS[i]
        }
        return '#'
    }
}
