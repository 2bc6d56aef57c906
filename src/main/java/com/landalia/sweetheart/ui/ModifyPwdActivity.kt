/*
 * Runs a two-step password change: the old password is first checked with the server, then a new
 * password is entered twice and submitted together with the old one. After the first request
 * succeeds, the old-password layout is hidden, the new-password layout is shown and the step
 * indicator advances. The "force" extra locks the screen: back navigation does nothing, and a
 * successful change sends a local "action_login" broadcast and starts MainActivity.
 */
package com.landalia.sweetheart.ui

import android.content.Intent
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import android.text.TextUtils
import android.view.View
import com.landalia.sweetheart.R
import com.landalia.sweetheart.app.SweetApp
import com.landalia.sweetheart.base.BaseNetActivity
import com.landalia.sweetheart.net.SimpleSubscriber
import kotlinx.android.synthetic.main.activity_modify_pwd.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class ModifyPwdActivity : BaseNetActivity() {

    /**
     * Read once from the launching intent on first access; false when the extra is absent.
     */
    private val force by lazy { this.intent.getBooleanExtra("force", false) }

    override fun getLayoutResId(): Int {
        return R.layout.activity_modify_pwd
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }

        // In forced mode the forget-password link is not made visible here and no back icon is
        // set.
        if (!force) {
            tv_forget_password.visibility = View.VISIBLE
            tv_forget_password.setOnClickListener {
                startActivity<RegisterActivity>("type" to 1)
            }

            toolbar.setNavigationIcon(R.mipmap.ic_back)
        }

        stepsView.setLabels(resources.getStringArray(R.array.modify_pwd_titles))
                .setCompletedPosition(0)
                .drawView()

        // Only emptiness and a minimum length of 6 are checked before the server call.
        tv_next_old.setOnClickListener {
            if (TextUtils.isEmpty(edt_old_pwd.text)) {
                toast("请输入原密码")
                return@setOnClickListener
            }

            if (edt_old_pwd.text.length < 6) {
                toast("请输入6-20位英文字母或数字")
                return@setOnClickListener
            }

            showLoading()
            val observable = SweetApp.instance.apis.checkOldPwd(edt_old_pwd.text.toString())
            val subscriber = SimpleSubscriber<String>()
            // dismissLoading is registered apart from the success and failure handlers, so the
            // loading state is cleared through this hook.
            subscriber.callback { dismissLoading() }
            subscriber.failure { code, desc, msg -> toast(msg) }
            subscriber.success { _, _ ->
                // Old password accepted: move on to the new password step
                layout_old_pwd.visibility = View.GONE
                layout_set_pwd.visibility = View.VISIBLE
                tv_forget_password.visibility = View.INVISIBLE
                stepsView.setCompletedPosition(1).drawView()
            }
            request(observable, subscriber)
        }

        tv_next.setOnClickListener {
            if (TextUtils.isEmpty(edt_pwd.text)) {
                toast("请输入密码")
                return@setOnClickListener
            }

            if (edt_pwd.text.length < 6) {
                toast("请输入6-20位英文字母或数字")
                return@setOnClickListener
            }

            if (TextUtils.isEmpty(edt_re_pwd.text)) {
                toast("请再次输入密码")
                return@setOnClickListener
            }

            // Compared as Strings because the Editable objects themselves are not compared by
            // content.
            if (edt_pwd.text.toString() != edt_re_pwd.text.toString()) {
                toast("输入密码和确认密码输入不一致")
                return@setOnClickListener
            }

            showLoading()
            // The old password is read again from the first step's field, which is hidden but
            // still holds its text.
            val observable = SweetApp.instance.apis.changePwd(edt_pwd.text.toString(), edt_old_pwd.text.toString())
            val subscriber = SimpleSubscriber<String>()
            subscriber.callback { dismissLoading() }
            subscriber.failure { code, desc, msg -> toast(msg) }
            subscriber.success { _, _ ->
                if (force) {
                    LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("action_login"))
                    startActivity<MainActivity>()
                }
                finish()
            }
            request(observable, subscriber)
        }
    }

    /**
     * When force is true the back press is swallowed, and the toolbar's navigation click routes
     * here too, so only a successful change closes the screen.
     */
    override fun onBackPressed() {
        if (!force) {
            finish()
        }
    }
}
