/*
 * Shows another user's profile, fetched by the id in the "data" extra, and lets the viewer follow
 * or unfollow, shield or unshield, chat, report, open photos or videos and play a voice clip.
 * onCreate wires the photo strip and the audio manager, then loadProfile fills the views. The
 * follow state is kept in tv_like's tag and the shield state in tv_shield's visibility. shield()
 * and follow() first update the RongYun blacklist where needed, then call the server, then flip
 * those two states, send local broadcasts and set the modify flags. onBackPressed returns the
 * final states as the result only when something changed.
 */
package com.landalia.sweetheart.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.AnimationDrawable
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.GridLayout
import android.support.v7.widget.LinearLayoutManager
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.landalia.sweetheart.R
import com.landalia.sweetheart.adapter.PhotoAdapter
import com.landalia.sweetheart.app.SweetApp
import com.landalia.sweetheart.base.BaseNetActivity
import com.landalia.sweetheart.dialog.BottomSheetDialog
import com.landalia.sweetheart.dialog.TipsDialog
import com.landalia.sweetheart.entity.PhotoEntity
import com.landalia.sweetheart.entity.ProfileEntity
import com.landalia.sweetheart.entity.SysConfigEntity
import com.landalia.sweetheart.extension.dp2px
import com.landalia.sweetheart.extension.isGuest
import com.landalia.sweetheart.extension.showCenterToast
import com.landalia.sweetheart.extension.userInfo
import com.landalia.sweetheart.helper.Callback1
import com.landalia.sweetheart.helper.GlideHelper
import com.landalia.sweetheart.helper.TimeHelper
import com.landalia.sweetheart.net.SimpleSubscriber
import com.landalia.sweetheart.rongyun.RongYunHelper
import com.landalia.sweetheart.utils.audio.AudioPlayListener
import com.landalia.sweetheart.utils.audio.AudioPlayManager

import kotlinx.android.synthetic.main.activity_profile.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

import java.util.ArrayList
import java.util.Random

/**
 * Implements AudioPlayListener so that the audio manager's start, stop and completion callbacks
 * drive the play icon's animation.
 */
class ProfileActivity : BaseNetActivity(), AudioPlayListener {

    private val photoAdapter by lazy {
        // The dp_75 dimension is converted to whole pixels, and the call yields null if resources
        // is null.
        PhotoAdapter(resources?.getDimension(R.dimen.dp_75)?.toInt())
    }
    /**
     * getStringExtra can return null, and this id is passed unchanged to every API and RongYun
     * call below.
     */
    private val userId by lazy { intent.getStringExtra("data") }
    /**
     * followOnServer picks a random entry from this array as a greeting after a new follow.
     */
    private val messages by lazy { resources.getStringArray(R.array.hell_messages) }
    /**
     * This code must match the check in onActivityResult for the report confirmation dialog to
     * appear.
     */
    private val requestCodeForReport = 17
    /**
     * The logged-in user is read once and cached here, and onProfileClick uses it to block acting
     * on one's own profile.
     */
    private val user by lazy { userInfo() }
    /**
     * Set only after a successful server change, and onBackPressed reads it to decide whether to
     * return a result.
     */
    private var shieldModify = false
    private var followModify = false
    private var playManager: AudioPlayManager? = null

    override fun getLayoutResId() = R.layout.activity_profile

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        rv_photos.adapter = photoAdapter
        rv_photos.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        // Items of type 1 open the image viewer with only the type-1 URLs. For example, with items
        // [image A, video V, image B], tapping B passes [A, B] with index 1. Items of type 2 open
        // the video player with their single URL.
        photoAdapter.setOnItemClickListener { _, _, position ->
            val photoEntity = photoAdapter.data[position]
            when (photoEntity.itemType) {
                1 -> {
                    val photos = ArrayList<String>()
                    val data = photoAdapter.data
                            .filter { it.itemType == 1 }
                            .map { it.photo }
                    photos.addAll(data)
                    val index = photos.indexOf(photoEntity.photo)
                    startActivity<ViewPhotoActivity>("data" to photos, "index" to index)
                }

                2 -> {
                    startActivity<VideoActivity>("url" to photoEntity.photo)
                }
            }
            val photos = ArrayList<String>()
            val data = photoAdapter.data.map { it.photo }
            photos.addAll(data)
        }
        loadProfile()
        playManager = AudioPlayManager.getInstance()
        // Registering the manager as an observer lets it receive this activity's lifecycle events.
        lifecycle.addObserver(playManager!!)
        playManager?.setAudioPlayListener(this)
    }

    /**
     * A failed load shows the message and closes the activity, so the page is never left without a
     * profile.
     */
    private fun loadProfile() {
        showLoading()
        // Guests load the profile through getGuestProfileById, and everyone else through
        // getProfileById.
        val observable = if (isGuest()) {
            SweetApp.getInstance().apis.getGuestProfileById(userId)
        } else {
            SweetApp.getInstance().apis.getProfileById(userId)
        }
        request(observable, SimpleSubscriber<ProfileEntity>().apply {
            callback { dismissLoading() }
            failure { _, _, msg ->
                Toast.makeText(this@ProfileActivity, msg, Toast.LENGTH_SHORT).show()
                finish()
            }
            success { _, entity ->
                entity ?: return@success
                val photo = entity.txUserBase.photo
                GlideHelper.loadRoundImage(photo, 10f, iv_photo, R.mipmap.ic_default_avatar)
                tv_nick.text = entity.txUserBase.nickName
                tv_age.text = TimeHelper.computeAgeByBirthday(entity.txUserBase.birthday).toString()
                // Only an exact match with this gender literal selects the boy background, and any
                // other value, including null, gets the girl background.
                val pic = if (entity.txUserBase.gender == "男") R.mipmap.ic_boy_bg else R.mipmap.ic_girl_bg
                tv_age.setBackgroundResource(pic)
                tv_slogan.text = entity.txUserBase.signature
                tv_job.text = entity.txUserBase.job
                // The GPS city is preferred, and the stored address is used only when it is null
                // or empty.
                tv_address.text = if (entity.txUserBase.gpsCity.isNullOrEmpty()) {
                    entity.txUserBase.address
                } else {
                    entity.txUserBase.gpsCity
                }
                // The other methods treat VISIBLE as "shielded". INVISIBLE, rather than GONE,
                // keeps the label's space in the layout.
                tv_shield.visibility = if (entity.shielded) View.VISIBLE else View.INVISIBLE
                tv_like.setCompoundDrawablesWithIntrinsicBounds(
                        if (entity.followed) R.mipmap.ic_like_on else R.mipmap.ic_like, 0, 0, 0)
                // The tag holds the followed state as a Boolean. follow(), followOnServer() and
                // onBackPressed() read it with `as Boolean`, so they rely on this having run
                // first.
                tv_like.tag = entity.followed
                // The photo card is made visible only when the profile has images.
                if (entity.txUserImgs.isNotEmpty()) {
                    card_photo.visibility = View.VISIBLE
                    photoAdapter.addData(entity.txUserImgs.map { PhotoEntity(it.picUrl) })
                }
                // Each detail row shows a fixed placeholder when its field is null.
                tv_high.text = "身高        ${entity.txUserDetail.height ?: "暂无"}"
                tv_marriage.text = "婚姻状况        ${entity.txUserDetail.marriage ?: "暂无"}"
                tv_shape.text = "体型        ${entity.txUserDetail.shape ?: "暂无"}"
                tv_drink.text = "是否饮酒        ${entity.txUserDetail.drink ?: "暂无"}"
                tv_edc.text = "学历        ${entity.txUserDetail.edu ?: "暂无"}"
                tv_smoke.text = "是否抽烟        ${entity.txUserDetail.smoke ?: "暂无"}"
                tv_income.text = "年收入    ${entity.txUserDetail.income ?: "暂无"}"
                if (entity.txTags.isNotEmpty()) {
                    // At most five tags are shown, laid out three per row.
                    val sub = if (entity.txTags.size > 5) entity.txTags.subList(0, 5) else entity.txTags
                    sub.forEachIndexed { i, hobbyEntity ->
                        val tv = TextView(this@ProfileActivity)
                        tv.text = hobbyEntity.title
                        tv.setTextColor(Color.parseColor("#FFFFFF"))
                        tv.textSize = 12f
                        tv.gravity = Gravity.CENTER
                        // The first two tags each get their own shape, and every later tag shares
                        // the third.
                        val background = when (i) {
                            0 -> R.drawable.shape_label
                            1 -> R.drawable.shape_label1
                            else -> R.drawable.shape_label2
                        }
                        tv.setBackgroundResource(background)
                        // The row is i / 3 and the column is i % 3, so the fifth tag (i = 4) lands
                        // at row 1, column 1.
                        val layoutParams = GridLayout.LayoutParams(GridLayout.spec(i / 3, 1f),
                                GridLayout.spec(i % 3, 0f))
                        layoutParams.rightMargin = dp2px(16f)
                        layoutParams.bottomMargin = dp2px(16f)
                        layoutParams.width = dp2px(72f)
                        layout_labels.addView(tv, layoutParams)
                    }
                }
                // voicePlay reads the URL back from this tag, and the button stays hidden when
                // there is no voice clip.
                if (entity.txUserBase.voiceUrl.isNullOrEmpty()) {
                    iv_play.visibility = View.GONE
                } else {
                    iv_play.visibility = View.VISIBLE
                    iv_play.tag = entity.txUserBase.voiceUrl
                }
            }
        })
    }

    /**
     * Toggles the shield. The current state comes from tv_shield's visibility: visible means the
     * user is shielded, so they are removed from the blacklist; otherwise they are added.
     */
    private fun shield() {
        if (tv_shield.visibility == View.VISIBLE) {
            showLoading()
            // The server-side shield in shieldOnServer() is called only if the RongYun blacklist call
            // succeeds; on failure nothing else changes.
            RongYunHelper.removeFromBlacklist(userId) { success, msg ->
                dismissLoading()
                if (success) {
                    shieldOnServer()
                } else {
                    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
                }
            }
        } else {
            showLoading()
            RongYunHelper.addToBlacklist(userId) { success, msg ->
                dismissLoading()
                if (success) {
                    shieldOnServer()
                } else {
                    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Calls the same shieldUser endpoint in both directions. The success text and the new state
     * are both chosen from the visibility before it is flipped.
     */
    private fun shieldOnServer() {
        showLoading()
        val observable = SweetApp.getInstance().apis.shieldUser(userId)
        request(observable, SimpleSubscriber<String>().apply {
            callback { dismissLoading() }
            failure { _, _, msg ->
                Toast.makeText(this@ProfileActivity, msg, Toast.LENGTH_SHORT).show()
            }
            success { _, _ ->
                val text = if (tv_shield.visibility == View.VISIBLE) {
                    "取消屏蔽成功！"
                } else {
                    "屏蔽成功！"
                }
                showCenterToast(text)
                LocalBroadcastManager.getInstance(this@ProfileActivity).sendBroadcast(Intent("action_shield"))
                // Shielding also drops the follow. The like icon is reset, the tag is set to false
                // and a follow broadcast is sent, because a shielded user cannot stay followed.
                if (tv_shield.visibility == View.VISIBLE) {
                    tv_shield.visibility = View.INVISIBLE
                } else {
                    tv_shield.visibility = View.VISIBLE
                    tv_like.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_like, 0, 0, 0)
                    LocalBroadcastManager.getInstance(this@ProfileActivity).sendBroadcast(Intent("action_follow"))
                    tv_like.tag = false
                }
                // This runs only after server success, so onBackPressed reports a change only if
                // one really happened.
                shieldModify = true
            }
        })
    }

    /**
     * Only following a shielded user needs the blacklist removal first. Unfollowing, or following
     * a user who is not shielded, goes straight to the server.
     */
    private fun follow() {
        val followed = tv_like.tag as Boolean
        if (!followed) {
            if (tv_shield.visibility == View.VISIBLE) {
                showLoading()
                RongYunHelper.removeFromBlacklist(userId) { success, msg ->
                    dismissLoading()
                    if (success) {
                        followOnServer()
                    } else {
                        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
                    }
                }
                // Return so that followOnServer runs only from the callback, after the blacklist
                // removal has succeeded.
                return
            }
        }
        followOnServer()
    }

    /**
     * Calls the same followUser endpoint to follow and to unfollow. The tag read on success is the
     * state before the change, and it is flipped only at the end.
     */
    private fun followOnServer() {
        showLoading()
        val observable = SweetApp.getInstance().apis.followUser(userId)
        request(observable, SimpleSubscriber<String>().apply {
            callback { dismissLoading() }
            failure { _, _, msg ->
                Toast.makeText(this@ProfileActivity, msg, Toast.LENGTH_SHORT).show()
            }
            success { _, _ ->
                val followed = tv_like.tag as Boolean
                val text = if (followed) {
                    "取消喜欢成功！"
                } else {
                    "关注成功！"
                }
                showCenterToast(text)
                // On a new follow, the viewer's own nickname, age, address and job are joined with
                // "、" and sent to the followed user as a user-info message.
                if (!followed) {
                    val entity = userInfo()
                    // A missing birthday counts as age 0, as in the lists. The !! throws when
                    // there is no logged-in user.
                    RongYunHelper.sendUserInfoMessage(userId, "${entity?.nickName}、${TimeHelper.computeAgeByBirthday(entity?.birthday ?: "")}、${entity?.address}、${entity?.job} ", entity!!.tags, entity.photo, 1) { }
                }
                LocalBroadcastManager.getInstance(this@ProfileActivity).sendBroadcast(Intent("action_follow"))
                tv_like.setCompoundDrawablesWithIntrinsicBounds(
                        if (followed) R.mipmap.ic_like else R.mipmap.ic_like_on, 0, 0, 0)
                // Following clears any shield. The shield broadcast is sent only if the user was
                // shielded, but the label is hidden in either case.
                if (!followed) {
                    if (tv_shield.visibility == View.VISIBLE) {
                        LocalBroadcastManager.getInstance(this@ProfileActivity).sendBroadcast(Intent("action_shield"))
                    }
                    tv_shield.visibility = View.INVISIBLE
                    // The index is drawn from 0 to 19, so only the first twenty entries of the
                    // array can be picked.
                    val message = messages[Random().nextInt(20)]
                    RongYunHelper.sendTextMessage(userId.toString(), message)
                }
                // Flipping the tag last keeps it equal to the server state, which the next click
                // and onBackPressed depend on.
                tv_like.tag = !followed
                followModify = true
            }
        })
    }

    /**
     * Plays the URL stored in the view's tag by loadProfile. A null tag becomes the string "null"
     * through toString.
     */
    fun voicePlay(view: View) {
        val tag = view.tag.toString()
        playManager?.playSound(tag)
    }

    /**
     * Each call inflates a new AnimationDrawable. Playing shows it and starts it, and any other
     * state shows the static last frame.
     */
    private fun play(updateView: ImageView, playing: Boolean) {
        val animationDrawable: AnimationDrawable = resources.getDrawable(R.drawable.voice_receive_play) as AnimationDrawable
        if (playing) {
            updateView.setImageDrawable(animationDrawable)
            animationDrawable.start()
        } else {
            updateView.setImageResource(R.mipmap.ic_voice_receive_play4)
            animationDrawable.stop()
        }
    }

    /**
     * Fired when playback begins, and starts the icon animation.
     */
    override fun startPlay(mediaPlayer: MediaPlayer?) {
        play(iv_play, true)
    }

    override fun playProgress(mPlayer: MediaPlayer?, currentPosition: Int) {
    }

    override fun stopPlay() {
        play(iv_play, false)
    }

    /**
     * Both a stop and a natural completion return the icon to its static frame.
     */
    override fun completionPlay(mediaPlayer: MediaPlayer?) {
        play(iv_play, false)
    }

    /**
     * Guests are stopped by isGuest(true) before any action. The like and chat actions also return
     * silently when no user is cached, and they refuse when the profile id matches the viewer's
     * own id.
     */
    fun onProfileClick(view: View) {
        if (isGuest(true)) return
        when (view.id) {
            R.id.tv_like -> {
                user ?: return
                if (user!!.id != userId) {
                    follow()
                } else {
                    Toast.makeText(this, "不能标记喜欢自己哦~", Toast.LENGTH_SHORT).show()
                }
            }
            R.id.tv_chat -> {
                user ?: return
                if (user!!.id != userId) {
                    RongYunHelper.startConversation(this, userId, tv_nick.text.toString())
                } else {
                    Toast.makeText(this, "不能和自己聊天哦~", Toast.LENGTH_SHORT).show()
                }
            }
            R.id.iv_more -> {
                // The menu text depends on the shield state, but the indices mean the same in
                // both: 0 opens the report screen and 1 toggles the shield.
                val data = resources.getStringArray(if (tv_shield.visibility == View.VISIBLE)
                    R.array.profile_more_new else R.array.profile_more)
                val dialog = BottomSheetDialog.newInstance(data)
                val callback = object : Callback1<Int> {
                    override fun run(data: Int) {
                        when (data) {
                            0 -> {
                                // Started for a result so that a confirmed report comes back
                                // through onActivityResult and shows the contact dialog.
                                startActivityForResult<ReportActivity>(requestCodeForReport, "userId" to userId.toString())
                            }
                            1 -> {
                                shield()
                            }
                        }
                    }
                }
                dialog.setCallback(callback)
                dialog.showDialog(supportFragmentManager)
            }
        }
    }

    /**
     * A result is set only when the follow or shield state changed, carrying the final follow tag
     * and shield visibility. Otherwise the caller receives the default result.
     */
    override fun onBackPressed() {
        if (shieldModify || followModify) {
            val intent = Intent()
            intent.putExtra("isFollowed", tv_like.tag as Boolean)
            intent.putExtra("isShield", tv_shield.visibility == View.VISIBLE)
            setResult(Activity.RESULT_OK, intent)
        }
        finish()
    }

    /**
     * Fetches the system config and shows a dialog whose last line is the platform phone number,
     * set in bold at 16dp and made clickable to open the dialer.
     */
    private fun showReportDialog() {
        showLoading()
        val observable = SweetApp.getInstance().apis.sysConfig()
        request(observable, SimpleSubscriber<SysConfigEntity>().apply {
            callback { dismissLoading() }
            failure { _, _, msg ->
                Toast.makeText(this@ProfileActivity, msg, Toast.LENGTH_SHORT).show()
            }
            success { _, entity ->
                val text = "您的举报我们已经收到，并警告用户。如有紧急情况，请联系我们。\n${entity?.platPhone}"
                val ss = SpannableString(text)
                // Every span covers the last platPhone.length characters, which is exactly the
                // appended number. When the number is null the offset is 0, so the spans cover an
                // empty range at the end.
                ss.setSpan(StyleSpan(Typeface.BOLD), text.length - (entity?.platPhone?.length ?: 0), text.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                ss.setSpan(AbsoluteSizeSpan(16, true), text.length - (entity?.platPhone?.length ?: 0), text.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                val clickableSpan = object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        val intent = Intent(Intent.ACTION_DIAL)
                        intent.data = Uri.parse("tel:${entity?.platPhone}")
                        startActivity(intent)
                    }

                    // Left empty so the span keeps the bold and size styling above, without the
                    // default link color and underline.
                    override fun updateDrawState(ds: TextPaint) {
                    }
                }
                ss.setSpan(clickableSpan, text.length - (entity?.platPhone?.length ?: 0), text.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                TipsDialog.newInstance("提示", ss).showDialog(supportFragmentManager)
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful return from ReportActivity, matched by the request code, shows the
        // report confirmation.
        if (requestCode == requestCodeForReport && resultCode == Activity.RESULT_OK) {
            showReportDialog()
        }
    }
}
