/*
 * Collects a bank card number as the first step of binding a card, and shows the user's real name
 * and masked ID number fetched from the server. onCreate wires up the input field, the submit
 * button and the keyboard helper, then requests the auth info; if that request fails, a toast
 * shows and the screen closes. Submit passes the typed number to AuthenticationBankCard2Activity
 * under the key "cardNo". Going back, from the toolbar or the system, first fetches the system
 * config and asks in a dialog whether to give up the coin reward.
 */
package com.landalia.sweetheart.ui

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import com.landalia.sweetheart.R
import com.landalia.sweetheart.app.SweetApp
import com.landalia.sweetheart.base.BaseNetActivity
import com.landalia.sweetheart.dialog.TipsDialog
import com.landalia.sweetheart.entity.AuthEntity
import com.landalia.sweetheart.entity.SysConfigEntity
import com.landalia.sweetheart.helper.Callback1
import com.landalia.sweetheart.helper.KeyBoardHelper
import com.landalia.sweetheart.net.SimpleSubscriber
import kotlinx.android.synthetic.main.activity_authentication_bankcard1.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class AuthenticationBankCard1Activity : BaseNetActivity(), TextWatcher {

    /**
     * Lazy, so the helper is built from this activity only on first use; its onCreate call in
     * onCreate and its onDestroy call in onDestroy bracket its use.
     */
    private val keyBoardHelper: KeyBoardHelper by lazy { KeyBoardHelper(this) }

    override fun getLayoutResId(): Int {
        return R.layout.activity_authentication_bankcard1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This goes through the overridden onBackPressed, so the toolbar also shows the give-up
        // dialog instead of closing the screen directly.
        toolbar_authenticationidcard1.setOnClickListener {
            onBackPressed()
        }
        edt_code.addTextChangedListener(this)
        tv_submit.setOnClickListener {
            val code = edt_code.text!!
            // A 7-digit entry stops here with a toast, and the next screen is not opened.
            if (code.length < 8) {
                toast("请输入8-20位的银行卡号")
                return@setOnClickListener
            }
            startActivity<AuthenticationBankCard2Activity>("cardNo" to edt_code.text.toString())
        }
        keyBoardHelper.onCreate()
        keyBoardHelper.setOnKeyBoardStatusChangeListener(object : KeyBoardHelper.OnKeyBoardStatusChangeListener {

            override fun onKeyBoardChanged(isShow: Boolean, keyboradHeight: Int) {
                // Hands the helper the container, the submit button and the current keyboard state
                // on every show or hide.
                keyBoardHelper.scrollView(layout_container, tv_submit, isShow)
            }
        })
        showLoading()
        val observable = SweetApp.getInstance().apis.authInfo()
        val subscriber = SimpleSubscriber<AuthEntity>()
        subscriber.callback {
            dismissLoading()
        }
        subscriber.failure { i, any, s ->
            toast(s)
            finish()
        }
        // A null auth leaves both text views unchanged. For example, an ID of "123456" is shown as
        // "1****6", and a one-character ID is shown as it is.
        subscriber.success { _, auth ->
            if (auth != null) {
                tv_name.text = auth.realName
                // Mask the ID number, keeping only its first and last character
                val idbuilder = StringBuilder()
                auth.idCard?.toCharArray()?.forEachIndexed { index, c ->
                    if (index == 0 || index == auth.idCard!!.toCharArray().size - 1) {
                        idbuilder.append(c)
                    } else {
                        idbuilder.append("*")
                    }
                }
                tv_idcode.text = idbuilder
            }
        }
        request(observable, subscriber)
    }

    /**
     * super is not called, so the back key never closes the activity directly; only finish() in
     * the dialog callback does. If the config request fails, a toast shows and the screen stays
     * open.
     */
    override fun onBackPressed() {
        showLoading()
        val observable = SweetApp.getInstance().apis.sysConfig()
        val subscriber = SimpleSubscriber<SysConfigEntity>()
        subscriber.callback {
            dismissLoading()
        }
        subscriber.failure { i, sysConfigEntity, s ->
            toast(s)
        }
        subscriber.success { s, sysConfigEntity ->
            val content = "绑定银行卡，可以获得${sysConfigEntity?.authVipDay}金币，是否确认放弃${sysConfigEntity?.authVipDay}金币？"
            // The span skips the last three characters and starts 3 plus the amount's length from
            // the end; an amount of "30" covers length-5 to length-3.
            val builder = SpannableString(content)
            // Highlight the second coin amount
            builder.setSpan(
                    ForegroundColorSpan(Color.parseColor("#FF6161")),
                    content.length - 3 - "${sysConfigEntity?.authVipDay}".length,
                    content.length - 3,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            val tipsDialog = TipsDialog.newInstance(
                    "提示",
                    builder,
                    "是，放弃",
                    "否，继续绑定"
            )
            tipsDialog.setCallback(object : Callback1<Int> {
                override fun run(index: Int) {
                    // Index 0 finishes the activity. Any other index only dismisses the dialog, so
                    // the user stays on this screen.
                    if (index == 0) {
                        finish()
                    }
                    tipsDialog.dismissDialog()
                }
            })
            tipsDialog.showDialog(supportFragmentManager)
        }
        request(observable, subscriber)
    }

    override fun afterTextChanged(s: Editable) {
        // Submit is enabled for any non-empty text; the minimum length is checked only when submit
        // is clicked.
        tv_submit.isEnabled = s.isNotEmpty()
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }


    override fun onDestroy() {
        super.onDestroy()
        // The helper is released after the base class cleanup has run.
        keyBoardHelper.onDestroy()
    }
}
