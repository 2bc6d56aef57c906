// The app's date-picker builder, built on the bigkoo PickerView stand-in.
package com.landalia.sweetheart.uc.picker

import android.content.Context
import android.view.ViewGroup
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import java.util.Calendar

/** Collects a date picker's settings; every setter returns this builder. */
class TimesPickerBuilder(context: Context, listener: OnTimeSelectListener) {
    private val builder = TimePickerBuilder(context, listener)

    /** The selectable range, earliest first. */
    fun setRangDate(startDate: Calendar, endDate: Calendar): TimesPickerBuilder =
        apply { builder.setRangDate(startDate, endDate) }

    /** The date the picker opens on. */
    fun setDate(date: Calendar): TimesPickerBuilder = apply { builder.setDate(date) }

    fun setContentTextSize(size: Int): TimesPickerBuilder = apply { builder.setContentTextSize(size) }

    fun setSubmitColor(color: Int): TimesPickerBuilder = apply { builder.setSubmitColor(color) }

    fun setCancelColor(color: Int): TimesPickerBuilder = apply { builder.setCancelColor(color) }

    fun setSubmitText(text: String): TimesPickerBuilder = apply { builder.setSubmitText(text) }

    fun setCancelText(text: String): TimesPickerBuilder = apply { builder.setCancelText(text) }

    fun setDecorView(decorView: ViewGroup?): TimesPickerBuilder = apply { builder.setDecorView(decorView) }

    fun build(): TimesPickerView = TimesPickerView(builder.build())
}
