package com.landalia.sweetheart.utils

import android.text.InputFilter
import android.text.Spanned

/**
 * 只能输入不大于 max 的非负整数
 *
 * Non-digits are dropped. Input that would make the number larger than max, or give it a
 * leading zero (such as "05"), is refused. Deleting is always allowed.
 */
class IntegerInputFilter(private val max: Int) : InputFilter {

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        if (start == end) return null
        val digits = StringBuilder()
        for (i in start until end) {
            if (source[i] in '0'..'9') digits.append(source[i])
        }
        if (digits.isEmpty()) return ""
        val result = StringBuilder(dest).replace(dstart, dend, digits.toString()).toString()
        if (result.length > 1 && result[0] == '0') return ""
        val value = result.toLongOrNull() ?: return ""
        if (value > max) return ""
        return if (digits.length == end - start) null else digits
    }
}
