/*
 * Blocking loading indicator that no touch or cancel request can close. The indicator animates
 * from onActivityCreated until onDismiss hides it, before the base class finishes the dismissal.
 */
package com.landalia.sweetheart.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import com.landalia.sweetheart.R
import com.landalia.sweetheart.base.BaseDialog
import com.wang.avi.AVLoadingIndicatorView

class LoadingDialog : BaseDialog() {

    var isBack: Boolean = false
    private lateinit var avi: AVLoadingIndicatorView

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        avi = findViewById(R.id.avi)
        avi.show()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        // isBack is read only here, so setIsBack must be called before the dialog is created. When
        // it is true, no listener is installed and the back key reaches the dialog's own handling,
        // which still won't cancel a non-cancelable dialog.
        if (!isBack){
            dialog.setOnKeyListener { _, keyCode, _ -> keyCode == KeyEvent.KEYCODE_BACK } //设置返回键响应
        }
        return dialog
    }

    override fun onDismiss(dialog: DialogInterface?) {
        avi.hide()
        super.onDismiss(dialog)
    }

    fun setIsBack(back: Boolean) {
        isBack = back
    }

    override fun getLayoutResId(): Int {
        return R.layout.dialog_loading
    }

}
