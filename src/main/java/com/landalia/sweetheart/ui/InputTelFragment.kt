/*
 * Collects a phone number as one step of RegisterActivity and sends it, DES-encrypted, to one of
 * three endpoints chosen by the activity's type. Type 0 also shows an agreement checkbox whose
 * linked text opens an agreement page, with that page's content fetched in the background. Types
 * other than 0 hide the agreement UI. On success the activity moves to step 1, passing the entered
 * number.
 */
package com.landalia.sweetheart.ui

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Toast

import com.landalia.sweetheart.R
import com.landalia.sweetheart.app.SweetApp
import com.landalia.sweetheart.base.BaseNetFragment
import com.landalia.sweetheart.extension.userInfo
import com.landalia.sweetheart.net.Apis
import com.landalia.sweetheart.net.SimpleSubscriber
import com.landalia.sweetheart.utils.DesUtils

import kotlinx.android.synthetic.main.fragment_input_tel.*

import org.jetbrains.anko.support.v4.startActivity

class InputTelFragment : BaseNetFragment() {

    /**
     * Holds the agreement content from the background fetch. It stays empty until that request
     * succeeds, so a click on the link before then opens the page with an empty string.
     */
    private var html = ""

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The type is read once, here. Both the UI setup below and the click handler capture this
        // value.
        val type = (activity as RegisterActivity).type
        if (type == 0) {
            val hintMessage = "我已满18岁，同意 热声用户协议"
            val ss = SpannableString(hintMessage)
            // The !! assumes the fragment is attached. That holds when onActivityCreated runs.
            val foregroundColorSpan = ForegroundColorSpan(ContextCompat.getColor(context!!, R.color.colorAccent))
            // Highlight the agreement title and make it open the agreement page
            ss.setSpan(foregroundColorSpan, 9, 16, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            // This span covers the same range as the colour span, indices 9 to 15 of the
            // 16-character hint (from the space to the end). The link text is therefore both
            // coloured and clickable.
            ss.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    startActivity<WebViewActivity>("title" to "用户协议", "html" to html)
                }

                override fun updateDrawState(ds: TextPaint) {
                    // Removes the default underline so the link shows only through its colour.
                    ds.isUnderlineText = false
                }
            }, 9, 16, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            tv_agreement.text = ss
            // Without LinkMovementMethod the ClickableSpan would never get touch events.
            tv_agreement.movementMethod = LinkMovementMethod.getInstance()
            SweetApp.getInstance().apis.html("用户协议").request(SimpleSubscriber<String>().apply {
                // A null response body is stored as an empty string, so html never holds null.
                success { _, data ->
                    html = data ?: ""
                }
            })
        } else {
            // INVISIBLE keeps the layout space, so the controls below do not shift.
            cb_agreement.visibility = View.INVISIBLE
            tv_agreement.visibility = View.INVISIBLE
            if (type == 2) {
                edt_tel.hint = "请输入您要更换的手机号"
            }
        }

        tv_next.setOnClickListener {
            if (TextUtils.isEmpty(edt_tel.text)) {
                Toast.makeText(activity, "请输入电话号码", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // The agreement checkbox is only enforced for type 0, the only type where it is
            // visible.
            if (type == 0) {
                if (!cb_agreement.isChecked) {
                    Toast.makeText(activity, "请先同意用户协议", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
            }

            val userInfo = context?.userInfo()
            // The match against the stored number is skipped when no user info is available, so
            // the request then goes out unchecked.
            if (userInfo != null && type == 1) {
                if (edt_tel.text.toString() != userInfo.phoneNumber) {
                    Toast
                        .makeText(activity, "不能修改其他账号的密码", Toast.LENGTH_SHORT)
                        .show()
                    return@setOnClickListener
                }
            }
            showLoading()
            // The else branch repeats type 0. Any unexpected type therefore sends a code for the
            // entered number.
            val observable = when (type) {
                0 -> SweetApp.getInstance()
                    .apis
                    .sendCode(
                        DesUtils.encryptDES(
                            "phoneNumber=${edt_tel.text}",
                            Apis.DES_KEY,
                            Apis.iv
                        )
                    )
                1 -> SweetApp.getInstance()
                    .apis
                    .forgetPwd(
                        DesUtils.encryptDES(
                            "phoneNumber=${edt_tel.text}",
                            Apis.DES_KEY,
                            Apis.iv
                        )
                    )
                2 -> SweetApp.getInstance()
                    .apis
                    .checkNewPhone(
                        DesUtils.encryptDES(
                            "newPhoneNumber=${edt_tel.text}",
                            Apis.DES_KEY,
                            Apis.iv
                        )
                    )
                else -> SweetApp.getInstance()
                    .apis
                    .sendCode(
                        DesUtils.encryptDES(
                            "phoneNumber=${edt_tel.text}",
                            Apis.DES_KEY,
                            Apis.iv
                        )
                    )
            }
            observable
                .request(SimpleSubscriber<String?>().apply {
                    // Dismisses the loading indicator shown before the request.
                    callback {
                        dismissLoading()
                    }
                    failure { responseCode, _, message ->
                        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
                        // A failure with response code 1 still shows its message but advances to
                        // step 1, just like success.
                        if (responseCode == 1) {
                            (activity as RegisterActivity).skipFragmentByIndex(1, edt_tel.text.toString())
                        }
                    }
                    success { _, _ ->
                        (activity as RegisterActivity).skipFragmentByIndex(1, edt_tel.text.toString())
                    }
                })
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_input_tel
    }

    companion object {
        /**
         * Attaches an empty arguments bundle. Nothing in this class reads it.
         */
        fun newInstance(): InputTelFragment {
            val fragment = InputTelFragment()
            val bundle = Bundle()
            fragment.arguments = bundle
            return fragment
        }
    }
}
