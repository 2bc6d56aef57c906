/*
 * Runs the SMS-code step of binding a bank card. It reads the phone, bank, type and card number
 * from the launching intent, shows the phone with some digits masked, and starts a 60-second
 * resend countdown at once. Tapping the countdown label sends the binding request again and
 * restarts the countdown on success. Tapping next sends the typed code for verification; on
 * success it broadcasts completion locally and opens MyAuthenticationActivity. The countdown's
 * subscription is kept in disposable and released in onDestroy.
 */
package com.landalia.sweetheart.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.content.LocalBroadcastManager
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.widget.Toast

import com.landalia.sweetheart.R
import com.landalia.sweetheart.app.SweetApp
import com.landalia.sweetheart.base.BaseNetActivity
import com.landalia.sweetheart.dialog.TipsDialogNew
import com.landalia.sweetheart.net.SimpleSubscriber

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_authentication_bankcard3.*
import org.jetbrains.anko.startActivity

class AuthenticationBankCard3Activity : BaseNetActivity() {

    /**
     * Each extra is read from the intent on first use and may be null if the caller did not supply
     * it.
     */
    private val tel by lazy {
        intent.getStringExtra("tel")
    }
    private val bank by lazy {
        intent.getStringExtra("bank")
    }

    private val type by lazy {
        intent.getStringExtra("type")
    }
    private val cardNo by lazy {
        intent.getStringExtra("cardNo")
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_authentication_bankcard3
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbar.setNavigationOnClickListener { finish() }
        // The label is clickable only once a countdown has finished, so a resend request cannot
        // start while one is still running.
        tv_count_down.setOnClickListener {
            showLoading()
            // Sends the same four intent values as the earlier step, and only restarts the
            // countdown if the server accepts them.
            request(SweetApp.instance.apis.binding(bank, cardNo, type, tel), SimpleSubscriber<Any>().apply {
                callback { dismissLoading() }
                failure { _, _, msg -> TipsDialogNew.newInstance("提示", msg).showDialog(supportFragmentManager) }
                success { _, _ -> startCountDown() }
            })
        }

        passwordView.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Keeps next disabled while the code field is empty; the click handler below
                // checks again.
                tv_next.isEnabled = !s.isNullOrEmpty()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        tv_next.setOnClickListener {
            if (passwordView.text!!.isNotEmpty()) {
                showLoading()
                request(SweetApp.instance.apis.verifyBankSMS(passwordView.text!!.toString()), SimpleSubscriber<Any>().apply {
                    callback { dismissLoading() };failure { _, _, msg -> TipsDialogNew.newInstance("提示", msg).showDialog(supportFragmentManager) }
                    success { _, _ ->
                        LocalBroadcastManager.getInstance(this@AuthenticationBankCard3Activity).sendBroadcast(Intent("action_auth_complete"))
                        startActivity<MyAuthenticationActivity>()
                    }
                })
            } else {
                Toast.makeText(this, "请输入短信验证码", Toast.LENGTH_SHORT).show()
            }
        }

        // Mask the 4th to 7th characters of the phone number
        tv_tel.text = StringBuilder().append("验证码已发送至").also {
            // The post-increment compares the 0-based index before advancing, so indices 3 to 6
            // are masked, e.g. 13812345678 becomes 138****5678.
            var i = 0
            for (c in tel.toCharArray()) {
                if (i++ in 3..6) {
                    it.append("*")
                } else {
                    it.append(c)
                }
            }
        }.toString()


        startCountDown()
    }


    // Counts down 60 seconds before the code can be requested again
    @SuppressLint("CheckResult")
    private fun startCountDown() {
        tv_count_down.isEnabled = false
        // The first tick arrives after one second with value 0, and take(61) yields values 0 to
        // 60. Values 0 to 59 show 60s down to 1s, and value 60 re-enables the label.
        Observable.interval(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    // Runs on subscribe, so the field is set before onCreate returns and is ready
                    // for onDestroy.
                    disposable = it
                }
                .take(61)
                .subscribe {
                    if (it == 60L) {
                        tv_count_down.text = "重新获取验证码"
                        tv_count_down.setTextColor(Color.parseColor("#FF6161"))
                        tv_count_down.isEnabled = true
                    } else {
                        tv_count_down.setTextColor(Color.parseColor("#333333"))
                        val text = "${60 - it}s 后重新获取"
                        SpannableString(text)
                                .apply {
                                    // Colors the text up to length minus 5, which is the number,
                                    // the "s" and the space. For "60s 后重新获取" (9 characters) that
                                    // is the range 0 to 4.
                                    setSpan(
                                            ForegroundColorSpan(ContextCompat.getColor(this@AuthenticationBankCard3Activity, R.color.colorAccent)),
                                            0, text.length - 5,
                                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

                                }.also {
                                    tv_count_down.text = it
                                }
                    }
                }
    }

    private lateinit var disposable: Disposable
    override fun onDestroy() {
        super.onDestroy()
        // Stops the interval so its ticks no longer update views after the activity is destroyed.
        disposable.dispose()
    }
}
