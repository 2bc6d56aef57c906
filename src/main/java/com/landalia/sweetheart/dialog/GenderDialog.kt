/*
 * Full-screen choice dialog that turns the two gender buttons into a number for the callback:
 * tv_boy passes 1 and tv_girl passes 0, and then the dialog closes. Both callbacks are optional,
 * and if they are unset the taps still close the dialog.
 */
package com.landalia.sweetheart.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import com.landalia.sweetheart.base.BaseDialog
import com.landalia.sweetheart.helper.Callback1
import com.landalia.sweetheart.R

class GenderDialog : BaseDialog() {
    private var callback1: Callback1<in Int>? = null
    private var backCallback: (() -> Unit)? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Backing out runs backCallback instead of callback1, so callers can tell a skipped choice
        // from a made one.
        findViewById<View>(R.id.iv_back).setOnClickListener {
            backCallback?.invoke()
            dismissDialog()
        }
        findViewById<View>(R.id.tv_boy).setOnClickListener {
            callback1?.run(1)
            dismissDialog()
        }
        findViewById<View>(R.id.tv_girl).setOnClickListener {
            callback1?.run(0)
            dismissDialog()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Builds its own Dialog with the full-screen style instead of taking the base class's, so
        // the content view is set here from getLayoutResId.
        val dialog = Dialog(context!!, R.style.DialogStyleFullScreen)
        dialog.setContentView(getLayoutResId())
        val window = dialog.window!!
        val layoutParams = window.attributes
        // Stretches the window to fill the screen in both directions.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        window.attributes = layoutParams
        // Cancel and outside touches are off, and the key listener consumes back. So iv_back is
        // the only exit without a choice, and it fires backCallback.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setOnKeyListener { _, keyCode, _ -> keyCode == KeyEvent.KEYCODE_BACK }
        return dialog
    }

    fun setCallback(callback1: Callback1<in Int>) {
        this.callback1 = callback1
    }

    fun setBackCallback(callback: () -> Unit) {
        this.backCallback = callback
    }

    override fun getLayoutResId(): Int {
        return R.layout.dialog_gender
    }
}
