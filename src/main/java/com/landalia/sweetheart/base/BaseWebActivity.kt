/*
 * Base activity that places an Html5WebView, filling its parent, inside a container supplied by
 * the subclass, and registers itself as the view's delegate. Delegate callbacks default to doing
 * nothing, except that SSL errors cancel the load. The back key walks back through the web history
 * and finishes the activity once there is none left. Lifecycle methods pause and resume the view
 * together with its timers, and onDestroy blanks, detaches and destroys it.
 */
package com.landalia.sweetheart.base

import android.net.http.SslError
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.landalia.sweetheart.uc.html.Html5WebView
import com.landalia.sweetheart.uc.html.WebViewDelegate

abstract class BaseWebActivity:BaseActivity(),WebViewDelegate {

    protected lateinit var html5WebView: Html5WebView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getWebContainer is called within this onCreate, so the subclass's container must already
        // be available by the time super.onCreate runs.
        html5WebView = Html5WebView(this)
        attachWebContainer()
        html5WebView.setWebViewDelegate(this)
    }

    private fun attachWebContainer() {
        val params = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        getWebContainer().addView(html5WebView, params)
    }

    protected abstract fun getWebContainer(): ViewGroup


    override fun onReceiveSSLError(view: WebView, handler: SslErrorHandler, error: SslError) {
        // Cancelling stops loading the page whose certificate failed instead of proceeding with
        // it.
        handler.cancel()
    }

    override fun onReceiveError(view: WebView, errorCode: Int, description: String, failingUrl: String) {

    }

    override fun onShowCustomView(view: View, callback: WebChromeClient.CustomViewCallback) {

    }
    override fun onReceiveTitle(view: WebView, title: String) {
    }

    override fun onPageLoading(view: WebView, progress: Int) {
    }

    override fun onHideCustomView() {
    }

    override fun onPageStarted(view: WebView, url: String) {
    }

    override fun onPageFinished(view: WebView, url: String) {
    }

    override fun onScroll(dx: Int, dy: Int) {
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Only the press of the back key is intercepted; all other keys and actions get the
        // default handling.
        return if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            handleWebBack()
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    /**
     * Returns true when it moved back one page; otherwise it finishes the activity and returns
     * false, so the key event is reported as not consumed.
     */
    protected fun handleWebBack(): Boolean {
        if (html5WebView.canGoBack()) {
            html5WebView.goBack()
            return true
        } else {
            finish()
        }
        return false
    }

    override fun onPause() {
        super.onPause()
        html5WebView.onPause()
        // pauseTimers affects all WebViews in the process, not just this one; onResume turns the
        // timers back on.
        html5WebView.pauseTimers()
    }

    public override fun onResume() {
        super.onResume()
        html5WebView.onResume()
        html5WebView.resumeTimers()
    }

    override fun onDestroy() {
        // Loading an empty page first stops any content still running in the current page before
        // teardown.
        html5WebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
        html5WebView.clearHistory()
        // The view is removed from its container before destroy, because WebView.destroy expects a
        // view already detached from the hierarchy.
        getWebContainer().removeView(html5WebView)
        html5WebView.destroy()
        super.onDestroy()
    }

}
