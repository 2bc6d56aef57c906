/*
 * Validates 18-character resident ID numbers. validateIdCard checks the length and digits, hands
 * the date part to isValidBirthday, and then compares the last character with the computed check
 * code.
 */
package com.landalia.sweetheart.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.jvm.JvmStatic

object Utils {

    private val ID_WEIGHTS = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
    private val ID_CHECK_CODES = charArrayOf('1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2')

    /**
     * 校验 18 位居民身份证号：前 17 位数字，出生日期有效，校验码（ISO 7064 MOD 11-2）正确；
     * 末位 x 大小写均可
     */
    @JvmStatic
    fun validateIdCard(idCard: String): Boolean {
        val id = idCard.trim().toUpperCase(Locale.ROOT)
        if (id.length != 18) return false
        for (i in 0 until 17) {
            if (id[i] !in '0'..'9') return false
        }
        if (!isValidBirthday(id.substring(6, 14))) return false
        var sum = 0
        for (i in 0 until 17) {
            sum += (id[i] - '0') * ID_WEIGHTS[i]
        }
        // The weighted sum of the first 17 digits, taken mod 11, indexes the check-code table; a
        // remainder of 2 requires X.
        return id[17] == ID_CHECK_CODES[sum % 11]
    }

    private fun isValidBirthday(text: String): Boolean {
        val format = SimpleDateFormat("yyyyMMdd", Locale.CHINA)
        // Non-lenient parsing rejects dates like 19950230 instead of rolling them into March.
        format.isLenient = false
        val date = try {
            format.parse(text)
        } catch (e: Exception) {
            null
        } ?: return false
        val year = text.substring(0, 4).toInt()
        return year >= 1900 && !date.after(Date())
    }
}
