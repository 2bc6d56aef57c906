package com.landalia.sweetheart.helper

import android.text.InputFilter
import android.text.Spanned

/**
 * 限制输入长度：最多 letterMax 个字母（数字、符号），或最多 chineseMax 个汉字
 *
 * Mixed text shares the limit: each letter uses 1/letterMax of it and each Chinese character
 * 1/chineseMax. With (20, 10) a Chinese character weighs two letters, so 20 letters, 10 Chinese
 * characters or e.g. 6 Chinese characters and 8 letters fit. Input that does not fit is cut.
 */
class SizeFilterWithTextAndLetter(private val letterMax: Int, private val chineseMax: Int) : InputFilter {

    // Costs scaled to whole numbers: letter = chineseMax, Chinese = letterMax, budget = product.
    private val budget = letterMax.toLong() * chineseMax

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        var used = 0L
        for (i in 0 until dest.length) {
            if (i in dstart until dend) continue
            used += cost(dest[i])
        }
        var keep = start
        while (keep < end) {
            val c = cost(source[keep])
            if (used + c > budget) break
            used += c
            keep++
        }
        if (keep == end) return null
        // Never leave half of a surrogate pair.
        if (keep > start && Character.isHighSurrogate(source[keep - 1])) keep--
        return if (keep == start) "" else source.subSequence(start, keep)
    }

    private fun cost(c: Char): Long = if (isChinese(c)) letterMax.toLong() else chineseMax.toLong()

    private fun isChinese(c: Char): Boolean =
        c in '\u4e00'..'\u9fff' || c in '\u3400'..'\u4dbf' || c in '\uf900'..'\ufaff' ||
            c in '\u3000'..'\u303f' || c in '\uff00'..'\uffef'
}
