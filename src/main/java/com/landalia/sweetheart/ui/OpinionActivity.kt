/*
 * Collects a phone number and feedback text and submits them through the saveFeedback API, with a
 * loading indicator while the request runs. The submit button is enabled only while the feedback
 * box has text. On success the screen shows a toast and closes; on failure it shows the returned
 * message as a toast.
 */
package com.landalia.sweetheart.ui

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import com.landalia.sweetheart.R
import com.landalia.sweetheart.app.SweetApp
import com.landalia.sweetheart.base.BaseNetActivity
import com.landalia.sweetheart.helper.ClickHelper
import com.landalia.sweetheart.helper.StatusBarHelper
import com.landalia.sweetheart.net.SimpleSubscriber
import kotlinx.android.synthetic.main.activity_opinion.*
import org.jetbrains.anko.toast

class OpinionActivity: BaseNetActivity() {
    override fun getLayoutResId(): Int {
        return R.layout.activity_opinion
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarHelper.statusBarLightMode(this)
        toolbar_opinion.setNavigationOnClickListener {
            finish()
        }

        tv_submit.setOnClickListener {
            // The request is sent only when ClickHelper.isFastClick() returns true; otherwise the
            // tap does nothing.
            if(ClickHelper.isFastClick()){
                showLoading()
                request(SweetApp.getInstance().getApis().saveFeedback(edt_phone.text.toString(), edt_content.text.toString()), SimpleSubscriber<Any>().apply {
                    callback { dismissLoading() }
                    failure { _, _, msg -> toast(msg) }
                    success { _, _ ->
                        toast("提交成功")
                        finish()
                    }
                })
            }
        }

        // The button is disabled up front because the watcher runs only on later edits, not for
        // the initial empty box.
        tv_submit.isEnabled = false
        edt_content.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable) {
                tv_submit.isEnabled = s.isNotEmpty()
                // The counter is computed from a fixed 200: for example, 35 typed characters show
                // 165 remaining.
                tv_count.text = "还可以输入${200 - s.length}字"
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }
}
