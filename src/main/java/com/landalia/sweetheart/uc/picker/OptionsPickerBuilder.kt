// The app's options-picker builder, built on the bigkoo PickerView stand-in.
package com.landalia.sweetheart.uc.picker

import android.content.Context
import android.view.ViewGroup
import com.bigkoo.pickerview.listener.OnOptionsSelectListener

/** Collects a single-level options picker's settings; every setter returns this builder. */
class OptionsPickerBuilder(context: Context, listener: OnOptionsSelectListener) {
    /**
     * Every setter below forwards to this library builder and returns this wrapper, so the calls
     * can be chained before build.
     */
    private val builder = com.bigkoo.pickerview.builder.OptionsPickerBuilder(context, listener)

    fun setContentTextSize(size: Int): OptionsPickerBuilder = apply { builder.setContentTextSize(size) }

    fun setTitleBgColor(color: Int): OptionsPickerBuilder = apply { builder.setTitleBgColor(color) }

    fun setSubmitColor(color: Int): OptionsPickerBuilder = apply { builder.setSubmitColor(color) }

    fun setCancelColor(color: Int): OptionsPickerBuilder = apply { builder.setCancelColor(color) }

    fun setSubmitText(text: String): OptionsPickerBuilder = apply { builder.setSubmitText(text) }

    fun setCancelText(text: String): OptionsPickerBuilder = apply { builder.setCancelText(text) }

    /**
     * A null decor view is passed on unchanged; ArchiveActivity passes the activity's content view
     * here.
     */
    fun setDecorView(decorView: ViewGroup?): OptionsPickerBuilder = apply { builder.setDecorView(decorView) }

    /**
     * The item type T is chosen on each build call rather than for the whole builder. The result
     * wraps the library view, and the listener given to the constructor receives the selected
     * index.
     */
    fun <T> build(): OptionPickerView<T> = OptionPickerView(builder.build<T>())
}
