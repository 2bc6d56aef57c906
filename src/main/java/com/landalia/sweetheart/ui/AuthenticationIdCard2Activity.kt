/*
 * Loads the user's real-name verification record and shows the name and ID number with most
 * characters masked. A loading indicator is shown before the request and cleared by the
 * subscriber's callback. A failed request shows the message and closes the screen. A successful
 * one builds each masked string character by character into a StringBuilder.
 */
package com.landalia.sweetheart.ui

import android.os.Bundle
import com.landalia.sweetheart.R
import com.landalia.sweetheart.app.SweetApp
import com.landalia.sweetheart.base.BaseNetActivity
import com.landalia.sweetheart.entity.AuthEntity
import com.landalia.sweetheart.helper.StatusBarHelper
import com.landalia.sweetheart.net.SimpleSubscriber
import kotlinx.android.synthetic.main.activity_authentication_idcard2.*
import org.jetbrains.anko.toast

/**
 * 实名认证-身份证信息【2】
 *
 */
class AuthenticationIdCard2Activity : BaseNetActivity() {

    override fun getLayoutResId(): Int = R.layout.activity_authentication_idcard2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        StatusBarHelper.statusBarLightMode(this)
        // Tapping anywhere on the toolbar closes the screen.
        toolbar_authenticationidcard2.setOnClickListener { finish() }

        showLoading()

        val subscriber = SimpleSubscriber<AuthEntity>()
        subscriber.callback { dismissLoading() }
        // The screen has nothing to show without the record, so a failure closes it after the
        // message.
        subscriber.failure { _, _, msg ->
            toast(msg)
            finish()
        }
        subscriber.success { _, data ->
            // Only the first character of the name stays visible
            val name = StringBuilder()
            // If the data or the name is null, the builder stays empty and the field is cleared.
            // Example: "Lee" becomes "L**".
            data?.realName?.let {
                it.forEachIndexed { index, c ->
                    if (index == 0) {
                        name.append("$c")
                    } else {
                        name.append("*")
                    }
                }
            }
            tv_name.text = name
            // Only the first and last characters of the ID number stay visible
            val code = StringBuilder()
            data?.idCard?.let {
                it.forEachIndexed { index, c ->
                    if (index == 0 || index == it.count() - 1) {
                        code.append("$c")
                    } else {
                        code.append("*")
                    }
                }
            }
            tv_code.text = code
        }
        request(
            SweetApp.getInstance().apis.authInfo(),
            subscriber
        )
    }
}
