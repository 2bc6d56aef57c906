/*
 * A non-cancelable dialog with three tappable views that report the user's choice to an optional
 * Callback1 as an integer code. The close view sends 0 and then dismisses, the identity view sends
 * 1, and the vip view sends 2. Outside touches and the back key are both blocked in
 * onCreateDialog, so within this class only the close view dismisses it.
 */
package com.landalia.sweetheart.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import com.landalia.sweetheart.R
import com.landalia.sweetheart.base.BaseDialog
import com.landalia.sweetheart.helper.Callback1

class VipDialog : BaseDialog(), View.OnClickListener {

    /**
     * The `in Int` variance lets a Callback1 typed on a supertype of Int, such as Number or Any,
     * be registered.
     */
    private var callback1: Callback1<in Int>? = null

    override fun getLayoutResId(): Int {
        return R.layout.dialog_vip
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        // Swallow the back key so the dialog can only be closed explicitly
        dialog.setOnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return@setOnKeyListener true
            } else {
                return@setOnKeyListener false
            }
        }
        return dialog
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        findViewById<View>(R.id.iv_close).setOnClickListener(this)
        findViewById<View>(R.id.tv_identity).setOnClickListener(this)
        findViewById<View>(R.id.tv_vip).setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.iv_close -> {
                callback1?.run(0)
                dismissDialog()
            }
            R.id.tv_identity -> {
                // Codes 1 and 2 leave the dialog open, so dismissing it is up to the callback
                // owner.
                callback1?.run(1)
            }
            R.id.tv_vip -> {
                callback1?.run(2)
            }
        }
    }

    fun setCallback(callback1: Callback1<in Int>) {
        this.callback1 = callback1
    }

}
