/*
 * Shows whether identity is verified, a bank card is bound and WeChat is linked, and lets the user
 * start each of those flows. The on-screen labels hold the state: click handlers, the hint-hiding
 * checks and the exit dialog all compare label text rather than fields. Each resume refreshes the
 * labels from the server, with authCheck and banks zipped into one result and checkWechat run
 * separately. Back and toolbar navigation both go through showBindDialog, which asks for
 * confirmation when identity is verified but no card is bound. The reward amount in that dialog
 * comes from sysConfig, either cached in system or fetched when needed.
 */
package com.landalia.sweetheart.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Toast
import com.google.gson.JsonObject
import com.landalia.sweetheart.R
import com.landalia.sweetheart.app.SweetApp
import com.landalia.sweetheart.base.BaseNetActivity
import com.landalia.sweetheart.dialog.TipsDialog
import com.landalia.sweetheart.entity.BankCardEntity
import com.landalia.sweetheart.entity.SysConfigEntity
import com.landalia.sweetheart.helper.Callback1
import com.landalia.sweetheart.helper.UmengHelper
import com.landalia.sweetheart.net.RxZipSubscriber
import com.landalia.sweetheart.net.SimpleSubscriber
import com.landalia.sweetheart.uc.CustomToolbar
import kotlinx.android.synthetic.main.activity_authentication.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class MyAuthenticationActivity : BaseNetActivity() {

    /**
     * Cached config from the sysConfig request in onCreate. It stays null until that request
     * succeeds, and showBindDialog then fetches its own copy.
     */
    private var system: SysConfigEntity? = null
    /**
     * Passed when starting the ID card flow for a result; onActivityResult matches it to mark
     * identity verified.
     */
    private val requestCodeForIdCard = 4
    /**
     * Compared in onActivityResult to mark the bank card label as bound.
     */
    private val requestCodeForBankCard = 5
    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Toolbar navigation uses the same exit check as the back button, so neither can skip the
        // confirmation dialog.
        findViewById<CustomToolbar>(R.id.toolbar_authentication).setNavigationOnClickListener { showBindDialog() }
        // Both rows stay disabled until onZipSuccess in onResume enables them, so clicks cannot
        // act on the layout's default labels before the server status arrives.
        rl_idcard.isEnabled = false
        rl_bankcard.isEnabled = false

        // A verified label opens the details screen. Otherwise the flow is started for a result,
        // so onActivityResult can flip the label without waiting for the next refresh.
        rl_idcard.setOnClickListener {
            if (tv_idcard.text.toString() == "已认证") {
                startActivity<AuthenticationIdCard2Activity>()
            } else {
                startActivityForResult<AuthenticationIdCard1Activity>(requestCodeForIdCard)
            }
        }

        // Binding a card requires verified identity first. The identity label is checked before
        // the bank card label decides between the card list and the binding flow.
        rl_bankcard.setOnClickListener {
            if (tv_idcard.text.toString() == "已认证") {
                if (tv_bankcard.text.toString() == "已绑定") {
                    startActivity<BankCardsActivity>()

                } else {
                    startActivity<AuthenticationBankCard1Activity>()

                }
            } else {

                Toast.makeText(this, "请先进行实名认证", Toast.LENGTH_SHORT).show()
            }
        }

        // Acts only while the label reads "未绑定"; once a name is shown, tapping this row does
        // nothing.
        rl_wechat.setOnClickListener {
            if (tv_wechat.text.toString() == "未绑定") {
                // The helper's callback supplies the WeChat name and openId, and both are sent to
                // bindWechat.
                UmengHelper.shareWeixinLogin(this) { name, openId ->
                    showLoading()
                    request(
                        SweetApp.instance.apis.bindWechat(name, openId),
                        SimpleSubscriber<String>().apply {
                            // On success the label switches to the WeChat name, so the hint check
                            // below sees WeChat as bound.
                            success { _, _ ->
                                tv_wechat.text = name
                                tv_wechat.setTextColor(
                                    ContextCompat.getColor(
                                        this@MyAuthenticationActivity,
                                        R.color.colorDisable
                                    )
                                )
                                Toast.makeText(this@MyAuthenticationActivity, "绑定成功", Toast.LENGTH_SHORT).show()
                                // The hint disappears once identity is verified and a bank card or WeChat is bound
                                if (tv_idcard.text.toString() == "已认证" && tv_bankcard.text.toString() == "已绑定") {
                                    ic_hint.visibility = View.GONE
                                } else if (tv_idcard.text.toString() == "已认证" && tv_wechat.text.toString() != "未绑定") {
                                    ic_hint.visibility = View.GONE
                                }
                            }
                            // A failure leaves the label at "未绑定", so the user can try again.
                            failure { _, _, msg -> Toast.makeText(this@MyAuthenticationActivity, msg, Toast.LENGTH_SHORT).show() }
                            // Closes the loading indicator opened just before the request.
                            callback { dismissLoading() }
                        })
                }
            }
        }
        // Runs once per creation. There is no failure handler, so a failed request leaves system
        // null and ic_hint without the amount.
        request(SweetApp.instance.apis.sysConfig(), SimpleSubscriber<SysConfigEntity>().apply {
            success { _, t ->
                system = t
                ic_hint.text = "完成认证可以获得额外" + t?.authVipDay + "金币哦"
            }
        })
    }

    /**
     * Runs on every return to the screen, including after child flows finish, so the labels follow
     * the server state.
     */
    override fun onResume() {
        super.onResume()
        showLoading()
        // zip joins the two requests, and onZipSuccess receives both results together.
        zip(SweetApp
                .instance
                .apis
                .authCheck(),
                SweetApp
                        .instance
                        .apis
                        .banks(),
                        object : RxZipSubscriber<String, List<BankCardEntity>>() {
                            override fun onZipSuccess(t1: String?, t2: List<BankCardEntity>?) {
                                // Any non-empty authCheck string counts as verified. A null or
                                // empty result leaves the label unchanged, so this code never sets
                                // a label back to unverified.
                                if (!t1.isNullOrEmpty()) {
                                    tv_idcard.text = "已认证"
                                    tv_idcard.setTextColor(ContextCompat.getColor(this@MyAuthenticationActivity, R.color.colorDisable))
                                }
                                if (!t2.isNullOrEmpty()) {
                                    tv_bankcard.text = "已绑定"
                                    tv_bankcard.setTextColor(ContextCompat.getColor(this@MyAuthenticationActivity, R.color.colorDisable))
                                }
                                // This is the only place the rows are enabled, so a failed check
                                // never enables them.
                                rl_idcard.isEnabled = true
                                rl_bankcard.isEnabled = true
                                if (tv_idcard.text.toString() == "已认证" && tv_bankcard.text.toString() == "已绑定") {
                                    ic_hint.visibility = View.GONE
                                } else if (tv_idcard.text.toString() == "已认证" && tv_wechat.text.toString() != "未绑定") {
                                    ic_hint.visibility = View.GONE
                                }
                            }

                            // If either status request fails, the screen closes after showing the
                            // message.
                            override fun onFailure(code: Int, t: String?, msg: String) {
                                Toast.makeText(this@MyAuthenticationActivity, msg, Toast.LENGTH_SHORT).show()
                                finish()
                            }

                            override fun onCallback() {
                                dismissLoading()
                            }
                        }
                )
        // The WeChat status is loaded independently of the zip, so its label can update before or
        // after the identity and bank labels.
        request(SweetApp.instance
                .apis.checkWechat(),
                SimpleSubscriber<JsonObject>().apply {
                    success { _, result ->
                        if (result?.get("openId")?.asString.isNullOrEmpty()) {
                            tv_wechat.text = "未绑定"
                        } else {
                            // The label shows the linked WeChat name, the same text the bind flow
                            // sets.
                            tv_wechat.text = result?.get("name")?.asString
                            tv_wechat.setTextColor(ContextCompat.getColor(this@MyAuthenticationActivity, R.color.colorDisable))
                            if (tv_idcard.text.toString() == "已认证" && tv_bankcard.text.toString() == "已绑定") {
                                ic_hint.visibility = View.GONE
                            } else if (tv_idcard.text.toString() == "已认证" && tv_wechat.text.toString() != "未绑定") {
                                ic_hint.visibility = View.GONE
                            }
                        }
                    }
                })
    }

    /**
     * The system back button goes through the same confirmation as the toolbar.
     */
    override fun onBackPressed() {
        showBindDialog()
    }

    private fun showBindDialog() {
        // The dialog appears only when identity is verified and the bank label is exactly "未绑定".
        // Every other combination reaches finish() at the end.
        if (tv_idcard.text.toString() == "已认证" && tv_bankcard.text.toString() == "未绑定") {
            if (system == null) {
                showLoading()
                // The fetched config is not stored in system, so each later call in this state
                // fetches it again.
                request(SweetApp.instance.apis.sysConfig(), SimpleSubscriber<SysConfigEntity>().apply {
                        callback { dismissLoading() }
                        failure { _, _, msg -> Toast.makeText(this@MyAuthenticationActivity, msg, Toast.LENGTH_SHORT).show() }
                        success { _, entity ->
                            val message = "绑定银行卡，可以获得${entity?.authVipDay}金币，是否确认放弃" + entity?.authVipDay + "金币？"
                            val string = SpannableString(message)
                            val color = ForegroundColorSpan(Color.parseColor("#FF6161"))
                            // The span ends just before the trailing three-character "金币？" and
                            // starts at the amount. With authVipDay "30" it runs from length-5 to
                            // length-3, covering the two digits.
                            string.setSpan(color, message.length - 3 - "${entity?.authVipDay}".length,
                                    message.length - 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                            val dialog = TipsDialog.newInstance("提示", string, "确认，放弃", "否，继续完善")
                            dialog.setCallback(object : Callback1<Int> {
                                override fun run(data: Int) {
                                    // A callback value of 0 closes the activity. Any other value
                                    // only dismisses the dialog and leaves the user here.
                                    if (data == 0)
                                        this@MyAuthenticationActivity.finish()
                                    dialog.dismissDialog()
                                }
                            })
                            // After the dialog is shown, the return below skips the unconditional
                            // finish().
                            dialog.showDialog(supportFragmentManager)
                        }
                })
                return

            } else {
                // Builds the same dialog from the cached config without a network call.
                val sysConfig = system!!
                val message = "绑定银行卡，可以获得${sysConfig.authVipDay}金币，是否确认放弃" + sysConfig.authVipDay + "金币？"
                val string = SpannableString(message)
                val color = ForegroundColorSpan(Color.parseColor("#FF6161"))
                // This uses the same span rule as the fetched branch. With authVipDay "7" the span
                // runs from length-4 to length-3.
                string.setSpan(color, message.length - 3 - sysConfig.authVipDay.length, message.length - 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                val dialog = TipsDialog.newInstance("提示", string, "确认，放弃", "否，继续完善")
                dialog.setCallback(object : Callback1<Int> {
                    override fun run(data: Int) {
                        if (data == 0)
                            this@MyAuthenticationActivity.finish()
                        dialog.dismissDialog()
                    }
                })
                dialog.showDialog(supportFragmentManager)
                return
            }
        }

        finish()
    }

    /**
     * Only RESULT_OK updates a label, and it does so at once. onResume runs afterwards and
     * refreshes the labels from the server.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == requestCodeForBankCard) {
                tv_bankcard.text = "已绑定"
                tv_bankcard.setTextColor(ContextCompat.getColor(this@MyAuthenticationActivity, R.color.colorDisable))
            } else if (requestCode == requestCodeForIdCard) {
                tv_idcard.text = "已认证"
                tv_idcard.setTextColor(ContextCompat.getColor(this@MyAuthenticationActivity, R.color.colorDisable))
            }
        }
    }

    /**
     * Any new intent marks the bank card as bound; the intent's contents are not read.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        tv_bankcard.text = "已绑定"
        tv_bankcard.setTextColor(ContextCompat.getColor(this@MyAuthenticationActivity, R.color.colorDisable))
    }

    /**
     * Gives the layout whose views the synthetic imports, such as rl_idcard and tv_wechat, refer
     * to.
     */
    override fun getLayoutResId(): Int {
        return R.layout.activity_authentication
    }
}
