/*
 * Shows a title and body text passed in through the arguments bundle, and runs an optional
 * callback when the OK view is tapped. newInstance stores the two texts under the keys "title" and
 * "content", and onActivityCreated reads them back. The dialog should therefore be built through
 * newInstance before it is shown.
 */
package com.landalia.sweetheart.dialog

import android.os.Bundle
import android.widget.TextView
import com.landalia.sweetheart.R
import com.landalia.sweetheart.base.BaseDialog

class TipsDialogNew : BaseDialog() {

    private var callback: (() -> Unit)? = null
    private lateinit var tvTitle :TextView
    private lateinit var tvContent :TextView
    private lateinit var tvOK :TextView

    override fun getLayoutResId(): Int {
        return R.layout.dialog_tips_new
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        tvTitle =findViewById(R.id.tv_title)
        tvContent = findViewById(R.id.tv_content)
        tvOK = findViewById<TextView>(R.id.tv_ok)
        // The dialog is dismissed first and the callback runs second. If setCallback was never
        // called, a tap only dismisses.
        tvOK.setOnClickListener {
            dismissDialog()
            callback?.invoke()
        }
        // If no arguments were set, the safe calls yield null and both text views end up empty.
        tvTitle.text = arguments?.getCharSequence("title")
        tvContent.text = arguments?.getCharSequence("content")

    }

    fun setCallback(callback: () -> Unit) {
        this.callback = callback
    }

    companion object {
        fun newInstance(title: CharSequence, content: CharSequence): TipsDialogNew {
            val dialog = TipsDialogNew()
            val bundle = Bundle()
            bundle.putCharSequence("title", title)
            bundle.putCharSequence("content", content)
            dialog.arguments = bundle
            return dialog
        }
    }
}
