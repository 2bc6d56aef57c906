/*
 * Lets the user send an application with a name, weixin and phone number. Each field is checked
 * for emptiness before anything is sent. A loading indicator shows while the apply call runs. On
 * success a toast appears, and two seconds later the screen closes with RESULT_OK. On failure the
 * message passed to the failure handler is shown.
 */
package com.landalia.sweetheart.ui

import android.app.Activity
import android.os.Bundle
import android.widget.Toast
import com.landalia.sweetheart.R
import com.landalia.sweetheart.app.SweetApp
import com.landalia.sweetheart.base.BaseNetActivity
import com.landalia.sweetheart.helper.RealNameInputFilter
import com.landalia.sweetheart.net.SimpleSubscriber
import kotlinx.android.synthetic.main.activity_apply.*

class ApplyActivity : BaseNetActivity() {

    override fun getLayoutResId(): Int {
        return R.layout.activity_apply
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbar.setNavigationOnClickListener {
            finish()
        }

        edt_name.filters = arrayOf(RealNameInputFilter(10))
        tv_submit.setOnClickListener {
            val name = edt_name.text
            // The fields are checked in on-screen order, and the first empty one shows its own
            // toast and stops the submit, so no request is made.
            if (name.isEmpty()) {
                Toast.makeText(this, "请填写您的真实姓名", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            val weixin = edt_weixin.text
            if (weixin.isEmpty()) {
                Toast.makeText(this, "请填写您的微信号", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            val phone = edt_phone.text
            if (phone.isEmpty()) {
                Toast.makeText(this, "请填写您的联系方式", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            showLoading()
            // The arguments go in phone, name, weixin order, which differs from the order the
            // fields are checked in.
            val observable = SweetApp.instance.apis.apply(edt_phone.text.toString(), edt_name.text.toString(), edt_weixin.text.toString())
            val subscriber = SimpleSubscriber<Any>().apply {
                // This callback dismisses the loading indicator started by showLoading above.
                callback {
                    dismissLoading()
                }
                failure { _, _, msg ->
                    Toast.makeText(this@ApplyActivity, msg, Toast.LENGTH_SHORT).show()
                }
                success { _, _ ->
                    Toast.makeText(this@ApplyActivity, "提交审核成功，等待审核", Toast.LENGTH_SHORT).show()
                    // The result and finish are posted 2000 ms later, so the success toast is
                    // shown while the screen is still open.
                    edt_name.postDelayed({
                        setResult(Activity.RESULT_OK)
                        finish()
                    }, 2000L)
                }
            }
            // The base class receives the observable and the subscriber that handles its outcome.
            request(observable, subscriber)
        }
    }
}
