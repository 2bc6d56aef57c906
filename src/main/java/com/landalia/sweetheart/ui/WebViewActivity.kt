/*
 * Shows either a URL or an HTML string from the intent in the base class's web view, titled by the
 * "title" extra. When the URL contains the fixed checkout address, the toolbar is hidden and back
 * closes the activity. Reaching a fixed host also ends the activity.
 */
package com.landalia.sweetheart.ui

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import com.landalia.sweetheart.R
import com.landalia.sweetheart.base.BaseWebActivity
import com.landalia.sweetheart.uc.CustomToolbar

class WebViewActivity : BaseWebActivity() {
    // 是否是请求支付接口收银台来的地址
    private var isPayUrl = false
    // 支付接口收银台地址
    private val payUrl = "https://pay.chanpay.com"
    override fun getWebContainer(): ViewGroup {
        return findViewById<FrameLayout>(R.id.layout_web_container)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<CustomToolbar>(R.id.toolbar)
            .setNavigationOnClickListener { onBackPressed() }
        findViewById<CustomToolbar>(R.id.toolbar)
            .setText(intent.getStringExtra("title"))

        // 获取传过来的url 然后跳转
        val url = intent.getStringExtra("url")
        if (!TextUtils.isEmpty(url)) {
            html5WebView.loadUrl(url)
            // A substring match, so any URL containing the checkout address switches on checkout
            // mode.
            isPayUrl = url.contains(payUrl)
            if (isPayUrl) {
                findViewById<CustomToolbar>(R.id.toolbar).visibility =
                    View.GONE
            }
        }
        // 获取传过来的html 然后渲染  图片宽度全屏
        val html = intent.getStringExtra("html")
        // If both extras are set, both load calls run and this HTML load comes last.
        if (!TextUtils.isEmpty(html)) {
            // Each <img tag gets an inline style so images fit the width and keep their aspect
            // ratio.
            val body = html.replace("<img", "<img style= max-width:100%;height:auto")
            // With a base URL the html is not read as a URL, so a '#' (e.g. a colour) does not end it.
            html5WebView.loadDataWithBaseURL(null, body, "text/html", "UTF-8", null)
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_web
    }

    override fun onPageStarted(view: WebView, url: String) {
        super.onPageStarted(view, url)
        // In checkout mode, a page start on this host over http or https is taken as the end of
        // the flow.
        if ((url.startsWith("http://www.baidu.com") || url.startsWith("https://www.baidu.com")) && isPayUrl) {
            finish()
        }
    }

    override fun onBackPressed() {
        if (isPayUrl) {
            finish()
        } else {
            handleWebBack()
        }
    }
}
