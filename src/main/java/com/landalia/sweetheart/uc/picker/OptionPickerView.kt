// The app's options picker, a thin wrapper over the bigkoo PickerView stand-in.
package com.landalia.sweetheart.uc.picker

import com.bigkoo.pickerview.view.OptionsPickerView

/** Shows the options given to [setPicker]; the builder's listener gets the chosen index. */
class OptionPickerView<T> internal constructor(private val view: OptionsPickerView<T>) {

    fun setPicker(items: List<T>) = view.setPicker(items)

    fun show() = view.show()
}
