/*
 * The final step of RegisterActivity. It checks the password and its confirmation, chooses the
 * request by the activity's type and finishes the activity on success. Types 1 and 2 open
 * ResultActivity first. Type 3 also sends the openId and name from the arguments, and any other
 * type registers with phone and password only. For registrations the activity returns RESULT_OK to
 * its caller.
 */
package com.landalia.sweetheart.ui

import android.app.Activity
import android.os.Bundle
import android.widget.Toast
import com.landalia.sweetheart.R
import com.landalia.sweetheart.app.SweetApp
import com.landalia.sweetheart.base.BaseNetFragment
import com.landalia.sweetheart.net.SimpleSubscriber
import kotlinx.android.synthetic.main.fragment_set_pwd.*
import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.support.v4.startActivity

/**
 * Last step of RegisterActivity: the password for the verified phone, by the activity's type
 * (0 register, 1 reset, 2 new phone, 3 register a WeChat user).
 */
class SetPwdFragment : BaseNetFragment() {
    /**
     * Both factories store the phone under tel. Only the three-argument one adds openId and name,
     * which type 3 reads back and which may be null.
     */
    companion object {
        fun newInstance(tel: String) = SetPwdFragment().apply { arguments = bundleOf("tel" to tel) }

        fun newInstance(tel: String, openId: String?, name: String?) =
            SetPwdFragment().apply { arguments = bundleOf("tel" to tel, "openId" to openId, "name" to name) }
    }

    override fun getLayoutResId() = R.layout.fragment_set_pwd

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val registerActivity = activity as RegisterActivity
        // Requires the tel argument; a fragment created without newInstance fails here with a
        // NullPointerException.
        val tel = arguments!!.getString("tel")!!
        tv_submit.setOnClickListener {
            val pwd = et_password.text.toString()
            // Checked in order, and only the first failure is shown. For example, a 5-character
            // password fails on length before the confirmation is examined. The range 6..20
            // includes both ends.
            val message = when {
                pwd.isEmpty() -> "请输入密码"
                pwd.length !in 6..20 -> "请输入6-20位英文字母或数字"
                et_password2.text.isEmpty() -> "请再次输入密码"
                pwd != et_password2.text.toString() -> "输入密码和确认密码输入不一致"
                else -> null
            }
            if (message != null) {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            val apis = SweetApp.instance.apis
            // type is read at click time, not when the fragment is created.
            val observable = when (registerActivity.type) {
                1 -> apis.resetPwd(tel, pwd)
                2 -> apis.changeNewPhoneSetPwd(tel, pwd)
                3 -> apis.register(tel, pwd, arguments!!.getString("openId"), arguments!!.getString("name"))
                else -> apis.register(tel, pwd)
            }
            showLoading()
            request(observable, SimpleSubscriber<String>().apply {
                callback { dismissLoading() }
                failure { _, _, msg -> Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show() }
                success { _, _ ->
                    when (registerActivity.type) {
                        1 -> startActivity<ResultActivity>("type" to 1)
                        2 -> startActivity<ResultActivity>("type" to 2, "tel" to tel)
                        else -> {
                            // A new account logs in from the login screen with this phone and password.
                            Toast.makeText(activity, "注册成功，请登录", Toast.LENGTH_SHORT).show()
                            // Set only for registrations, so the caller can tell a new account
                            // from a cancel. Reset and phone change leave the result unset.
                            registerActivity.setResult(Activity.RESULT_OK)
                        }
                    }
                    // Runs for every type, after ResultActivity has been started for types 1 and
                    // 2, so going back from the result screen skips this activity.
                    registerActivity.finish()
                }
            })
        }
    }
}
