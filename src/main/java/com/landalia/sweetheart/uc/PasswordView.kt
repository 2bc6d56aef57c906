package com.landalia.sweetheart.uc

import android.content.Context
import android.support.v7.widget.AppCompatTextView
import android.text.InputFilter
import android.text.InputType
import android.text.method.ArrowKeyMovementMethod
import android.text.method.MovementMethod
import android.util.AttributeSet

/**
 * 6位数字验证码输入框
 *
 * An editable text view set up the way EditText sets itself up (editable buffer, cursor
 * movement, EditText style), limited to 6 digits. It extends AppCompatTextView rather than
 * AppCompatEditText on purpose: callers assign `passwordView.text = ""`, which Kotlin only accepts
 * when `text` is a CharSequence, and EditText narrows it to Editable.
 */
class PasswordView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs, android.R.attr.editTextStyle) {

    companion object {
        const val CODE_LENGTH = 6
    }

    init {
        isFocusable = true
        isFocusableInTouchMode = true
        isClickable = true
        isLongClickable = true
        inputType = InputType.TYPE_CLASS_NUMBER
        // Digits only, also for pasted or programmatic text, and at most 6 of them.
        filters = arrayOf(InputFilter { source, start, end, _, _, _ ->
            val digits = (start until end).map { source[it] }.filter { it in '0'..'9' }
            if (digits.size == end - start) null else digits.joinToString("")
        }, InputFilter.LengthFilter(CODE_LENGTH))
        // The buffer must be an Editable before anything is typed.
        setText(text, BufferType.EDITABLE)
    }

    override fun getDefaultEditable(): Boolean = true

    override fun getDefaultMovementMethod(): MovementMethod = ArrowKeyMovementMethod.getInstance()

    override fun getFreezesText(): Boolean = true

    override fun setText(text: CharSequence?, type: BufferType?) {
        super.setText(text, BufferType.EDITABLE)
    }
}
