package com.landalia.sweetheart.helper

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver

/**
 * 软键盘显示/隐藏监听
 *
 * The keyboard is detected from the window's visible display frame: whatever the window loses at
 * the bottom beyond its usual inset (the navigation bar) is taken as the keyboard. Call onCreate
 * once the content view is set and onDestroy from the activity's onDestroy.
 */
class KeyBoardHelper(private val activity: Activity) {

    interface OnKeyBoardStatusChangeListener {
        fun onKeyBoardChanged(visible: Boolean, keyBoardHeight: Int)
    }

    private var listener: OnKeyBoardStatusChangeListener? = null

    private var keyBoardVisible = false
    private var keyBoardHeight = 0

    /** Bottom inset seen while the keyboard is hidden, usually the navigation bar. */
    private var hiddenInset = 0

    private val contentView: View?
        get() = activity.findViewById<View>(android.R.id.content) ?: activity.window?.decorView

    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener { checkKeyBoard() }

    fun onCreate() {
        contentView?.viewTreeObserver?.addOnGlobalLayoutListener(layoutListener)
    }

    fun onDestroy() {
        val observer = contentView?.viewTreeObserver
        if (observer != null && observer.isAlive) {
            observer.removeOnGlobalLayoutListener(layoutListener)
        }
        listener = null
    }

    fun setOnKeyBoardStatusChangeListener(listener: OnKeyBoardStatusChangeListener) {
        this.listener = listener
    }

    /**
     * Scrolls [container] up so that [target]'s bottom stays above the keyboard while it shows,
     * and back to the top when it hides.
     */
    fun scrollView(container: View, target: View, show: Boolean) {
        if (!show) {
            container.scrollTo(0, 0)
            return
        }
        val visibleFrame = Rect()
        container.getWindowVisibleDisplayFrame(visibleFrame)
        val location = IntArray(2)
        target.getLocationOnScreen(location)
        val overlap = location[1] + target.height - visibleFrame.bottom
        if (overlap > 0) {
            container.scrollTo(0, container.scrollY + overlap)
        }
    }

    private fun checkKeyBoard() {
        val root = activity.window?.decorView ?: return
        val rootHeight = root.height
        if (rootHeight <= 0) return
        val visibleFrame = Rect()
        root.getWindowVisibleDisplayFrame(visibleFrame)
        val bottomInset = (rootHeight - visibleFrame.bottom).coerceAtLeast(0)
        // A keyboard takes clearly more than a quarter of the window; smaller insets are bars.
        val visible = bottomInset > rootHeight / 4
        if (!visible) hiddenInset = bottomInset
        val height = if (visible) (bottomInset - hiddenInset).coerceAtLeast(0) else 0
        if (visible != keyBoardVisible || height != keyBoardHeight) {
            keyBoardVisible = visible
            keyBoardHeight = height
            listener?.onKeyBoardChanged(visible, height)
        }
    }
}
