/*
 * Lists the events Html5WebView reports from its web and chrome clients, each with non-null
 * arguments. There are nine methods and none has a default body, so an implementer must handle
 * every event.
 */
package com.landalia.sweetheart.uc.html

import android.net.http.SslError
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebView

/**
 * Html5WebView 的页面事件回调
 */
interface WebViewDelegate {

    /**
     * 证书错误；the delegate decides: handler.proceed() or handler.cancel().
     */
    fun onReceiveSSLError(view: WebView, handler: SslErrorHandler, error: SslError)

    /**
     * 主页面加载失败
     */
    fun onReceiveError(view: WebView, errorCode: Int, description: String, failingUrl: String)

    /**
     * 进入全屏（如视频）
     */
    fun onShowCustomView(view: View, callback: WebChromeClient.CustomViewCallback)

    /**
     * An empty string stands for a page that reported no title.
     */
    fun onReceiveTitle(view: WebView, title: String)

    /**
     * 加载进度 0-100
     */
    fun onPageLoading(view: WebView, progress: Int)

    /**
     * 退出全屏
     */
    fun onHideCustomView()

    /**
     * url is empty when the engine passed none.
     */
    fun onPageStarted(view: WebView, url: String)

    /**
     * As with onPageStarted, url is empty when the engine passed none.
     */
    fun onPageFinished(view: WebView, url: String)

    /**
     * 滚动，dx、dy 为本次滚动的距离
     */
    fun onScroll(dx: Int, dy: Int)
}
