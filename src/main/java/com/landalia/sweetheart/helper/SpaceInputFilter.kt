package com.landalia.sweetheart.helper

import android.text.InputFilter
import android.text.SpannableStringBuilder
import android.text.Spanned

/**
 * 禁止输入空白字符（空格、全角空格、换行、制表符等）
 */
class SpaceInputFilter : InputFilter {

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        var hasSpace = false
        for (i in start until end) {
            if (isSpace(source[i])) {
                hasSpace = true
                break
            }
        }
        if (!hasSpace) return null
        // Deleting from a copy keeps the source's spans, e.g. an IME's composing span.
        val kept = SpannableStringBuilder(source, start, end)
        for (i in kept.length - 1 downTo 0) {
            if (isSpace(kept[i])) kept.delete(i, i + 1)
        }
        return kept
    }

    private fun isSpace(c: Char): Boolean = Character.isWhitespace(c) || Character.isSpaceChar(c)
}
