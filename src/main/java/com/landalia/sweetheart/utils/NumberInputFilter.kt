package com.landalia.sweetheart.utils

import android.text.InputFilter
import android.text.Spanned
import java.math.BigDecimal

/**
 * 金额输入：数字，最多两位小数，且不大于 max
 *
 * Only digits and one decimal point are taken; input that would break the form (a leading
 * point, a leading zero before another digit, a third decimal) or exceed max is refused. A
 * point typed into an empty field becomes "0.". Deleting is always allowed.
 */
class NumberInputFilter(private val max: Double) : InputFilter {

    private val pattern = Regex("^(0|[1-9]\\d*)(\\.\\d{0,2})?$")

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        if (start == end) return null
        val typed = StringBuilder()
        for (i in start until end) {
            val c = source[i]
            if (c in '0'..'9' || c == '.') typed.append(c)
        }
        if (typed.isEmpty()) return ""
        var insert = typed.toString()
        if (insert.startsWith(".") && dstart == 0) insert = "0$insert"
        val result = StringBuilder(dest).replace(dstart, dend, insert).toString()
        if (!pattern.matches(result)) return ""
        if (BigDecimal(result.trimEnd('.')) > BigDecimal.valueOf(max)) return ""
        return if (insert == source.subSequence(start, end).toString()) null else insert
    }
}
