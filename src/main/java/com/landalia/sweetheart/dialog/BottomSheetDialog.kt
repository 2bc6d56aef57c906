/*
 * Shows a list of strings as tappable rows in a dialog pinned to the bottom of the window, and
 * reports which row was tapped by its index. newInstance stores the strings under "sheets" in the
 * arguments, and onActivityCreated reads them back and builds the rows into layout_sheets. So
 * anything that changes "sheets" must do so before that point, as a subclass's onCreate can. A tap
 * passes its index to the callback set by setCallback and then calls dismissDialog, which
 * subclasses may override.
 */
package com.landalia.sweetheart.dialog

import android.app.Dialog
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.landalia.sweetheart.R
import com.landalia.sweetheart.base.BaseDialog
import com.landalia.sweetheart.extension.dp2px
import com.landalia.sweetheart.helper.Callback1
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.textColor

open class BottomSheetDialog : BaseDialog() {
    private var callback1: Callback1<in Int>? = null


    companion object {
        fun newInstance(sheets: Array<String>): BottomSheetDialog {
            val dialog = BottomSheetDialog()
            val bundle = Bundle()
            bundle.putStringArray("sheets", sheets)
            dialog.arguments = bundle
            return dialog
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        val window = dialog.window!!
        val layoutParams = window.attributes
        // Bottom gravity and the BottomSheetStyle window animation make the dialog behave as a
        // sheet; the attributes must be written back to the window to take effect.
        layoutParams.gravity = Gravity.BOTTOM
        layoutParams.windowAnimations = R.style.BottomSheetStyle
        window.attributes = layoutParams
        return dialog
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Cancel closes with dismissAllowingStateLoss, so it does not throw if state was already
        // saved, and it never calls the callback.
        findViewById<View>(R.id.tv_cancel).setOnClickListener {
            dismissAllowingStateLoss()
        }
        val layout = findViewById<LinearLayout>(R.id.layout_sheets)
        val sheets = arguments!!.getStringArray("sheets")
        // Every row is 44 dp high and full width, and one LayoutParams instance is shared by all
        // rows.
        val height = dp2px(context!!, 44f)
        val param = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
        // A null array adds no rows. A divider follows each row except the last, so 3 sheets give
        // row, line, row, line, row.
        sheets?.forEachIndexed { index, sheet ->
            val textView = TextView(context)
            textView.textColor = ContextCompat.getColor(textView.context!!, R.color.colorTitle)
            textView.backgroundColor = ContextCompat.getColor(textView.context!!, R.color.colorWhite)
            textView.textSize = 14f
            textView.text = sheet
            textView.gravity = Gravity.CENTER
            textView.setOnClickListener {
                // The index is the position in the sheets array, not in the layout, whose children
                // also include the dividers.
                callback1?.run(index)
                dismissDialog()
            }
            layout.addView(textView, param)
            if (index != sheets.size - 1) {
                val line = View(context)
                line.setBackgroundColor(ContextCompat.getColor(context!!, R.color.lineColor))
                val paramLine = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2px(context!!, 1f))
                layout.addView(line, paramLine)
            }
        }
    }

    fun setCallback(callback1: Callback1<in Int>) {
        this.callback1 = callback1
    }

    override fun getLayoutResId(): Int {
        return R.layout.dialog_bottom_sheet
    }
}
