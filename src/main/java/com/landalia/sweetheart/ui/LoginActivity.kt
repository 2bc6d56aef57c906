/*
 * Signs the user in by phone and password, as a guest, or through a Weixin login helper callback.
 * The phone and Weixin paths each send a request through request(), store the returned token under
 * "token", and then call checkUser. checkUser combines two API calls and uses both answers to
 * choose the next screen. Each network path calls showLoading first and calls dismissLoading from
 * the subscriber's callback hook.
 */
package com.landalia.sweetheart.ui

import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.content.LocalBroadcastManager
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.landalia.sweetheart.R
import com.landalia.sweetheart.app.SweetApp
import com.landalia.sweetheart.base.BaseNetActivity
import com.landalia.sweetheart.extension.putString
import com.landalia.sweetheart.helper.GlideHelper
import com.landalia.sweetheart.helper.UmengHelper
import com.landalia.sweetheart.net.RxZipSubscriber
import com.landalia.sweetheart.net.SimpleSubscriber
import com.landalia.sweetheart.utils.DensityUtil
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class LoginActivity : BaseNetActivity() {
    companion object {
        /**
         * Request code for all three RegisterActivity launches. The launches differ only in the
         * "type" extra they pass: 0, 1 or 3.
         */
        const val REGISTER_CODE = 1
    }

    override fun getLayoutResId() = R.layout.activity_login

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val tvTouristLogin = findViewById<TextView>(R.id.tv_tourist_login)
        // This assigns the flags rather than OR-ing them in, so the paint keeps only the underline
        // flag.
        tvTouristLogin.paint.flags = Paint.UNDERLINE_TEXT_FLAG

        // Checked masks the password and unchecked shows it as plain text. The listener only fires
        // on changes, so the starting state comes from the layout.
        findViewById<CheckBox>(R.id.cb_password).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                findViewById<EditText>(R.id.et_password).transformationMethod = PasswordTransformationMethod.getInstance()
            } else {
                findViewById<EditText>(R.id.et_password).transformationMethod = HideReturnsTransformationMethod.getInstance()
            }
        }

        findViewById<ImageView>(R.id.iv_logo).apply {
            val lp = layoutParams as ConstraintLayout.LayoutParams
            // Places the logo below the status bar plus 20dp. For example, a 63px status bar plus
            // a 60px dip2px result gives a 123px top margin.
            lp.topMargin = DensityUtil.getStatusBarHeight(this@LoginActivity) + DensityUtil.dip2px(this@LoginActivity, 20F)
            GlideHelper.loadRoundImage(R.mipmap.ic_logo, 10F, this)
        }

        findViewById<TextView>(R.id.tv_register).setOnClickListener {
            startActivityForResult<RegisterActivity>(REGISTER_CODE, "type" to 0)
        }

        findViewById<TextView>(R.id.tv_forget_password).setOnClickListener {
            startActivityForResult<RegisterActivity>(REGISTER_CODE, "type" to 1)
        }

        findViewById<ConstraintLayout>(R.id.cl_center).setOnClickListener {
            val phone = findViewById<EditText>(R.id.et_phone)
            // The fields are checked in order, so only the first empty one is reported.
            // Whitespace-only input passes TextUtils.isEmpty.
            if (TextUtils.isEmpty(phone.text.toString())) {
                Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            val pwd = findViewById<EditText>(R.id.et_password)
            if (TextUtils.isEmpty(pwd.text.toString())) {
                Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            showLoading()
            val observable = SweetApp.getInstance().apis.login(phone.text.toString(), pwd.text.toString())
            val subscriber = SimpleSubscriber<String>()
            subscriber.callback {
                dismissLoading()
            }
            subscriber.failure { code, t, msg ->
                Toast.makeText(this@LoginActivity, msg, Toast.LENGTH_SHORT).show()
                // After a failed login the password is cleared so it must be retyped, while the
                // phone number is kept.
                findViewById<EditText>(R.id.et_password).setText("")
            }

            subscriber.success { _, t ->
                putString("token", t ?: "")
                checkUser()
            }
            request(observable, subscriber)
        }

        tvTouristLogin.setOnClickListener {
            // Disabling the view at once means a second tap cannot send the guest broadcast or
            // start MainActivity again.
            it.isEnabled = false
            // 游客登录
            LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("action_guest"))
            startActivity<MainActivity>()
            finish()
        }

        findViewById<TextView>(R.id.tv_weixin_login).setOnClickListener {
            // 微信登录
            UmengHelper.shareWeixinLogin(this@LoginActivity) { name, openId ->
                showLoading()
                val observable = SweetApp.getInstance().apis.weixinLogin(name, openId)
                val subscriber = SimpleSubscriber<String>()
                subscriber.success { _, t ->
                    putString("token", t ?: "")
                    checkUser()
                }
                subscriber.failure { code, t, msg ->
                    if (code == -2) {
                        startActivityForResult<RegisterActivity>(REGISTER_CODE, "type" to 3, "openId" to openId, "name" to name)
                    } else {
                        Toast.makeText(this@LoginActivity, msg, Toast.LENGTH_SHORT).show()
                    }
                }
                subscriber.callback { dismissLoading() }
                request(observable, subscriber)
            }
        }
    }

    /**
     * Runs after a token is saved. It zips check() and neededChange() and branches on both
     * results. If t1 is "f", it opens ArchiveActivity. If t1 is "t" and t2 is "否", it broadcasts
     * action_login and opens MainActivity. If t1 is "t" and t2 is "是", it opens ModifyPwdActivity
     * with force set to true. Any other pair of values matches no branch, so the user stays on
     * this screen.
     */
    fun checkUser() {
        showLoading()
        zip(SweetApp.getInstance().apis.check(), SweetApp.getInstance().apis.neededChange(),
                object : RxZipSubscriber<String, String>() {
                    override fun onZipSuccess(t1: String?, t2: String?) {
                        when (t1) {
                            "f" -> {
                                startActivity<ArchiveActivity>()
                                // Finishing after each navigation keeps this screen off the back
                                // stack.
                                finish()
                            }
                            "t" ->
                                when (t2) {
                                    "否" -> {// 正常登录
                                        LocalBroadcastManager.getInstance(this@LoginActivity).sendBroadcast(Intent("action_login"))
                                        startActivity<MainActivity>()
                                        finish()
                                    }
                                    "是" -> {// 强制修改密码
                                        startActivity<ModifyPwdActivity>("force" to true)
                                        finish()
                                    }
                                }
                        }
                    }

                    override fun onFailure(code: Int, t: String?, msg: String) {
                        // A failed check only shows the message, and the token saved earlier stays
                        // stored.
                        Toast.makeText(this@LoginActivity, msg, Toast.LENGTH_SHORT).show()
                    }

                    override fun onCallback() {
                        // Dismisses the loading indicator that checkUser showed.
                        dismissLoading()
                    }
                })
    }
}
