/*
 * Runs the step of a sign-up flow in which the user enters an SMS verification code for a phone
 * number passed in through the fragment arguments. The parent RegisterActivity's type selects
 * which endpoints send and check the code. A 60-second countdown keeps the resend label disabled
 * until it ends. Entering a full-length code enables the next button. A successful check moves the
 * activity to the fragment at index 2, passing the phone number along.
 */
package com.landalia.sweetheart.ui

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import android.widget.Toast
import com.landalia.sweetheart.R
import com.landalia.sweetheart.app.SweetApp
import com.landalia.sweetheart.base.BaseNetFragment
import com.landalia.sweetheart.extension.showCenterToast
import com.landalia.sweetheart.net.Apis
import com.landalia.sweetheart.net.SimpleSubscriber
import com.landalia.sweetheart.uc.PasswordView
import com.landalia.sweetheart.utils.DesUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class VerifyCodeFragment : BaseNetFragment() {
    companion object {
        /**
         * Stores the number under the "tel" key, which onActivityCreated reads back with non-null
         * assertions, so the fragment must be built through this method.
         */
        fun newInstance(tel: String): VerifyCodeFragment {
            return VerifyCodeFragment().apply {
                arguments = Bundle().apply {
                    putString("tel", tel)
                }
            }
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_verify_code
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The cast assumes the host is RegisterActivity. Type 0 and any unknown value send a code,
        // 1 uses forgetPwd, and 2 uses checkNewPhone and the new-number checks.
        val type = (activity as RegisterActivity).type
        val tel = arguments!!.getString("tel")!!
        val stringBuilder = StringBuilder()
        stringBuilder.append("验证码已发送至")
        // Mask the 4th to 7th digits of the phone number
        var index = 0
        // index++ compares the old value, so the zero-based positions 3 to 6 are masked:
        // 13812345678 becomes 138****5678. A number shorter than four digits is shown unmasked.
        for (item in tel.toCharArray()) {
            if (index++ in 3..6) {
                stringBuilder.append("*")
            } else {
                stringBuilder.append(item)
            }
        }
        requireView().findViewById<TextView>(R.id.tv_tel).text = stringBuilder.toString()

        requireView().findViewById<TextView>(R.id.tv_count_down).setOnClickListener {
            showLoading()
            val observable = when (type) {
                0 -> {
                    SweetApp.instance.getApis().sendCode(DesUtils.encryptDES("phoneNumber=$tel", Apis.DES_KEY, Apis.iv))
                }
                1 -> {
                    SweetApp.instance.getApis().forgetPwd(DesUtils.encryptDES("phoneNumber=$tel", Apis.DES_KEY, Apis.iv))
                }
                2 -> {
                    SweetApp.instance.getApis().checkNewPhone(DesUtils.encryptDES("newPhoneNumber=$tel", Apis.DES_KEY, Apis.iv))
                }
                else -> {
                    SweetApp.instance.getApis().sendCode(DesUtils.encryptDES("phoneNumber=$tel", Apis.DES_KEY, Apis.iv))
                }
            }
            // The callback block hides the loading state. A failure with code 1 still starts the
            // countdown, just as a success does, and every failure shows its message.
            request(observable, SimpleSubscriber<String?>().callback {
                dismissLoading()
            }.failure { code, _, msg ->
                if (code == 1) {
                    startCountDown()
                }
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
            }.success { _, _ ->
                startCountDown()
            })
        }
        requireView().findViewById<TextView>(R.id.tv_next).setOnClickListener {
            // Guards against an empty code. The afterTextChanged watcher below normally keeps this
            // button disabled until the full length is typed.
            if (TextUtils.isEmpty(requireView().findViewById<PasswordView>(R.id.passwordView).text)) {
                Toast.makeText(activity, "请输入验证码", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            showLoading()
            val observable = if (type == 2) {
                SweetApp.instance.getApis().validateNewPhoneCode(requireView().findViewById<PasswordView>(R.id.passwordView).text.toString(), tel)
            } else {
                SweetApp.instance.getApis().validateCode(requireView().findViewById<PasswordView>(R.id.passwordView).text.toString(), tel)
            }
            request(observable,
                    SimpleSubscriber<String?>().callback {
                        dismissLoading()
                    }.failure { _, _, msg ->
                        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
                        // After a failed check, tapping the code view clears it so the user can
                        // retype. Each failure sets this listener again, replacing the previous
                        // one.
                        requireView().findViewById<PasswordView>(R.id.passwordView).setOnClickListener {
                            requireView().findViewById<PasswordView>(R.id.passwordView).text = ""
                        }
                    }.success { _, _ ->
                        context?.showCenterToast("验证成功")
                        // Waits two seconds so the success toast can be read before the activity
                        // switches fragments.
                        requireView().findViewById<PasswordView>(R.id.passwordView).postDelayed({
                            (activity as RegisterActivity).skipFragmentByIndex(2, tel)
                        }, 2000)
                    }
            )
        }
        requireView().findViewById<PasswordView>(R.id.passwordView).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Enables the button only when the text length is exactly
                // PasswordView.CODE_LENGTH, so partial codes cannot be submitted.
                requireView().findViewById<TextView>(R.id.tv_next).isEnabled = s != null && s.length == PasswordView.CODE_LENGTH
            }

        })
        // Starts the countdown on entry, which assumes the previous step already requested a code.
        startCountDown()
    }

    /**
     * Assigned in doOnSubscribe each time startCountDown runs, so it holds the most recent
     * countdown subscription, the one onDestroy disposes.
     */
    private lateinit var disposable: Disposable

    @SuppressLint("CheckResult")
    internal fun startCountDown() {
        // Disabling the label blocks resend taps until the last tick re-enables it.
        requireView().findViewById<TextView>(R.id.tv_count_down).isEnabled = false
        // interval emits 0, 1, 2, … one second apart, and take(61) stops after 60. Ticks 0 to 59
        // show 60 down to 1 seconds, and tick 60 restores the resend label.
        Observable.interval(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { disposable = it }
                .take(61)
                .subscribe {
                    if (it == null || it != 60L) {
                        requireView().findViewById<TextView>(R.id.tv_count_down).setTextColor(Color.parseColor("#333333"))
                        val countDownText = "${60 - it}s 后重新获取"
                        val ss = SpannableString(countDownText)
                        // The suffix after the space is five characters, so the span covers the
                        // number, the "s" and the space. For "60s 后重新获取" (9 characters) it spans 0
                        // to 4.
                        ss.setSpan(ForegroundColorSpan(Color.parseColor("#ff3441")), 0, countDownText.length - 5, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                        requireView().findViewById<TextView>(R.id.tv_count_down).text = ss
                    } else {
                        requireView().findViewById<TextView>(R.id.tv_count_down).text = "重新获取验证码"
                        requireView().findViewById<TextView>(R.id.tv_count_down).setTextColor(Color.parseColor("#FF6161"))
                        requireView().findViewById<TextView>(R.id.tv_count_down).isEnabled = true
                    }
                }
    }

    private fun stopCountDown() {
        disposable.dispose()
    }

    /**
     * Disposing here stops ticks that would otherwise call requireView after the fragment is
     * destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        stopCountDown()
    }
}
