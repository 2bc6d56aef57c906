/*
 * Runs a bank-card binding step: the user picks a bank and a card type from two option pickers,
 * types a phone number, ticks the agreement box and submits. The card number arrives as the
 * "cardNo" intent extra. A successful binding request passes bank, type, phone and card number on
 * to AuthenticationBankCard3Activity. Backing out with a bank or phone filled in first loads
 * system config and asks for confirmation in a dialog. A keyboard helper, started in onCreate and
 * released in onDestroy, is handed layout_container and tv_next whenever the keyboard shows or
 * hides.
 */
package com.landalia.sweetheart.ui

import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.ViewGroup
import android.widget.Toast

import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.landalia.sweetheart.R
import com.landalia.sweetheart.app.SweetApp
import com.landalia.sweetheart.base.BaseNetActivity
import com.landalia.sweetheart.dialog.TipsDialog
import com.landalia.sweetheart.dialog.TipsDialogNew
import com.landalia.sweetheart.entity.SysConfigEntity
import com.landalia.sweetheart.helper.KeyBoardHelper
import com.landalia.sweetheart.net.SimpleSubscriber
import com.landalia.sweetheart.uc.picker.OptionsPickerBuilder

import kotlinx.android.synthetic.main.activity_authentication_bankcard2.*
import org.jetbrains.anko.startActivity

class AuthenticationBankCard2Activity : BaseNetActivity() {
    /**
     * Read lazily from the intent on first use at submit, then sent both in the binding request
     * and to the next screen.
     */
    private val cardNo by lazy { intent.getStringExtra("cardNo") }
    private val banks by lazy { resources.getStringArray(R.array.bank_titles).toList() }
    private val types by lazy { resources.getStringArray(R.array.bank_type_titles).toList() }
    private val keyBoardHelper by lazy { KeyBoardHelper(this) }
    /**
     * The selected index options1 indexes into banks, so the picker must be fed this same list
     * (done in onCreate). The chosen title lands in tv_bank, whose text is what submit checks and
     * sends.
     */
    private val pvBank by lazy {
        OptionsPickerBuilder(this, OnOptionsSelectListener { options1, option2, options3, v ->
            tv_bank.text = banks[options1]
        })
                .setContentTextSize(14)
                .setContentTextSize(14)
                .setDecorView(window.decorView.findViewById(android.R.id.content) as ViewGroup?)
                .setSubmitColor(ContextCompat.getColor(this, R.color.colorAccent))
                .setCancelColor(ContextCompat.getColor(this, R.color.colorTitle))
                .build<String>()
    }
    /**
     * Works like pvBank but writes into tv_type; unlike pvBank it sets a white title background
     * and no decor view.
     */
    private val pvType by lazy {
        OptionsPickerBuilder(this, OnOptionsSelectListener { options1, option2, options3, v ->
            tv_type.text = types[options1]
        })
                .setContentTextSize(14)
                .setContentTextSize(14)
                .setTitleBgColor(ContextCompat.getColor(this, R.color.colorWhite))
                .setSubmitColor(ContextCompat.getColor(this, R.color.colorAccent))
                .setCancelColor(ContextCompat.getColor(this, R.color.colorTitle))
                .build<String>()
    }

    override fun getLayoutResId() = R.layout.activity_authentication_bankcard2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Filled here, before any click listener below can call show().
        pvBank.setPicker(banks)
        pvType.setPicker(types)
        toolbar_authenticationidcard2.setOnClickListener {
            onBackPressed()
        }
        edt_tel.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // The button is enabled only while the phone field holds at least one character;
                // bank and agreement are checked only when it is clicked.
                tv_next.isEnabled = s.length > 0
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        tv_agreement.setOnClickListener {
            showLoading()
            // The callback block dismisses the loading indicator, and the success or failure
            // branch then either opens the agreement HTML in WebViewActivity or toasts the
            // message.
            request(SweetApp.getInstance().apis.html("用户协议"), SimpleSubscriber<String>().callback {
                dismissLoading()
            }.success { code, data ->
                startActivity<WebViewActivity>("title" to "热声用户协议", "html" to data)
            }.failure { code, error, message ->
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
            })
        }
        tv_bank.setOnClickListener {
            pvBank.show()
        }
        tv_type.setOnClickListener { pvType.show() }
        tv_next.setOnClickListener {
            // Checks run in this order (bank, phone, agreement), and the first failure shows its
            // toast and stops the click.
            if (tv_bank.text.isEmpty()) {
                Toast.makeText(this, "请选择银行卡", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (edt_tel.text!!.isEmpty()) {
                Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (!cb_agreement.isChecked) {
                Toast.makeText(this, "请先同意热声用户协议", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            showLoading()
            // The callback block here is empty, so each of failure and success dismisses the
            // loading indicator itself.
            request(SweetApp.getInstance().apis.binding(tv_bank.text.toString(), cardNo, tv_type.text.toString(), edt_tel.text.toString()), SimpleSubscriber<String>().callback {
            }.failure { code, error, message ->
                dismissLoading()
                TipsDialogNew.newInstance("提示", message).showDialog(supportFragmentManager)
            }.success { code, data ->
                // The server has sent the code to the phone; BankCard3 takes it (and resends it).
                dismissLoading()
                startActivity<AuthenticationBankCard3Activity>("tel" to edt_tel.text.toString(), "bank" to tv_bank.text.toString(),
                        "type" to tv_type.text.toString(), "cardNo" to cardNo)
            })
        }
        keyBoardHelper.onCreate()
        keyBoardHelper.setOnKeyBoardStatusChangeListener(object : KeyBoardHelper.OnKeyBoardStatusChangeListener {
            override fun onKeyBoardChanged(isShow: Boolean, keyBoardHeight: Int) {
                keyBoardHelper.scrollView(layout_container, tv_next, isShow)
            }

        })
        val spannableString = SpannableString("同意热声用户协议")
        // The span covers indices 2 up to but not including 8 of the eight-character text, so all
        // but the first two characters are drawn in the accent red.
        spannableString.setSpan(ForegroundColorSpan(Color.parseColor("#ff3441")), 2, 8, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        tv_agreement.text = spannableString
    }

    override fun onBackPressed() {
        // Leaves at once only when both the bank and phone fields are empty; any input triggers
        // the config request and the confirmation dialog.
        if (tv_bank.text.isEmpty() && edt_tel.text!!.isEmpty()) {
            finish()
            return
        }
        showLoading()
        request(SweetApp.getInstance().apis.sysConfig(), SimpleSubscriber<SysConfigEntity>().callback {
            dismissLoading()
        }.failure { code, error, message ->
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        }.success { code, data ->
            val tipsDialog = TipsDialog.newInstance("提示", "绑定银行卡，可以获得${data?.authVipDay}金币，是否确认放弃${data?.authVipDay}金币", "确认，放弃", "否，继续完善")
            tipsDialog.setCallback {
                // Only a callback value of 0 finishes the activity; for any value the dialog is
                // dismissed.
                if (it == 0) {
                    finish()
                }
                tipsDialog.dismissDialog()
            }
            tipsDialog.showDialog(supportFragmentManager)
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the helper set up in onCreate, after the base class has run its own teardown.
        keyBoardHelper.onDestroy()
    }
}
