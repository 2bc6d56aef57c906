/*
 * Installs its own WebViewClient and WebChromeClient in the constructor and routes their callbacks
 * to one optional WebViewDelegate. A null view is replaced by this view and null texts by empty
 * strings, so the delegate receives no null arguments. Without a delegate, events are dropped,
 * with two exceptions: SSL errors are cancelled, and full-screen requests are refused by reporting
 * the custom view hidden at once. destroy clears the delegate before tearing the view down.
 */
package com.landalia.sweetheart.uc.html

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * 支持 HTML5 的 WebView
 *
 * JavaScript and DOM storage are on. Page, error, title, progress, full-screen and scroll
 * events go to the WebViewDelegate; http(s) links load in place, other schemes (tel:, alipays:,
 * weixin: ...) are handed to whatever app handles them.
 */
class Html5WebView(context: Context) : WebView(context) {

    /**
     * Set by setWebViewDelegate and cleared in destroy. Each client callback reads it when it
     * fires, so a delegate set after loading has started still gets later events.
     */
    private var delegate: WebViewDelegate? = null

    init {
        initSettings()
        webViewClient = Html5WebViewClient()
        webChromeClient = Html5WebChromeClient()
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initSettings() {
        settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            // Lets page scripts open windows without a user gesture.
            javaScriptCanOpenWindowsAutomatically = true
            // Together with loadWithOverviewMode, this honours the page's viewport meta tag and
            // zooms out so that a wide page fits the screen width.
            useWideViewPort = true
            loadWithOverviewMode = true
            setSupportZoom(false)
            builtInZoomControls = false
            displayZoomControls = false
            defaultTextEncodingName = "utf-8"
            cacheMode = WebSettings.LOAD_DEFAULT
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Compatibility mode lets some insecure resources, such as images, load on a
                // secure page. Before API 21 mixed content is allowed by default, so no setting is
                // made there.
                mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            }
        }
    }

    fun setWebViewDelegate(delegate: WebViewDelegate?) {
        this.delegate = delegate
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        // Passes the change since the last call; a scroll from y=100 to y=140 gives dy=40.
        delegate?.onScroll(l - oldl, t - oldt)
    }

    override fun destroy() {
        // Cleared first, so callbacks the engine fires while shutting down reach no delegate.
        delegate = null
        super.destroy()
    }

    private inner class Html5WebViewClient : WebViewClient() {

        @Suppress("OverridingDeprecatedMember")
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            if (url == null) return false
            // Uri.parse gives a null scheme for text with no scheme, and such a URL is loaded in
            // place like http.
            val scheme = Uri.parse(url).scheme?.toLowerCase()
            if (scheme == null || scheme == "http" || scheme == "https" || scheme == "about" ||
                scheme == "file" || scheme == "data" || scheme == "javascript") {
                return false
            }
            try {
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
                    // Starting an activity from a context that is not an Activity needs NEW_TASK,
                    // otherwise startActivity throws.
                    if (context !is android.app.Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                })
            } catch (e: ActivityNotFoundException) {
                // No app for this scheme; the page stays where it is.
            }
            // Returns true even when no app handled the link, so the WebView never tries to load
            // an unknown scheme itself.
            return true
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            delegate?.onPageStarted(view ?: this@Html5WebView, url ?: "")
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            delegate?.onPageFinished(view ?: this@Html5WebView, url ?: "")
        }

        // From API 23 the default onReceivedError(WebView, WebResourceRequest, WebResourceError)
        // calls this one for main-frame errors, so this covers every version.
        @Suppress("OverridingDeprecatedMember", "DEPRECATION")
        override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
            super.onReceivedError(view, errorCode, description, failingUrl)
            delegate?.onReceiveError(view ?: this@Html5WebView, errorCode, description ?: "", failingUrl ?: "")
        }

        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
            // Without a handler there is nothing to proceed or cancel, so the call is ignored.
            if (handler == null) return
            val d = delegate
            if (d == null || error == null) {
                // super is not called here. With no delegate, or no error to describe, the load is
                // cancelled.
                handler.cancel()
            } else {
                d.onReceiveSSLError(view ?: this@Html5WebView, handler, error)
            }
        }
    }

    private inner class Html5WebChromeClient : WebChromeClient() {

        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            delegate?.onPageLoading(view ?: this@Html5WebView, newProgress)
        }

        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
            delegate?.onReceiveTitle(view ?: this@Html5WebView, title ?: "")
        }

        override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
            val d = delegate
            if (view == null || callback == null || d == null) {
                // Reporting the view as hidden ends the engine's full-screen request, so the page
                // does not wait on a view that was never shown.
                callback?.onCustomViewHidden()
                return
            }
            d.onShowCustomView(view, callback)
        }

        override fun onHideCustomView() {
            delegate?.onHideCustomView()
        }
    }
}
