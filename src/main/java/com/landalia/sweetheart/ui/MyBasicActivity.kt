/*
 * Edits the signed-in user's basic profile: nickname, birthday, job, signature, avatar, emergency
 * contact and a voice clip. Pickers and results from child activities change the cached user
 * object in place. postProfile then sends the whole profile through improve; on success it stores
 * the user as JSON, refreshes RongYun user info and broadcasts a modify-profile action. Voice
 * state lives in mVoiceUrl, which refreshVoice loads at startup and uploadVoice and delVoice
 * change, and each of them sets the tv_voice label from it.
 */
package com.landalia.sweetheart.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.content.LocalBroadcastManager
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup

import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.google.gson.Gson
import com.landalia.sweetheart.R
import com.landalia.sweetheart.app.SweetApp
import com.landalia.sweetheart.base.BaseNetActivity
import com.landalia.sweetheart.dialog.RecordVoiceFragment
import com.landalia.sweetheart.entity.HttpResult
import com.landalia.sweetheart.entity.UserEntity
import com.landalia.sweetheart.entity.UserPermission
import com.landalia.sweetheart.extension.putString
import com.landalia.sweetheart.extension.userInfo
import com.landalia.sweetheart.helper.GlideHelper
import com.landalia.sweetheart.helper.StatusBarHelper
import com.landalia.sweetheart.helper.TimeHelper
import com.landalia.sweetheart.net.RequestBodyFactory
import com.landalia.sweetheart.net.SimpleSubscriber
import com.landalia.sweetheart.rongyun.RongYunHelper
import com.landalia.sweetheart.uc.picker.OptionPickerView
import com.landalia.sweetheart.uc.picker.OptionsPickerBuilder
import com.landalia.sweetheart.uc.picker.TimesPickerBuilder
import com.landalia.sweetheart.uc.picker.TimesPickerView

import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.Calendar

import kotlinx.android.synthetic.main.activity_my_basic.*

import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast

class MyBasicActivity : BaseNetActivity() {
    /**
     * Each child activity is started with its own code, and onActivityResult uses the code to
     * decide which field the returned "data" extra updates, so the four values must stay distinct.
     */
    private val requestCodeForSlogan: Int = 530
    private val requestCodeForNick: Int = 531
    private val requestCodeForContact: Int = 532
    private val requestCodeForAvatar: Int = 533
    /**
     * Uses !!, so a missing user throws on first access, which happens in onCreate when the avatar
     * is loaded.
     */
    private val user: UserEntity by lazy {
        userInfo()!!
    }
    /**
     * Null or empty means no voice clip, shown as "未添加". The current value is handed to
     * RecordVoiceFragment.
     */
    internal var mVoiceUrl: String? = ""
    /**
     * Single-column picker, so only options1 is used. It indexes boyJobs, the same list given to
     * setPicker in onCreate, and the choice is written to the label and user.job before the full
     * profile is posted.
     */
    private val pvBoyJob: OptionPickerView<String> by lazy {
        OptionsPickerBuilder(this, OnOptionsSelectListener { options1, options2, options3, v ->
            tv_job.text = boyJobs[options1]
            user.job = tv_job.text.toString()
            postProfile()
        }).setPickerOptions()
                .setDecorView(window.decorView.findViewById(android.R.id.content) as ViewGroup)
                .build<String>()
    }


    /**
     * Same flow as pvBoyJob but over girlJobs. The job row picks which of the two to show from
     * user.gender.
     */
    private val pvGirlJob: OptionPickerView<String> by lazy {

        OptionsPickerBuilder(this, OnOptionsSelectListener { options1, options2, options3, v ->
            tv_job.text = girlJobs[options1]
            user.job = tv_job.text.toString()
            postProfile()
        }).setPickerOptions()
                .setDecorView(window.decorView.findViewById(android.R.id.content) as ViewGroup)
                .build<String>()

    }

    /**
     * Selectable range runs from 1 Jan 1900 to the current moment, with the wheel first placed on
     * 1 Jan 1991. The label is filled with formatDate, while user.birthday gets formatShortDate,
     * and that stored form is what postProfile sends.
     */
    private val pvTime: TimesPickerView by lazy {
        val startDate = Calendar.getInstance()
        // The earliest selectable date (1 Jan 1900; Calendar months start at 0). It is passed
        // first to setRangDate, with today as the upper bound.
        startDate.set(1900, 0, 1)
        val nowDate = Calendar.getInstance()
        //默认开始时间start
        val defaultDate = Calendar.getInstance()
        defaultDate.set(1991, 0, 1)
        TimesPickerBuilder(this, OnTimeSelectListener { date, v ->
            tv_brithday.text = TimeHelper.formatDate(date)
            user.birthday = TimeHelper.formatShortDate(date)
            postProfile()
        }).setRangDate(startDate, nowDate)
                .setContentTextSize(14)
                .setDate(defaultDate)
                .setContentTextSize(14)
                .setSubmitColor(ContextCompat.getColor(this, R.color.colorAccent))
                .setCancelColor(ContextCompat.getColor(this, R.color.colorTitle))
                .setCancelText("取消").setSubmitText("完成")
                .setDecorView(window.decorView.findViewById(android.R.id.content) as ViewGroup)
                .build()
    }

    /**
     * Read lazily from resources. The picker callback indexes this list, so it must be the list
     * bound in onCreate.
     */
    internal val boyJobs: List<String> by lazy {
        resources.getStringArray(R.array.boy_job_titles).toList()
    }

    internal val girlJobs: List<String> by lazy {
        resources.getStringArray(R.array.girl_job_titles).toList()
    }

    override fun getLayoutResId() = R.layout.activity_my_basic

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //状态栏浅色模式
        StatusBarHelper.statusBarLightMode(this)

        toolbar_basic.setNavigationOnClickListener { finish() }
        // The first access here builds both lazy pickers and binds their data before any row can
        // open them.
        pvBoyJob.setPicker(boyJobs)
        pvGirlJob.setPicker(girlJobs)

        rl_slogan.setOnClickListener {
            startActivityForResult<SloganActivity>(requestCodeForSlogan, "data" to tv_slogan.text.toString())
        }

        rl_brithday.setOnClickListener {
            pvTime.show()
        }

        rl_nick.setOnClickListener {
            startActivityForResult<NickActivity>(requestCodeForNick, "data" to tv_nick.text.toString())
        }

        rl_contact.setOnClickListener {
            startActivityForResult<ContactActivity>(requestCodeForContact, "data" to user.contactPhone, "data1" to user.contactName)
        }

        GlideHelper.loadAvatar(user.photo, iv_avatar)

        //昵称
        tv_nick.text = user.nickName
        //性别
        tv_sex.text = user.gender
        //生日
        tv_brithday.text = TimeHelper.formatBirthday(user.birthday)
        //职业
        tv_job.text = user.job
        //签名
        tv_slogan.text = user.signature
        //头像
        rl_avater.setOnClickListener { startActivityForResult<AvatarActivity>(requestCodeForAvatar, "data" to user.photo) }

        // With no emergency phone the hint asks the user to add one. Otherwise the row shows "已添加"
        // in grey and the hint is hidden.
        val phone = user.contactPhone
        if (phone.isNullOrEmpty()) {
            ic_hint.setText("为了确保紧急情况下可以联系到您的家人，请添加紧急联系人")
        } else {
            tv_contact.text = "已添加"
            tv_contact.setTextColor(Color.parseColor("#B0B0B0"))
            ic_hint.visibility = View.GONE
        }

        // Only "男" and "女" open a picker; any other gender value leaves the tap without effect.
        rl_job.setOnClickListener {
            when (user.gender) {
                "男" -> pvBoyJob.show()
                "女" -> pvGirlJob.show()
            }
        }

        // The dialog gets the current voice URL. Its record callback passes a path that is
        // uploaded after dismissal, and its delete callback dismisses and calls delVoice.
        rl_voice.setOnClickListener {
            RecordVoiceFragment().run {
                arguments = bundleOf("mVoiceUrl" to this@MyBasicActivity.mVoiceUrl)
                show(supportFragmentManager, "RecordVoiceFragment")
                this.setCallback { mPath ->
                    dismissAllowingStateLoss()
                    uploadVoice(mPath)
                }
                this.setDelCallback { dismissAllowingStateLoss(); delVoice() }
            }
        }
        // Loads the server's voice state so the label and mVoiceUrl are set before the user opens
        // the recorder.
        refreshVoice()
    }

    /**
     * Sends an empty map. mVoiceUrl and the label are cleared only when the success handler
     * receives a non-null body, and no failure handler is set here.
     */
    internal fun delVoice() {
        showLoading()
        val observable = SweetApp.instance.apis.delVoice(mutableMapOf())
        SimpleSubscriber<Any>().apply {
            callback {
                dismissLoading()
            }
            success { _, t ->
                if (t != null) {
                    mVoiceUrl = ""
                    tv_voice.text = "未添加"
                }
            }
        }.let {
            request(observable, it)
        }
    }
    /**
     * Reads voiceUrl from the user-permissions call. A non-null response with an empty or null
     * voiceUrl gives "未添加", anything else "已添加".
     */
    private fun refreshVoice() {
        showLoading()
        val observable = SweetApp.instance.apis.getUserPermissions(mutableMapOf())
        SimpleSubscriber<UserPermission>().apply {
            callback {
                dismissLoading()
            }
            success { _, t ->
                if (t != null) {
                    mVoiceUrl = t.voiceUrl
                    if (mVoiceUrl.isNullOrEmpty()) {
                        tv_voice.text = "未添加"
                    } else {
                        tv_voice.text = "已添加"
                    }
                }
            }
        }.let {
            request(observable, it)
        }
    }



    /**
     * An empty result does nothing. A local path such as "/sdcard/a.amr" is uploaded first, and
     * the returned data URL is then passed to addVoice. A value starting with "http" skips the
     * upload and is wrapped as a status-0 result, so it goes straight to addVoice.
     */
    internal fun uploadVoice(result: String) {
        if (!TextUtils.isEmpty(result)) {
            showLoading()

            val multipartBody = RequestBodyFactory.createUploadBody(null, "upload", result)
            val observable = (
                    if (!result.startsWith("http")) {
                        SweetApp.instance.apis.upload(multipartBody)
                    } else {
                        Observable.just<HttpResult<String>>(HttpResult<String>(0, "", result))
                    }).flatMap { t ->
                if (t.status != 0) {
                    return@flatMap Observable.error<HttpResult<Any>>(Throwable(t.msg))
                }
                // Set once addVoice has saved it; the success handler reads this field to pick the
                // label.
                SweetApp.instance.apis.addVoice(t.data?:"").doOnNext { if (it.status == 0) mVoiceUrl = t.data }
            }.compose(ObservableTransformer<HttpResult<Any>, HttpResult<Any>> { upstream ->
                upstream.subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
            })

            SimpleSubscriber<Any>().apply {
                callback {
                    dismissLoading()
                }
                failure { value, exception, msg ->
                    toast(msg)
                }

                // The label follows mVoiceUrl, which doOnNext sets only when addVoice returns
                // status 0, so another status leaves the earlier value in place.
                success { _, _ ->
                    toast("上传成功")
                    if (mVoiceUrl.isNullOrEmpty()) {
                        tv_voice.text = "未添加"
                    } else {
                        tv_voice.text = "已添加"
                    }
                }


            }.let {
                request(observable, it)
            }
        }
    }

    /**
     * Always sends every profile field, not just the one that changed. Shield numbers are joined
     * with commas and the trailing comma is cut: numbers 12 and 34 give "12,34," and then "12,34",
     * while an empty list gives "".
     */
    internal fun postProfile() {
        showLoading()
        val builder = StringBuilder()
        for (shield in user.shileds) {
            builder.append(shield.shieldNumber).append(",")
        }
        var shields = ""
        if (builder.isNotEmpty()) {
            shields = builder.substring(0, builder.length - 1)
        }
        val observable = SweetApp.instance.apis.improve(
                user.address, user.birthday, user.gender,
                user.invitationCode, user.job, user.nickName,
                user.photo, shields, user.signature
        )

        SimpleSubscriber<Any>().apply {
            callback {
                dismissLoading()
            }

            failure { value, exception, msg ->
                toast(msg)
            }

            // The user is persisted and broadcast only here. On failure the toast shows the
            // message and the in-memory user keeps the edit, but the stored JSON is not rewritten.
            success { data, entity ->
                putString("user", Gson().toJson(user))
                RongYunHelper.refreshUserInfo(user.id, user.nickName, user.photo)
                LocalBroadcastManager.getInstance(this@MyBasicActivity).sendBroadcast(Intent("action_modify_profile"))
            }
        }.let {
            request(observable, it)
        }
    }

    /**
     * Only RESULT_OK with a non-null intent is handled. The "data" extra carries the new value for
     * whichever request code matches.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && data != null) {
            val data1 = data.getStringExtra("data")
            if (requestCode == requestCodeForSlogan) {
                user.signature = data1
                tv_slogan.text = data1
                postProfile()

            } else if (requestCode == requestCodeForNick) {
                tv_nick.text = data1
                user.nickName = data1
                postProfile()
            } else if (requestCode == requestCodeForContact) {
                tv_contact.text = "已添加"
                ic_hint.visibility = View.GONE

                user.contactName = data.getStringExtra("data1")
                user.contactPhone = data1
                putString("user", Gson().toJson(user))
            } else if (requestCode == requestCodeForAvatar) {
                GlideHelper.loadAvatar(data1, iv_avatar)
                user.photo = data1
                postProfile()
            }
        }
    }

    /**
     * Shared styling for both job pickers, so they look the same. It returns the builder so the
     * lazy initializers can keep chaining.
     */
    private fun OptionsPickerBuilder.setPickerOptions(): OptionsPickerBuilder {
        return setContentTextSize(14)
                .setContentTextSize(14)
                .setTitleBgColor(ContextCompat.getColor(this@MyBasicActivity, R.color.colorWhite))
                .setCancelText("取消").setSubmitText("完成")
                .setSubmitColor(ContextCompat.getColor(this@MyBasicActivity, R.color.colorAccent))
                .setCancelColor(ContextCompat.getColor(this@MyBasicActivity, R.color.colorTitle))
    }
}
