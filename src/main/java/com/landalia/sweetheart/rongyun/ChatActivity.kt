/*
 * Runs a private chat screen on top of the RongIM conversation fragment, and gates sending and
 * calling on the current user's membership and coin balance as reported by the app's server.
 * onCreate reads the peer's targetId from the fragment's uri. It then fetches the peer's profile,
 * which sets isShield and the product button, and the remaining free counts, which fill
 * mSurplusNum and chatCount. Outgoing messages reach onSend, the RongIM send hook that onResume
 * registers through RongYunHelper. onSend holds back voice messages until checkHasSendMessage
 * approves them. The menu's report and shield flows, and the call checks, each ask the server
 * first and then update isShield or show a TipsDialog.
 */
package com.landalia.sweetheart.rongyun

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.content.LocalBroadcastManager
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.Toast
import com.google.gson.Gson
import com.landalia.sweetheart.R
import com.landalia.sweetheart.app.SweetApp
import com.landalia.sweetheart.base.TakePhotoActivity
import com.landalia.sweetheart.dialog.BottomSheetDialog
import com.landalia.sweetheart.dialog.ProductFragment
import com.landalia.sweetheart.dialog.TipsDialog
import com.landalia.sweetheart.dialog.VipDialog
import com.landalia.sweetheart.entity.ProfileEntity
import com.landalia.sweetheart.entity.SurplusNum
import com.landalia.sweetheart.entity.SysConfigEntity
import com.landalia.sweetheart.entity.UserEntity
import com.landalia.sweetheart.extension.putString
import com.landalia.sweetheart.extension.showCenterToast
import com.landalia.sweetheart.extension.userInfo
import com.landalia.sweetheart.helper.Callback1
import com.landalia.sweetheart.helper.TimeHelper
import com.landalia.sweetheart.net.RxZipSubscriber
import com.landalia.sweetheart.net.SimpleSubscriber
import com.landalia.sweetheart.ui.MemberActivity
import com.landalia.sweetheart.ui.MyAuthenticationActivity
import com.landalia.sweetheart.ui.RechargeActivity
import com.landalia.sweetheart.ui.ReportActivity
import io.rong.imkit.RongExtension
import io.rong.imkit.RongExtensionManager
import io.rong.imkit.RongIM
import io.rong.imkit.userInfoCache.RongUserInfoManager
import io.rong.imlib.IRongCallback
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.message.GIFMessage
import io.rong.message.ImageMessage
import io.rong.message.VoiceMessage
import kotlinx.android.synthetic.main.activity_chat.*
import org.devio.takephoto.model.TResult
import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class ChatActivity : TakePhotoActivity(), RongIM.OnSendMessageListener {

    override fun getLayoutResId(): Int {
        return R.layout.activity_chat
    }

    /**
     * Assigned from chatFragment.mRongExtension in onCreate; as a lateinit, reading it earlier
     * throws UninitializedPropertyAccessException.
     */
    lateinit var extension: RongExtension
    /**
     * Stays false until getProfileById returns. It picks which menu array is shown and which way
     * shield() goes, and is flipped only after shieldUser succeeds.
     */
    var isShield = false
    /**
     * Null until getSurplusNum returns, in onCreate or in audioCall. Its abChatMoney and
     * abVideoMoney fill the amounts in the tip and dialog texts.
     */
    var mSurplusNum: SurplusNum? = null
    /**
     * Read from the fragment uri's "targetId" query parameter; the !! throws if the uri lacks it.
     */
    lateinit var targetId: String
    /**
     * Matched in onActivityResult to tell the report result apart from results the base class
     * handles.
     */
    val requestCodeForReport: Int = 17

    /**
     * Resolved on first use. In onCreate that comes after super.onCreate, and the cast fails if
     * the fragment at R.id.conversation is not a ChatFragment.
     */
    private val chatFragment: ChatFragment by lazy {
        supportFragmentManager.findFragmentById(R.id.conversation) as ChatFragment
    }

    /**
     * Free chat count from the server; null when the response has no data. Comparisons treat null
     * as 0.
     */
    var chatCount: Int? = 0

    private val handler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        isTouchHide = false
        iv_more.setOnClickListener {
            // Both arrays are read by the same index: 0 opens the report screen, 1 toggles
            // shielding and 2 clears this conversation's messages.
            val items = resources.getStringArray(if (isShield) R.array.chat_more_new else R.array.chat_more)
            val fragment = BottomSheetDialog.newInstance(items)
            fragment.setCallback(object : Callback1<Int> {
                override fun run(data: Int) {
                    when (data) {
                        0 -> {
                            // The report result comes back to onActivityResult under
                            // requestCodeForReport.
                            startActivityForResult<ReportActivity>(requestCodeForReport, "userId" to targetId)
                        }
                        1 -> {
                            shield()
                        }
                        2 -> {
                            RongYunHelper.clearMessage(targetId)
                        }
                    }
                }
            })
            fragment.showDialog(supportFragmentManager)
        }
        // Reading uri and mRongExtension here relies on the fragment already being attached from
        // the layout.
        val uri = chatFragment.uri
        extension = chatFragment.mRongExtension
        targetId = uri.getQueryParameter("targetId")!!
        val title = uri.getQueryParameter("title")
        // With no title in the uri, the toolbar uses the cached RongIM user name, or the raw
        // targetId when no name is cached.
        if (title.isNullOrEmpty()) {
            toolbar.setText(RongUserInfoManager.getInstance().getUserInfo(targetId)?.name ?: targetId)
        } else {
            toolbar.setText(title)
        }
        //获取个人资料判断是否被屏蔽
        val api = SweetApp.instance.apis.getProfileById(targetId)
        request(api, SimpleSubscriber<ProfileEntity?>().apply {
            success {_, data ->
                isShield = data?.shielded ?: false
                if (data != null) {
                    val userBase = data.txUserBase
                    if (userBase != null) {
                        // The product button is hidden when the peer's gender is "男" and shown
                        // otherwise. It is left as laid out when the profile or its txUserBase is
                        // null.
                        if (userBase.gender == "男") {
                            iv_product.visibility = View.GONE
                        }else{
                            iv_product.visibility = View.VISIBLE
                        }
                    }
                }
            }
        })
        // The matching dismissLoading sits in the subscriber's callback block.
        showLoading()
        // With no logged-in user, "0" is sent as the user id.
        request(SweetApp.instance.apis.getSurplusNum(userInfo()?.id ?: "0", targetId), SimpleSubscriber<SurplusNum?>().apply {
            callback { dismissLoading() }
            success { _, data ->
                mSurplusNum = data
                chatCount = data?.abChat
                // Example: abChat of 0, or a null response, makes chatCount ≤ 0, so a current user
                // whose gender is "男" gets a tip quoting abChatMoney.
                if ((chatCount ?: 0) <= 0) {
                    val user = userInfo()
                    val gender = user?.gender
                    if (gender == "男") {
                        RongYunHelper.sendTipsMessage(targetId, String.format("您发送的消息已经超出限制，现每条消息扣除%d金币", data?.abChatMoney))
                    }
                }
            }

        })
    }

    /**
     * Sends the picked image into this conversation. Original paths ending in "gif" go out
     * uncompressed as a GIFMessage. Other paths become an ImageMessage built from the compressed
     * path plus the original path.
     */
    override fun takeSuccess(result: TResult?) {
        super.takeSuccess(result)
        result?.let {
            val image = result.image
            // The suffix test is case-sensitive, so "a.GIF" takes the ImageMessage branch.
            val messageContent = if (image.originalPath.endsWith("gif")) {
                GIFMessage.obtain(Uri.parse("file://" + image.originalPath))
            } else {
                ImageMessage.obtain(Uri.parse("file://" + image.compressPath), Uri.parse("file://" + image.originalPath))
            }
            RongIM.getInstance().sendImageMessage(Conversation.ConversationType.PRIVATE, targetId, messageContent, "", "", object : RongIMClient.SendImageMessageCallback() {
                override fun onAttached(p0: Message?) {

                }

                override fun onError(message: Message?, code: RongIMClient.ErrorCode?) {
                    // Only the GIF size-limit error gets a toast; other send errors pass silently.
                    if (code === RongIMClient.ErrorCode.RC_GIF_MSG_SIZE_LIMIT_EXCEED) {
                        Toast.makeText(this@ChatActivity, "发送的Gif图不能超过2M", Toast.LENGTH_SHORT).show()
                    }
                }

                override fun onSuccess(p0: Message?) {

                }

                override fun onProgress(p0: Message?, p1: Int) {

                }
            })
        }
    }

    //已经开通会员返回true
    private fun checkVip(): Boolean {
        val user = userInfo()
        // Membership needs a non-empty vipEndTime for which TimeHelper.compareTime returns true.
        return user != null && !TextUtils.isEmpty(user.vipEndTime) && TimeHelper.compareTime(user.vipEndTime ?: "0")
    }

    /**
     * Answers through the callback, possibly after an async history lookup. A member gets true at
     * once and no user gets false. Otherwise a history of 2 messages gives true, while 3 or more
     * shows VipDialog and gives false. The dialog's choice 0 finishes the chat, 1 opens
     * authentication and 2 opens membership.
     */
    fun checkVip(callback: (Boolean) -> Unit) {
        //已开通会员返回true；未开通会员，历史消息少于3条返回true
        val user = userInfo()
        if (user != null) {
            if (!TextUtils.isEmpty(user.vipEndTime) && TimeHelper.compareTime(user.vipEndTime ?: "0")) {
                callback(true)
                return
            }
            RongYunHelper.getHistoryMessageCount(targetId, object : Callback1<Int> {
                override fun run(data: Int) {
                    if (data >= 3) {
                        val fragment = VipDialog()
                        fragment.showDialog(supportFragmentManager)
                        fragment.setCallback(object : Callback1<Int> {
                            override fun run(data: Int) {
                                when (data) {
                                    0 -> {
                                        finish()
                                    }
                                    1 -> {
                                        startActivity<MyAuthenticationActivity>()
                                    }
                                    2 -> {
                                        startActivity<MemberActivity>()
                                    }
                                }
                            }

                        })
                        callback(false)
                    } else {
                        callback(true)
                    }
                }

            })
        } else {
            callback(false)
        }
    }

    /**
     * Only a current user whose gender is "男" is checked; everyone else gets true at once. The
     * check fetches the user and the surplus counts together, and fails with false when the
     * refreshed user has no ryToken. The refreshed user is saved under "user" before golds are
     * read through userInfo().
     */
    fun audioCall(callback: (Boolean) -> Unit) {
        val user = userInfo()
        if (user?.gender == "男") {
            showLoading()
            zip(SweetApp.instance.apis.info(), SweetApp.instance.apis.getSurplusNum(userInfo()?.id ?: "0", targetId), object : RxZipSubscriber<UserEntity, SurplusNum>() {
                override fun onZipSuccess(t1: UserEntity?, t2: SurplusNum?) {
                    mSurplusNum = t2
                    if (!TextUtils.isEmpty(t1?.ryToken)) {
                        putString("user", Gson().toJson(t1))
                        val gold = userInfo()?.golds?.toInt() ?: 0
                        // Example: abVideoMoney 10 with 5 golds and abVideo 0 shows the recharge
                        // prompt and answers false. With abVideo 1 the call goes on to the confirm
                        // dialog.
                        if (mSurplusNum?.abVideoMoney ?: 0 > gold && (mSurplusNum?.abVideo ?: 0) <= 0) {
                            val fragment = TipsDialog.newInstance("提示", "金币不足，是否前往充值？", "我再想想", "前往充值")
                            fragment.show(supportFragmentManager, "TipsDialog")
                            fragment.setCallback(object : Callback1<Int> {
                                override fun run(data: Int) {
                                    fragment.dismissAllowingStateLoss()
                                    when (data) {
                                        1 -> startActivity<RechargeActivity>()
                                    }
                                }

                            })
                            callback(false)
                            return
                        }
                        // On the confirm dialog, choice 1 approves the call and choice 0 declines
                        // it.
                        val fragment = TipsDialog.newInstance("提示", String.format("与她语音通话每分钟需要消耗%d金币，是否确认呼叫~", mSurplusNum?.abVideoMoney), "我再想想", "立即呼叫")
                        fragment.showDialog(supportFragmentManager)
                        fragment.setCallback(object : Callback1<Int> {
                            override fun run(data: Int) {
                                fragment.dismissAllowingStateLoss()
                                when (data) {
                                    1 -> {
                                        callback(true)
                                    }
                                    0 -> {
                                        callback(false)
                                    }
                                }
                            }

                        })
                    } else {
                        callback(false)
                    }
                }

                // Runs as the zip's completion hook and clears the loading shown before the zip.
                override fun onCallback() {
                    dismissLoading()
                }

                // A failed zip toasts the server message and denies the call.
                override fun onFailure(code: Int, t: UserEntity?, msg: String) {
                    Toast.makeText(this@ChatActivity, msg, Toast.LENGTH_SHORT).show()
                    callback(false)
                }

            })
        } else {
            callback(true)
        }
    }

    /**
     * Uses the mSurplusNum already fetched, and both dialog choices answer true, so the dialog
     * only tells the user the per-minute cost.
     */
    fun audioBeCall(callback: (Boolean) -> Unit) {
        //男性用户接听语音通话前提示扣费
        val user = userInfo()
        if (user?.gender == "男") {
            val fragment = TipsDialog.newInstance("提示", String.format("本次语音通话每分钟需要消耗%d金币~", mSurplusNum?.abVideoMoney), null, "确定")
            fragment.showDialog(supportFragmentManager)
            fragment.setCallback(object : Callback1<Int> {
                override fun run(data: Int) {
                    fragment.dismissAllowingStateLoss()
                    when (data) {
                        1 -> callback(true)
                        0 -> callback(true)
                    }
                }

            })
        } else {
            callback(true)
        }
    }

    /**
     * Members pass at once. Others first charge through chatPay(targetId, 1). Success allows the
     * send, and the current user with gender "男" then gets a tip quoting abChatMoney.
     */
    fun checkHasSendMessage(callback: (Boolean) -> Unit) {
        //非会员发送消息前调用扣费接口，金币不足时提示充值
        if (checkVip())
            callback(true)
        else {
            showLoading()
            val api = SweetApp.instance.apis.chatPay(targetId, 1)
            request(api, SimpleSubscriber<Any?>().apply {
                this.callback { dismissLoading() }
                success { _, _ ->
                    callback(true)
                    if (userInfo()?.gender == "男") {
                        RongYunHelper.sendTipsMessage(targetId, String.format("您发送的消息已经超出限制，现每条消息扣除%d金币", mSurplusNum?.abChatMoney))
                    }
                }
                failure { code, data, _ ->
                    if (code == 1000 && (data is Int || data is Double)) {
                        chatCount = (data as Number).toInt()
                        callback(true)
                        if (chatCount!! <= 0) {
                            val user = userInfo()
                            if (user?.gender == "男") {
                                RongYunHelper.sendTipsMessage(targetId, String.format("您发送的消息已经超出限制，现每条消息扣除%d金币", mSurplusNum?.abChatMoney))
                            }
                        }
                        // Leaving here skips the recharge prompt meant for every other failure.
                        return@failure
                    }
                    // Any other failure blocks the send and offers a recharge.
                    callback(false)
                    val fragment = TipsDialog.newInstance("提示", "金币不足，是否前往充值？", "我再想想", "前往充值")
                    fragment.show(supportFragmentManager, "TipsDialog")
                    fragment.setCallback(object : Callback1<Int> {
                        override fun run(data: Int) {
                            fragment.dismissAllowingStateLoss()
                            if (data == 1) {
                                startActivity<RechargeActivity>()
                            }
                        }
                    })
                }
            })
        }
    }

    /**
     * Changes the RongIM blacklist first and calls the server only after that succeeds. Either
     * failure leaves isShield as it was.
     */
    internal fun shield() {
        if (isShield) {
            showLoading()
            RongYunHelper.removeFromBlacklist(targetId) { success, msg ->
                dismissLoading()
                if (!success) {
                    Toast.makeText(this@ChatActivity, msg, Toast.LENGTH_SHORT).show()
                } else {
                    shieldOnServer()
                }
            }
        } else {
            showLoading()
            RongYunHelper.addToBlacklist(targetId) { success, msg ->
                dismissLoading()
                if (!success) {
                    Toast.makeText(this@ChatActivity, msg, Toast.LENGTH_SHORT).show()
                } else {
                    shieldOnServer()
                }
            }
        }
    }

    private fun shieldOnServer() {
        showLoading()
        request(SweetApp.instance.apis.shieldUser(targetId), SimpleSubscriber<String?>().apply {
            callback { dismissLoading() }
            failure { _, _, msg ->
                Toast.makeText(this@ChatActivity, msg, Toast.LENGTH_SHORT).show()
            }
            success { _, _ ->
                showCenterToast(this@ChatActivity, if (isShield) "取消屏蔽成功！" else "屏蔽成功！")
                isShield = !isShield
                // Local receivers of "action_shield" are told only after the server has confirmed
                // the change.
                LocalBroadcastManager.getInstance(this@ChatActivity).sendBroadcast(Intent("action_shield"))
            }
        })

    }

    override fun onSent(p0: Message?, p1: RongIM.SentMessageErrorCode?): Boolean {
        return false
    }

    /**
     * Every outgoing message first fires a sendMsg request whose result is ignored. A voice
     * message whose sentStatus is still null is held back: this hook returns null and resends it
     * only after checkHasSendMessage approves. All other messages go to SendMessageListener.
     */
    override fun onSend(message: Message): Message? {
        val api = SweetApp.instance.apis.sendMsg()
        val simple = SimpleSubscriber<Any?>()
        request(api, simple)
        val content = message.content
        if (content is VoiceMessage && message.sentStatus == null) {
            checkHasSendMessage {
                if (it) {
                    // Setting sentStatus before resending means that, should the message come back
                    // through onSend, it no longer matches the null check and goes to
                    // SendMessageListener.
                    message.sentStatus = Message.SentStatus.SENDING
                    RongIM.getInstance().sendMessage(message, "", "", object : IRongCallback.ISendMessageCallback {
                        override fun onSuccess(p0: Message?) {

                        }

                        override fun onError(p0: Message, p1: RongIMClient.ErrorCode?) {

                        }

                        override fun onAttached(p0: Message?) {
                        }

                    })
                }
            }
            return null
        }
        return SendMessageListener().onSend(message)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the report request is handled here; every other result goes to the base class,
        // which handles photo picking.
        if (requestCode == requestCodeForReport) {
            if (resultCode == Activity.RESULT_OK) {
                showLoading()
                val api = SweetApp.instance.apis.sysConfig()
                val simple = SimpleSubscriber<SysConfigEntity?>()
                simple.callback { dismissLoading() }
                simple.failure { _, _, msg ->
                    Toast.makeText(this@ChatActivity, msg, Toast.LENGTH_SHORT).show()
                }
                simple.success { _, data ->
                    data?.let {
                        // The phone number is appended last, so the spans cover [msg.length -
                        // platPhone.length, msg.length). Example: a 5-character number in a
                        // 40-character msg gets spans from 35 to 40.
                        val msg = "您的举报我们已经收到，并警告用户。如有紧急情况，请联系我们。\n${data.platPhone}"
                        val content = SpannableString(msg)
                        content.setSpan(StyleSpan(Typeface.BOLD), msg.length - data.platPhone.length, msg.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                        content.setSpan(AbsoluteSizeSpan(16, true), msg.length - data.platPhone.length, msg.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                        content.setSpan(object : ClickableSpan() {
                            override fun onClick(widget: View) {
                                val intent = Intent(Intent.ACTION_DIAL)
                                intent.data = Uri.parse("tel:" + data.platPhone)
                                startActivity(intent)
                            }

                            // Left empty so the number keeps its bold size styling without the
                            // link colour and underline that ClickableSpan applies by default.
                            override fun updateDrawState(ds: TextPaint) {

                            }
                        }, msg.length - data.platPhone.length, msg.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                        TipsDialog.newInstance("提示", content).showDialog(supportFragmentManager)
                    }
                }
                // The request starts only after all handlers are attached to the subscriber.
                request(api, simple)
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onBackPressed() {
        // The fragment gets the first chance to consume Back; if it does not, the activity
        // finishes.
        if (!chatFragment.onBackPressed()) {
            finish()
        }
    }

    /**
     * Read on each use. It throws NoSuchElementException when no extension module is registered,
     * and ClassCastException when the first one is not an ExtensionModule.
     */
    private val module get() = RongExtensionManager.getInstance().extensionModules.first() as ExtensionModule

    /**
     * The chat on screen holds the send listener and the plugins' owner; a chat opened on top of
     * this one takes them until Back brings this one to the front again.
     */
    override fun onResume() {
        super.onResume()
        RongYunHelper.setSendMessageListener(this)
        module.setOwner(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the listener so the helper stops calling into this activity after it is
        // destroyed, unless another chat holds it by now.
        if (module.owner === this) RongYunHelper.setSendMessageListener(null)
    }

    /**
     * Takes a View so it can act as a click handler. It opens ProductFragment with targetId passed
     * as "userId".
     */
    fun onProduct(view: View) {
        val fragment = ProductFragment()
        val bundle = bundleOf("userId" to targetId)
        fragment.arguments = bundle
        fragment.show(supportFragmentManager, "ProductFragment")
    }

}
