// The app's date picker, a thin wrapper over the bigkoo PickerView stand-in.
package com.landalia.sweetheart.uc.picker

import com.bigkoo.pickerview.view.TimePickerView

/** Shows the date picker; the builder's listener gets the chosen Date. */
class TimesPickerView internal constructor(private val view: TimePickerView) {

    fun show() = view.show()
}
