package com.landalia.sweetheart.helper

import android.text.InputFilter
import android.text.Spanned
import android.text.SpannableStringBuilder

/**
 * 真实姓名输入过滤：只允许汉字、英文字母和间隔号“·”，最多 maxLength 个字符
 *
 * Other characters are dropped from the input, and the input is cut so the whole text stays
 * within maxLength characters.
 */
class RealNameInputFilter(private val maxLength: Int) : InputFilter {

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val kept = SpannableStringBuilder(source, start, end)
        var removed = false
        for (i in kept.length - 1 downTo 0) {
            if (!isAllowed(kept[i])) {
                kept.delete(i, i + 1)
                removed = true
            }
        }
        val room = maxLength - (dest.length - (dend - dstart))
        if (room <= 0) return ""
        if (kept.length > room) {
            return kept.subSequence(0, room)
        }
        return if (removed) kept else null
    }

    private fun isAllowed(c: Char): Boolean =
        c in '\u4e00'..'\u9fa5' || c in 'a'..'z' || c in 'A'..'Z' || c == '\u00b7'
}
