/*
 * Lets the user report the user named by the "userId" intent extra. The user picks one cause from
 * a radio list built from report_titles, and the last option also needs typed text. The
 * checked-change listener stores the chosen title in reportType and shows or hides the text area.
 * The text watcher and that listener together switch the post button on and off. Posting first
 * validates locally, then checkReportUser decides whether reportUser is sent at all. Both requests
 * go through request with SimpleSubscriber callbacks.
 */
package com.landalia.sweetheart.ui

import android.animation.ValueAnimator
import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Toast

import com.landalia.sweetheart.R
import com.landalia.sweetheart.app.SweetApp
import com.landalia.sweetheart.base.BaseNetActivity
import com.landalia.sweetheart.extension.dp2px
import com.landalia.sweetheart.extension.isGuest
import com.landalia.sweetheart.extension.showCenterToast
import com.landalia.sweetheart.net.SimpleSubscriber

import kotlinx.android.synthetic.main.activity_report.*

class ReportActivity : BaseNetActivity() {

    // Passed to both checkReportUser and reportUser, and read lazily on first use.
    private val userId by lazy { intent.getStringExtra("userId") }
    // Stays empty until a radio option is checked; the post click handler treats empty as no cause
    // selected and stops there.
    var reportType = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val titles = resources.getStringArray(R.array.report_titles)
        val params = RadioGroup.LayoutParams(MATCH_PARENT, dp2px(44f))

        titles.forEachIndexed { index, s ->
            RadioButton(this).apply {
                // Each button's id is its index in titles, so checkedId in the listener below
                // indexes straight back into titles, and the last option's id equals childCount -
                // 1.
                id = index
                text = s
                setTextColor(ContextCompat.getColor(this@ReportActivity, R.color.colorTitle))
                setBackgroundColor(ContextCompat.getColor(context, R.color.colorWhite))
                // An empty ColorDrawable hides the default radio circle; the selector_check
                // drawable on the right marks the checked state instead.
                buttonDrawable = ColorDrawable()
                gravity = Gravity.CENTER_VERTICAL
                setPadding(dp2px(16f), 0, dp2px(16f), 0)
                setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.selector_check, 0)
                layout_cause_container.addView(this, params)
            }
        }

        layout_cause_container.setOnCheckedChangeListener { group, checkedId ->
            // the last option is "other" and requires a written cause
            if (checkedId == group.childCount - 1) {
                layout_other_cause.visibility = View.VISIBLE
                // Switching to the last option enables posting only if cause text was already
                // typed.
                tv_post.isEnabled = edt_cause.text.isNotEmpty()
            } else {
                layout_other_cause.visibility = View.GONE
                tv_post.isEnabled = true
            }
            reportType = titles[checkedId]
        }

        edt_cause.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Shows the characters remaining out of 100; for example, 30 typed characters
                // display 70.
                tv_count.text = (100 - s.length).toString()
                tv_post.isEnabled = s.isNotEmpty()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        toolbar.setNavigationOnClickListener { finish() }

        tv_post.setOnClickListener {
            if (reportType.isEmpty()) {
                Toast.makeText(this, "请选择举报原因", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // Free text is required only when the last option's text area is shown.
            if (layout_other_cause.visibility == View.VISIBLE) {
                if (edt_cause.text.isEmpty()) {
                    Toast.makeText(this, "请填写举报原因", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
            }

            checkUserReport()
        }
    }

    private fun checkUserReport() {
        // Stops without any request when isGuest reports true.
        if (isGuest(this)) return

        val checkObservable = SweetApp.getInstance().apis.checkReportUser(userId)
        val checkSubscriber = SimpleSubscriber<String>()
        checkSubscriber.success {
            // The check result string selects the path: "t" sets RESULT_OK and closes without
            // reporting, "f" sends the report, and any other value does nothing.
            _, s -> when (s) {
            "t" -> {
                setResult(Activity.RESULT_OK)
                finish()
            } "f" -> {
                showLoading()
                // The typed cause is sent only when the last option is selected; otherwise an
                // empty string goes along with reportType and userId.
                val reportObservable = SweetApp.getInstance().apis.reportUser(
                        if (layout_other_cause.visibility == View.VISIBLE)
                            edt_cause.text.toString() else "",
                        reportType, userId)
                val reportSubscriber = SimpleSubscriber<String>()
                // Hides the loading indicator shown just before this request.
                reportSubscriber.callback { dismissLoading() }
                // Failure code -1 is handled like the "t" check result, with RESULT_OK and close;
                // any other code only shows the server's message.
                reportSubscriber.failure { code, _, msg -> if (code == -1) {
                    setResult(Activity.RESULT_OK)
                    finish()
                } else {
                    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
                }
                }

                reportSubscriber.success { _, _ ->
                    ValueAnimator.ofFloat(1f, 0.5f).apply {
                        duration = 2000
                        addUpdateListener {
                            window.attributes = window.attributes.apply {
                                alpha = it.animatedValue as Float
                            }
                        }
                        start()
                    }

                    showCenterToast(context = this, text = "举报成功！")
                    // Finishing is delayed so the toast and the fade are visible; RESULT_OK is not
                    // set on this path.
                    layout_other_cause.postDelayed({
                        finish()
                    }, 2000)
                }

                request(reportObservable, reportSubscriber)
            } else -> {}
        }
        }
        // Only the check request starts here; the report request starts only from its "f" branch.
        request(checkObservable, checkSubscriber)
    }

    override fun getLayoutResId() = R.layout.activity_report

}
