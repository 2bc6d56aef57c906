/*
 * Collects a new account's first profile, submits it in one improve request and then moves on to
 * the hobbies screen. The birthday and job come from pickers. The birthday is kept twice: a
 * short-format string that is sent to the server and a long-format label. The job list depends on
 * the chosen gender, so changing gender clears the job. submit validates the fields in a fixed
 * order and reports only the first one that is missing.
 */
package com.landalia.sweetheart.ui

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.ViewGroup
import android.widget.Toast
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.landalia.sweetheart.R
import com.landalia.sweetheart.app.SweetApp
import com.landalia.sweetheart.base.BaseNetActivity
import com.landalia.sweetheart.helper.TimeHelper
import com.landalia.sweetheart.net.SimpleSubscriber
import com.landalia.sweetheart.uc.picker.OptionsPickerBuilder
import com.landalia.sweetheart.uc.picker.TimesPickerBuilder
import kotlinx.android.synthetic.main.activity_archive.*
import org.jetbrains.anko.startActivity
import java.util.Calendar

/**
 * First profile of a new account (archive/check answered "f"): nickname, gender, birthday, job,
 * city and an optional invitation code, saved by archive/improve; then the hobbies.
 */
class ArchiveActivity : BaseNetActivity() {
    override fun getLayoutResId() = R.layout.activity_archive

    /**
     * Empty until the date picker is confirmed, and submit treats empty as not chosen. It holds
     * the short format that is sent to the server.
     */
    private var birthday = ""

    /**
     * Read on every access, so it follows the current gender radio button. With no gender checked
     * it would give the girl list, which the job click prevents by asking for a gender first.
     */
    private val jobs: List<String>
        get() = resources.getStringArray(if (rb_boy.isChecked) R.array.boy_job_titles else R.array.girl_job_titles).toList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tv_birthday.setOnClickListener {
            // Calendar.set keeps the current time of day, and months are zero-based (0 is
            // January). The range runs from 1 Jan 1900 to now, and the picker opens on 1 Jan 1991.
            val startDate = Calendar.getInstance().apply { set(1900, 0, 1) }
            val date = Calendar.getInstance().apply { set(1991, 0, 1) }
            TimesPickerBuilder(this, OnTimeSelectListener { picked, _ ->
                birthday = TimeHelper.formatShortDate(picked)
                tv_birthday.text = TimeHelper.formatDate(picked)
            }).setRangDate(startDate, Calendar.getInstance())
                .setDate(date)
                .setSubmitColor(ContextCompat.getColor(this, R.color.colorAccent))
                .setCancelText("取消").setSubmitText("完成")
                .setDecorView(window.decorView.findViewById<ViewGroup>(android.R.id.content))
                .build().show()
        }
        // Job lists differ by gender, so a gender change drops the chosen job and submit then asks
        // for one again.
        rg_gender.setOnCheckedChangeListener { _, _ -> tv_job.text = "" }
        tv_job.setOnClickListener {
            if (rg_gender.checkedRadioButtonId == -1) {
                Toast.makeText(this, "请先选择性别", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // Copied once, so the listener indexes the same list that the picker shows.
            val jobs = jobs
            OptionsPickerBuilder(this, OnOptionsSelectListener { options1, _, _, _ -> tv_job.text = jobs[options1] })
                .setSubmitText("完成").setCancelText("取消")
                .setDecorView(window.decorView.findViewById<ViewGroup>(android.R.id.content))
                .build<String>().apply { setPicker(jobs) }.show()
        }
        tv_submit.setOnClickListener { submit() }
    }

    private fun submit() {
        // Checked in this order, so when several fields are blank only the first one's message
        // appears. The invitation code is optional and is not checked.
        val message = when {
            et_nick.text.isBlank() -> "请输入昵称"
            rg_gender.checkedRadioButtonId == -1 -> "请选择性别"
            birthday.isEmpty() -> "请选择生日"
            tv_job.text.isEmpty() -> "请选择职业"
            et_address.text.isBlank() -> "请输入所在城市"
            else -> null
        }
        if (message != null) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
            return
        }
        showLoading(false)
        val gender = if (rb_boy.isChecked) "男" else "女"
        // The arguments follow the improve API's order, and the last three are sent as empty
        // strings. The nickname, city and invitation code are trimmed; the job is sent exactly as
        // shown.
        request(SweetApp.instance.apis.improve(et_address.text.toString().trim(), birthday, gender,
            et_invitation_code.text.toString().trim(), tv_job.text.toString(), et_nick.text.toString().trim(),
            "", "", ""), SimpleSubscriber<String>().apply {
            callback { dismissLoading() }
            failure { _, _, msg -> Toast.makeText(this@ArchiveActivity, msg, Toast.LENGTH_SHORT).show() }
            // Finishing here keeps this screen off the back stack once the profile is saved.
            success { _, _ ->
                startActivity<HobbyActivity>()
                finish()
            }
        })
    }
}
