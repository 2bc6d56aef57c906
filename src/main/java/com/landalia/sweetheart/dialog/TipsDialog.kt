/*
 * Shows a title and content with an optional row of up to two buttons, configured entirely through
 * the arguments written by the two newInstance overloads. The first overload sets isshow to false,
 * which hides the button row and the divider. The second sets it to true and shows a button only
 * for each non-empty label. Taps are reported to the callback given to setCallback, with 0 for the
 * negative button and 1 for the positive one, and the dialog does not dismiss itself.
 */
package com.landalia.sweetheart.dialog

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.landalia.sweetheart.R
import com.landalia.sweetheart.base.BaseDialog
import com.landalia.sweetheart.helper.Callback1

class TipsDialog : BaseDialog() {
    private lateinit var tvTitle: TextView
    private lateinit var tvContent: TextView
    private lateinit var llBottom: LinearLayout
    private lateinit var tvNegative: TextView
    private lateinit var tvPositive: TextView
    private lateinit var viewDiv: View
    /**
     * Stays null until setCallback is called, and the safe calls below ignore taps until then.
     */
    private var callback1: Callback1<in Int>? = null

    override fun getLayoutResId(): Int {
        return R.layout.dialog_tips
    }

    fun setCallback(callback1: Callback1<in Int>) {
        this.callback1 = callback1
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        tvTitle = findViewById(R.id.tv_title)
        tvContent = findViewById(R.id.tv_content)
        llBottom = findViewById(R.id.ll_bottom_button)
        tvNegative = findViewById(R.id.tv_negative)
        tvPositive = findViewById(R.id.tv_positive)
        viewDiv = findViewById(R.id.view_div)
        tvTitle.text = arguments?.getCharSequence("title")
        tvContent.text = arguments?.getCharSequence("content")
        // Lets link spans in the content text respond to taps.
        tvContent.movementMethod = LinkMovementMethod.getInstance()
        // Throws if arguments are missing, so the dialog must come from a newInstance overload.
        val isShow = arguments!!.getBoolean("isshow")
        if (isShow) {
            llBottom.visibility = View.VISIBLE
            tvNegative.text = arguments?.getCharSequence("negativeContent")
            tvPositive.text = arguments?.getCharSequence("positiveContent")
            // A null label from newInstance leaves the TextView text empty, so it is treated the
            // same as an empty label. For example, newInstance(title, content, null, "OK") shows
            // only the positive button, and tapping it calls run(1).
            if (tvNegative.text.isNullOrEmpty()) {
                tvNegative.visibility = View.GONE
            } else {
                tvNegative.setOnClickListener {
                    callback1?.run(0)
                }
            }
            if (tvPositive.text.isNullOrEmpty()) {
                tvPositive.visibility = View.GONE
            } else {
                tvPositive.setOnClickListener {
                    callback1?.run(1)
                }
            }
        } else {
            llBottom.visibility = View.GONE
            viewDiv.visibility = View.GONE
        }
    }

    companion object {
        fun newInstance(title: CharSequence, content: CharSequence): TipsDialog {
            val dialog = TipsDialog()
            val bundle = Bundle()
            bundle.putCharSequence("title", title)
            bundle.putCharSequence("content", content)
            bundle.putBoolean("isshow", false)
            dialog.arguments = bundle
            return dialog
        }

        fun newInstance(
            title: CharSequence,
            content: CharSequence,
            negativeContent: CharSequence?,
            positiveContent: CharSequence?
        ): TipsDialog {
            val dialog = TipsDialog()
            val bundle = Bundle()
            bundle.putCharSequence("title", title)
            bundle.putCharSequence("content", content)
            bundle.putCharSequence("negativeContent", negativeContent)
            bundle.putCharSequence("positiveContent", positiveContent)
            bundle.putBoolean("isshow", true)
            dialog.arguments = bundle
            return dialog
        }
    }
}
