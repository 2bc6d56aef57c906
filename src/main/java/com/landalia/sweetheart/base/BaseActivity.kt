/*
 * Sets up the status bar and content layout in onCreate. While isTouchHide is true, it also hides
 * the soft keyboard when a touch goes down outside the focused EditText: dispatchTouchEvent finds
 * the focused view, isShouldHideKeyboard tests the touch against that view's bounds, and
 * hideKeyboard closes the keyboard through the view's window token.
 */
package com.landalia.sweetheart.base

import android.content.Context
import android.os.Bundle
import android.os.IBinder
import android.support.annotation.LayoutRes
import android.support.v7.app.AppCompatActivity
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import com.landalia.sweetheart.extension.transparentStatusBar
import com.landalia.sweetheart.helper.StatusBarHelper

abstract class BaseActivity : AppCompatActivity() {
    /**
     * Setting this to false turns off keyboard hiding on outside touches for the whole screen.
     */
    var isTouchHide = true
    @LayoutRes
    protected abstract fun getLayoutResId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        transparentStatusBar()
        setContentView(getLayoutResId())
        StatusBarHelper.statusBarLightMode(this)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (isTouchHide) {
            if (ev.action == MotionEvent.ACTION_DOWN) {
                //获取当前拥有焦点的控件
                val v = currentFocus
                //判断是否点击了输入框以外的区域
                if (isShouldHideKeyboard(v, ev)) {
                    // The !! holds because isShouldHideKeyboard returns true only for a non-null
                    // EditText.
                    hideKeyboard(v!!.windowToken)
                }
            }
        }
        // The event is always passed on, so hiding the keyboard never swallows the touch itself.
        return super.dispatchTouchEvent(ev)
    }

    /**
     * 判断是否需要隐藏键盘
     */
    private fun isShouldHideKeyboard(v: View?, event: MotionEvent?): Boolean {
        if (v != null && v is EditText) {
            val location = intArrayOf(0, 0)
            v.getLocationInWindow(location)
            val left = location[0]
            val top = location[1]
            val bottom = top + v.getHeight()
            val right = left + v.getWidth()
            // Bounds are exclusive. For an EditText at (100, 200) sized 300x50, a touch at (150,
            // 220) is inside and returns false, while a touch at (50, 220), or one exactly at x =
            // 100, returns true.
            return !(event!!.x > left && event.x < right && event.y > top && event.y < bottom)
        }
        return false
    }

    /**
     * 隐藏软键盘
     */
    private fun hideKeyboard(token: IBinder?) {
        if (token != null) {
            val im = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

}
