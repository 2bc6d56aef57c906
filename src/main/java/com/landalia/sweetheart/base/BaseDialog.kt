/*
 * Builds a full-width, content-height dialog from a subclass layout and offers two ways to show
 * it. showDialog adds the fragment once and executes the transaction at once. show sets the
 * fragment's internal shown flags by reflection and then commits under a fixed tag. Both commits,
 * and dismissDialog, allow state loss.
 */
package com.landalia.sweetheart.base

import android.app.Dialog
import android.os.Bundle
import android.support.annotation.IdRes
import android.support.annotation.LayoutRes
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.view.View
import android.view.WindowManager
import com.landalia.sweetheart.R

abstract class BaseDialog : DialogFragment() {
    @LayoutRes
    protected abstract fun getLayoutResId(): Int

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(context!!, R.style.DialogStyle)
        val window = dialog.window!!
        dialog.setContentView(getLayoutResId())
        val lp = window.attributes
        // Width fills the window, height wraps the layout, and the soft keyboard starts hidden.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        window.attributes = lp
        return dialog
    }

    /**
     * This is an unchecked cast, and dialog must already exist, so call it only after
     * onCreateDialog has run.
     */
    protected fun <T : View> findViewById(@IdRes viewId: Int) = dialog!!.findViewById<View>(viewId) as T

    fun showDialog(fragmentManager: FragmentManager?, tag: String = "") {
        // The isAdded guard keeps repeat calls from adding a second copy, and a null manager makes
        // this do nothing.
        if (!isAdded) {
            fragmentManager?.beginTransaction()?.add(this, tag)?.commitAllowingStateLoss()
            fragmentManager?.executePendingTransactions()
        }
    }

    fun show(manager: FragmentManager) {
        try {
            // A missing or inaccessible field only prints a stack trace; the transaction below
            // still runs. There is no isAdded check here.
            val dismissed = DialogFragment::class.java.getDeclaredField("mDismissed")
            val shownByMe = DialogFragment::class.java.getDeclaredField("mShownByMe")
            dismissed.isAccessible = true
            dismissed.set(this, false)
            shownByMe.isAccessible = true
            shownByMe.set(this, true)
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
        val ft = manager.beginTransaction()
        ft.add(this, "CustomDialog")
        ft.commitAllowingStateLoss()
    }

    open fun dismissDialog() {
        dismissAllowingStateLoss()
    }
}
