/*
 * Shows the text of one agreement. newInstance stores the type argument, and onActivityCreated
 * maps it to a page name and requests that HTML through the app's api. It then puts the rendered
 * page into tv_rule, or the failure message if the request fails.
 */
package com.landalia.sweetheart.ui.view

import android.os.Bundle
import android.text.Html
import com.landalia.sweetheart.R
import com.landalia.sweetheart.app.SweetApp
import com.landalia.sweetheart.base.BaseNetFragment
import com.landalia.sweetheart.net.SimpleSubscriber
import kotlinx.android.synthetic.main.fragment_rule.*
import org.jetbrains.anko.bundleOf

/**
 * The text of one agreement: type "1" the privacy agreement, "2" the user agreement.
 */
class RuleFragment : BaseNetFragment() {
    companion object {
        fun newInstance(type: String) = RuleFragment().apply { arguments = bundleOf("type" to type) }
    }

    override fun getLayoutResId() = R.layout.fragment_rule

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Any type other than "1", including a missing argument, falls back to the user agreement
        // page.
        val h5Type = if (arguments?.getString("type") == "1") "隐私协议" else "用户协议"
        request(SweetApp.instance.apis.html(h5Type), SimpleSubscriber<String>().apply {
            success { _, html -> tv_rule.text = Html.fromHtml(html ?: "") }
            failure { _, _, msg -> tv_rule.text = msg }
        })
    }
}
