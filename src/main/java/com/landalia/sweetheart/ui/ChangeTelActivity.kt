/*
 * Screen for confirming a phone-number change by SMS code. It shows the number from the intent
 * with its middle digits masked and starts a 60-second resend countdown as soon as it opens.
 * Tapping the countdown requests a new code and restarts the countdown only on success. The next
 * button is enabled only while a code is typed, and a verified code opens RegisterActivity with
 * type 2. The countdown subscription is kept in a field and disposed in onDestroy.
 */
package com.landalia.sweetheart.ui

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.widget.Toast
import com.landalia.sweetheart.R
import com.landalia.sweetheart.app.SweetApp
import com.landalia.sweetheart.base.BaseNetActivity
import com.landalia.sweetheart.net.SimpleSubscriber
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_change_tel.*
import org.jetbrains.anko.startActivity
import java.util.concurrent.TimeUnit

class ChangeTelActivity: BaseNetActivity() {
    private val tel by lazy { intent.getStringExtra("tel") }
    /**
     * Holds the latest countdown's subscription. It is set synchronously in doOnSubscribe, so the
     * call to startCountDown in onCreate assigns it before onDestroy can read it.
     */
    private lateinit var disposable: Disposable
    override fun getLayoutResId(): Int = R.layout.activity_change_tel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbar.setNavigationOnClickListener { finish() }
        tv_count_down.setOnClickListener {
            showLoading()
            request(SweetApp.instance.apis.changeMobilePhone(), SimpleSubscriber<Any>().apply {
                callback { dismissLoading() }
                failure { _, _, msg -> Toast.makeText(this@ChangeTelActivity, msg, Toast.LENGTH_SHORT).show() }
                success { _, _ -> startCountDown() }
            })
        }
        passwordView.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Keeps the next button in step with the input, enabled only when at least one
                // character is present.
                tv_next.isEnabled = !(s == null || s.isEmpty())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        tv_next.setOnClickListener {
            // Re-checks for an empty code at click time, so an empty field shows a toast instead
            // of sending a request.
            if (passwordView.text!!.isNotEmpty()) {
                showLoading()
                request(SweetApp.instance.apis.validateCode(passwordView.text!!.toString()), SimpleSubscriber<Any>().apply {
                    callback { dismissLoading() }
                    failure { _, _, msg -> Toast.makeText(this@ChangeTelActivity, msg, Toast.LENGTH_SHORT).show() }
                    success { _, _ -> startActivity<RegisterActivity>("type" to 2) }
                })
            } else {
                Toast.makeText(this, "请输入短信验证码", Toast.LENGTH_SHORT).show()
            }
        }

        // 更新电话号码
        val tempTel = StringBuilder()
        tempTel.append("验证码已发送至")
        // Indices 3 through 6 are replaced with asterisks, so 12345678901 becomes 123****8901.
        for ((i, c) in tel.toCharArray().withIndex()) {
            if (3 <= i && 6 >= i) {
                tempTel.append("*")
                continue
            }
            tempTel.append(c)
        }
        tv_tel.text = tempTel.toString()
        startCountDown()
    }

    @SuppressLint("CheckResult")
    fun startCountDown() {
        // The resend button stays disabled for the whole countdown.
        tv_count_down.isEnabled = false
        // interval emits 0, 1, 2… one second apart, and take(61) stops after 60. Values 0–59 show
        // 60 down to 1 seconds, and value 60 arrives after 61 seconds and re-enables the button.
        Observable.interval(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { disposable = it }
                .take(61)
                .subscribe {
                    if (it != 60L) {
                        tv_count_down.setTextColor(Color.parseColor("#333333"))
                        val str = (60 - it).toString() + "s 后重新获取"
                        val spannableString = SpannableString(str)
                        // The text after the number has a fixed length, so ending the span at
                        // length - 5 colors the digits whether the count has one or two digits.
                        spannableString.setSpan(ForegroundColorSpan(ContextCompat.getColor(this@ChangeTelActivity, R.color.colorAccent)), 0, str.length - 5, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                        tv_count_down.text = spannableString
                    } else {
                        tv_count_down.text = "重新获取验证码"
                        tv_count_down.setTextColor(Color.parseColor("#FF6161"))
                        tv_count_down.isEnabled = true
                    }
                }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the interval so no further ticks update views after the activity is destroyed.
        disposable.dispose()
    }
}
