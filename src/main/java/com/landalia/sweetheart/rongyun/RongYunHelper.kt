/*
 * Wraps the RongCloud IM and call SDKs behind one singleton so the app can set up chat, log in and
 * out, show conversations and send messages. Setup is in initRongyun, which must run before any
 * other method here touches RongIM. A shared call listener, added on login and removed on logout,
 * shows a per-minute price tip to some users on an incoming call and, once a call connects,
 * charges the user every minute through the app's API, hanging up when a charge fails. Other
 * methods pass private-chat requests straight to RongIM and report results through the callbacks
 * they are given.
 */
package com.landalia.sweetheart.rongyun

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.support.annotation.IdRes
import android.support.v4.app.FragmentActivity
import android.support.v4.app.FragmentManager
import android.util.Log
import android.view.SurfaceView
import com.landalia.sweetheart.app.SweetApp
import com.landalia.sweetheart.dialog.TipsDialog
import com.landalia.sweetheart.entity.SurplusNum
import com.landalia.sweetheart.extension.showCenterToast
import com.landalia.sweetheart.extension.userInfo
import com.landalia.sweetheart.helper.Callback1
import com.landalia.sweetheart.net.SimpleSubscriber
import com.landalia.sweetheart.ui.MConversationListFragment
import com.landalia.sweetheart.ui.RechargeActivity
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.rong.callkit.RongCallProxy
import io.rong.callkit.util.ProxyRongCallListener
import io.rong.calllib.RongCallClient
import io.rong.calllib.RongCallCommon
import io.rong.calllib.RongCallSession
import io.rong.imkit.IExtensionModule
import io.rong.imkit.RongContext
import io.rong.imkit.RongExtensionManager
import io.rong.imkit.RongIM
import io.rong.imkit.manager.IUnReadMessageObserver
import io.rong.imkit.manager.SendImageManager
import io.rong.imkit.model.Event
import io.rong.imlib.IRongCallback
import io.rong.imlib.RongCommonDefine
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.imlib.model.UserInfo
import io.rong.message.RichContentMessage
import io.rong.message.TextMessage
import org.jetbrains.anko.startActivity
import java.util.concurrent.TimeUnit

object RongYunHelper {

    /**
     * Holds the observer from the latest unreadCount call; each call replaces it, and logout
     * removes whichever one is stored here.
     */
    private var iUnReadMessageObserver: IUnReadMessageObserver? = null

    /**
     * Only ever written in this object, set back to 5 by logout.
     */
    private var loginCount = 5

    /**
     * Bound to the main looper, so the delayed work in sendTipsMessage runs on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Call once with a context before login or any other method here, because every later call
     * goes through the RongIM instance this sets up.
     */
    @JvmStatic fun initRongyun(context: Context) {
        //初始化
        RongIM.init(context)

        //连接状态监听
        RongIM.setConnectionStatusListener(ConnectionStatusListener())

        //自定义消息模版
        RongIM.registerMessageType(ConversationMessage::class.java)

        //自定义会话列表 UI 提供者
        RongIM.getInstance().registerConversationTemplate(ConversationProviderImpl())

        //自定义消息 UI 提供者
        RongIM.registerMessageTemplate(TextMessageItemProviderImpl())
        // Each custom message class gets both a registered type, so the SDK can decode it, and a
        // template, so the chat screen can draw it.
        RongIM.registerMessageTemplate(RichMessageItemProviderImpl())
        RongIM.registerMessageTemplate(GIFMessageItemProvider())
        RongIM.registerMessageTemplate(UserInfoMessageProvider())
        RongIM.registerMessageType(UserInfoMessage::class.java)
        RongIM.registerMessageTemplate(TipsMessageProvider())
        RongIM.registerMessageType(TipsMessage::class.java)


        //会话界面监听
        RongIM.setConversationBehaviorListener(ConversationClickListener())

        //显示消息提醒
        RongIM.getInstance().enableNewComingMessageIcon(true)
        // 显示未读消息数目
        RongIM.getInstance().enableUnreadMessageIcon(true)
        //提供最新值消息的用户信息。
        RongIM.getInstance().setMessageAttachedUserInfo(true)

        // Goes through registerExtensionModule, so the SDK's default extension modules are dropped
        // and only this one is kept.
        registerExtensionModule(ExtensionModule())
        // Set last, after all message types are registered.
        RongIM.setOnReceiveMessageListener(ReceiveMessageListener())

    }

    /**
     * One shared listener added to RongCallProxy on each login and removed on logout. Only
     * onCallInCome, onCallConnected and onCallDisconnected do work; the other callbacks are empty.
     */
    private val iRongCallListener = object : ProxyRongCallListener {

        // The per-minute charge subscription for the live call; created in onCallConnected,
        // disposed on a failed charge or on disconnect.
        var billing: Disposable? = null

        override fun onCallOutgoing(callSession: RongCallSession?, localView: SurfaceView?) {
        }

        override fun onRemoteUserInvited(userId: String?, mediaType: RongCallCommon.CallMediaType?) {
        }

        // For an incoming call, asks the server for this pair's pricing and shows it in a tip
        // dialog before the user answers.
        override fun onCallInCome(callSession: RongCallSession?) {
            val sweetApp = SweetApp.instance
            val userinfo = RongContext.getInstance().userInfo()
            // Only runs when the current user's gender field equals "男"; for any other value, or a
            // null user, nothing is fetched or shown.
            if (userinfo?.gender == "男") {
                // A missing self or target id is sent as "0" rather than skipping the request.
                sweetApp.apis.getSurplusNum(callSession?.selfUserId ?: "0", callSession?.targetId
                        ?: "0")
                        .compose {
                            // The request runs on the IO scheduler and its result comes back on
                            // the main thread, which the dialog code below needs.
                            it.subscribeOn(Schedulers.io())
                                    .unsubscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                        }
                        .subscribe(SimpleSubscriber<SurplusNum>().apply {
                            // The empty callback block and the lack of a failure block mean a
                            // failed lookup shows nothing.
                            callback { }
                            success { _, surplusNum ->

                                val topActivity = sweetApp.getTopActivity()
                                // The dialog needs a support FragmentManager, so any other kind of
                                // top activity gets no tip.
                                if (topActivity is FragmentActivity) {
                                    // Fills the %d slot with the abVideoMoney field of the reply,
                                    // for example 30 gives the price text with 30 in it.
                                    val privateVideoCurrencyMsg = String.format("与她语音通话每分钟需要消耗%d金币", surplusNum?.abVideoMoney)

                                    val tips = TipsDialog.newInstance("提示",
                                            privateVideoCurrencyMsg,
                                            null, "确定")
                                    tips.show(topActivity.supportFragmentManager, "TipsDialog")

                                    // Any button press just dismisses the dialog; state loss is
                                    // allowed, as the activity may already be saving state.
                                    tips.setCallback(object : Callback1<Int> {
                                        override fun run(data: Int) {
                                            tips.dismissAllowingStateLoss()
                                        }
                                    })
                                }
                            }
                        })


            }
        }

        // The subscription is kept in billing rather than ignored, so the lint warning about the
        // unused result is suppressed.
        @SuppressLint("CheckResult")
        override fun onCallConnected(callSession: RongCallSession?, localView: SurfaceView?) {

            Log.e("IRongCallListener", "链接成功")

            // Ticks first at once and then every 60 seconds, so a call of 2 minutes 10 seconds
            // gets charged three times: at 0, 60 and 120 seconds. Each tick makes one chatPay
            // request.
            billing = Flowable.interval(0, 60, TimeUnit.SECONDS)
                    .subscribe(Consumer {

                        val sweetApp = SweetApp.instance
                        // Charges the other party's id with type 2; a missing id is sent as "0".
                        sweetApp.apis.chatPay(callSession?.targetId ?: "0", 2)
                                .compose {
                                    it.subscribeOn(Schedulers.io())
                                            .unsubscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())

                                }
                                .subscribe(SimpleSubscriber<Any?>().apply {

                                    callback {}
                                    // A failure with code 1000 is ignored and billing carries on;
                                    // any other failure code ends the call.
                                    failure { code, _, _ ->
                                        if (code == 1000) {
                                            return@failure
                                        }

                                        // Disposed before hanging up, so no more charge ticks run
                                        // after a failure.
                                        billing?.dispose()
                                        RongCallClient.getInstance().hangUpCall(callSession?.callId)

                                        // Uses the top activity that is not the call screen, so
                                        // the recharge prompt shows in the app even though the
                                        // call screen may still be on top.
                                        val topNoCallActivity = sweetApp.getTopNoCallActivity()
                                        if (topNoCallActivity is FragmentActivity) {

                                            val tips = TipsDialog.newInstance("提示"
                                                    , "金币不足，是否前往充值？"
                                                    , "我再想想"
                                                    , "前往充值")

                                            val fragmentManager = topNoCallActivity.supportFragmentManager

                                            tips.show(fragmentManager)

                                            tips.setCallback(object : Callback1<Int> {
                                                override fun run(data: Int) {
                                                    tips.dismissAllowingStateLoss()

                                                    // Only a button result of 1 opens RechargeActivity;
                                                    // any other result just closes the dialog.
                                                    if (data == 1) {
                                                        topNoCallActivity.startActivity<RechargeActivity>()
                                                    }
                                                }
                                            })

                                        }
                                    }
                                    success { _, _ ->
                                    }
                                })
                    })
        }

        override fun onError(errorCode: RongCallCommon.CallErrorCode?) {
        }

        override fun onRemoteUserRinging(userId: String?) {
        }

        override fun onRemoteUserJoined(userId: String?,
                                        mediaType: RongCallCommon.CallMediaType?,
                                        userType: Int, remoteVideo: SurfaceView?) {
        }

        override fun onAudioLevelSend(userId: String?) {
        }

        override fun onAudioLevelReceive(audioLevelMap: HashMap<String, String>?) {
        }

        override fun onMediaTypeChanged(userid: String?,
                                        mediaType: RongCallCommon.CallMediaType?,
                                        video: SurfaceView?) {
        }

        override fun onRemoteUserLeft(userId: String?, reason: RongCallCommon.CallDisconnectedReason?) {
        }

        override fun onRemoteCameraDisabled(userId: String?, mute: Boolean) {
        }

        override fun onRemoteUserPublishVideoStream(userId: String?,
                                                    remoteVideoResource: String?,
                                                    userType: String?,
                                                    remoteVideo: SurfaceView?) {
        }

        override fun onRemoteMicrophoneDisabled(userId: String?, mute: Boolean) {
        }

        override fun onNetworkReceiveLost(userId: String?, lossLate: Int) {

        }

        override fun onRemoteUserUnpublishVideoStream(userId: String?,
                                                      remoteVideoResource: String?,
                                                      userType: String?) {
        }


        override fun onNetworkSendLost(lossLate: Int, delay: Int) {
        }

        // The only place billing stops for a normal hang-up; without it the per-minute charges
        // would keep running after the call ends.
        override fun onCallDisconnected(callSession: RongCallSession?,
                                        reason: RongCallCommon.CallDisconnectedReason?) {
            Log.e("IRongCallListener", "断开链接")
            // Checks for null and for an already disposed subscription, since a failed charge may
            // have disposed it first.
            if (billing != null && billing?.isDisposed == false) {
                billing?.dispose()
            }
        }

        override fun onFirstRemoteVideoFrame(userid: String?, height: Int, width: Int) {
        }
    }

    /**
     * The call listener is added on every login, before connecting. Pair each login with logout,
     * which removes it. callback1 gets true on success and false on error or an incorrect token.
     */
    @JvmStatic fun login(token: String, callback1: Callback1<Boolean>) {
        //连接融云服务器
        RongCallProxy.getInstance().addCallListener(iRongCallListener)

        RongIM.connect(token, object : RongIMClient.ConnectCallback() {
            override fun onTokenIncorrect() {
                callback1.run(false)
            }

            override fun onSuccess(userid: String) {
                callback1.run(true)
            }

            override fun onError(errorCode: RongIMClient.ErrorCode) {
                callback1.run(false)
            }
        })
    }

    /**
     * Undoes login and unreadCount: logs out of RongIM, drops the shared call listener so a later
     * login does not stack a second copy, and removes the unread observer.
     */
    @JvmStatic fun logout() {
        RongIM.getInstance().logout()
        RongCallProxy.getInstance().removeCallListener(iRongCallListener)
        loginCount = 5
        RongIM.getInstance().removeUnReadMessageCountChangedObserver(iUnReadMessageObserver)
    }

    /**
     * Reports the private-chat unread total to callback1 each time it changes. Pair with logout,
     * which removes the observer stored here.
     */
    @JvmStatic fun unreadCount(callback1: Callback1<Int>) {
        iUnReadMessageObserver = object : IUnReadMessageObserver {
            override fun onCountChanged(count: Int) {
                callback1.run(count)
            }
        }

        // Limited to PRIVATE conversations, so unread counts from other conversation types are
        // left out.
        RongIM.getInstance().addUnReadMessageCountChangedObserver(
                iUnReadMessageObserver,
                Conversation.ConversationType.PRIVATE)
    }

    /**
     * Adds a new conversation list fragment to the container and returns it. The transaction is
     * committed with state loss allowed, so the fragment may not be attached yet when this
     * returns.
     */
    @JvmStatic fun startConversationList(@IdRes containerId: Int, fragmentManager: FragmentManager): MConversationListFragment {
        val mConversationListFragment = MConversationListFragment()
        // Builds the list URI from the app's package name with a conversationlist path and the
        // PRIVATE type's name as a query key set to "false"; the fragment reads this URI to decide
        // what to list.
        val uri = Uri.parse("rong://" + SweetApp.instance.packageName)
                .buildUpon()
                .appendPath("conversationlist")
                .appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false").build()
        mConversationListFragment.setUri(uri)

        val transaction = fragmentManager.beginTransaction()
        // Tagged with the class's simple name, which removeConversationList uses to find it again.
        transaction.add(containerId,
                mConversationListFragment,
                mConversationListFragment::class.java.simpleName)
        transaction.commitAllowingStateLoss()

        return mConversationListFragment
    }

    /**
     * Finds the fragment by the same simple-name tag that startConversationList used; does nothing
     * when none is attached.
     */
    @JvmStatic fun removeConversationList(fragmentManager: FragmentManager) {
        val fragment = fragmentManager.findFragmentByTag(
                MConversationListFragment::class.java.simpleName)

        if (fragment != null) {
            fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
        }

    }

    /**
     * Opens the SDK's chat screen for a private conversation with targetId, using title as the
     * screen title.
     */
    @JvmStatic fun startConversation(context: Context, targetId: String, title: String) {
        RongIM.getInstance()
                .startConversation(context,
                        Conversation.ConversationType.PRIVATE,
                        targetId,
                        title)
    }

    /**
     * Updates the SDK's cached name and avatar for another user; avatar is parsed as a URI with no
     * checks.
     */
    @JvmStatic fun refreshUserInfo(userId: String, nickName: String, avatar: String) {
        val userInfo: UserInfo? = UserInfo(userId, nickName, Uri.parse(avatar))
        RongIM.getInstance().refreshUserInfoCache(userInfo)
    }

    /**
     * Sets the name and avatar the SDK shows for the logged-in user, which sendUserInfoMessage
     * later reads back from RongContext.
     */
    @JvmStatic fun setCurrentUserInfo(userId: String, nickName: String, avatar: String) {

        val userInfo: UserInfo? = UserInfo(userId, nickName, Uri.parse(avatar))
        RongIM.getInstance().setCurrentUserInfo(userInfo)
    }

    /**
     * Sends plain text to a private conversation with no push content or push data; success and
     * failure are both ignored, so the caller learns nothing.
     */
    @JvmStatic fun sendTextMessage(targetId: String, text: String) {

        val message = io.rong.imlib.model.Message.obtain(targetId,
                Conversation.ConversationType.PRIVATE,

                TextMessage.obtain(text))

        RongIM.getInstance().sendMessage(message,
                "",
                "",
                object : IRongCallback.ISendMessageCallback {
                    override fun onAttached(sentMessage: io.rong.imlib.model.Message?) {

                    }

                    override fun onSuccess(sentMessage: io.rong.imlib.model.Message?) {
                    }

                    override fun onError(sentMessage: io.rong.imlib.model.Message?,
                                         errorCode: RongIMClient.ErrorCode?) {

                    }
                })

    }

    /**
     * Shows a tip bubble in the chat screen without sending anything to the server: no sendMessage
     * call is made, the message is only posted on the kit's event bus.
     */
    @JvmStatic fun sendTipsMessage(targetId: String, text: String) {

        // Posts a delete event for the same fixed id the new tip gets below.
        RongContext.getInstance().eventBus.post(Event.MessageDeleteEvent(10001))
        // The new tip is posted 1000 ms after the delete event, on the main thread via handler.
        handler.postDelayed({

            val message = io.rong.imlib.model.Message.obtain(targetId,
                    Conversation.ConversationType.PRIVATE,
                    TipsMessage.obtain(text))

            // Gives the local tip the fixed id 10001, the id the delete event above targets.
            message?.messageId = 10001
            message.sentTime = System.currentTimeMillis()
            message.senderUserId = RongIMClient.getInstance().currentUserId
            // Marked as sent by the current user, so the chat screen draws it on the sending side
            // with no pending or failed state.
            message.messageDirection = io.rong.imlib.model.Message.MessageDirection.SEND
            message.sentStatus = io.rong.imlib.model.Message.SentStatus.SENT

            RongContext.getInstance().eventBus.post(message)
        }, 1000)

    }

    /**
     * Hands the image URIs to SendImageManager, which sends them one by one into the private
     * conversation; no result is reported back.
     */
    @JvmStatic fun sendImageMessage(targetId: String, images: List<Uri>) {

        SendImageManager.getInstance().sendImages(Conversation.ConversationType.PRIVATE,
                targetId,
                images,
                true)
    }

    /**
     * Sends a gift as a rich content message. callback gets true on a successful send, and on a
     * failed send it gets the result of deleting that failed message.
     */
    @JvmStatic fun sendGiftMessage(targetId: String,
                                   title: String,
                                   content: String,
                                   giftPic: String,
                                   giftGif: String,
                                   callback: (Boolean) -> Unit) {

        val richContentMessage = io.rong.message.RichContentMessage.obtain(
                title,
                content,
                giftPic,
                giftGif)

        val message = io.rong.imlib.model.Message.obtain(targetId,
                Conversation.ConversationType.PRIVATE,
                richContentMessage)

        RongIM.getInstance().sendMessage(message,
                "",
                "",
                object : IRongCallback.ISendMessageCallback {
                    override fun onAttached(sentMessage: io.rong.imlib.model.Message?) {
                    }

                    override fun onSuccess(sentMessage: io.rong.imlib.model.Message?) {
                        callback.invoke(true)
                    }

                    // On failure the failed message is deleted locally; callback then gets true
                    // when the delete works and false when it fails, so true alone does not mean
                    // the gift went out.
                    override fun onError(errorMessage: io.rong.imlib.model.Message,
                                         errorCode: RongIMClient.ErrorCode?) {

                        RongIM.getInstance().deleteMessages(intArrayOf(errorMessage.messageId),
                                object : RongIMClient.ResultCallback<Boolean>() {

                                    override fun onSuccess(b: Boolean?) {
                                        callback.invoke(true)
                                    }

                                    override fun onError(code: RongIMClient.ErrorCode?) {
                                        callback.invoke(false)
                                    }
                                })
                    }
                })
    }

    /**
     * Sends a profile card built from title, desc, image and type, carrying the current user's
     * info. Its callback gets results the same way as sendGiftMessage.
     */
    @JvmStatic fun sendUserInfoMessage(targetId: String,
                                      title: String,
                                      desc: String,
                                      image: String,
                                      type: Int,
                                      callback: (Boolean) -> Unit) {

        val userInfoMessage = UserInfoMessage.obtain(title, desc, image, type)
        // Reads the user set by setCurrentUserInfo; if none was set this is whatever RongContext
        // holds, which may be null.
        userInfoMessage.userInfo = RongContext.getInstance().currentUserInfo

        val message = io.rong.imlib.model.Message.obtain(targetId,
                Conversation.ConversationType.PRIVATE,
                userInfoMessage)

        RongIM.getInstance().sendMessage(message,
                "",
                "",
                object : IRongCallback.ISendMessageCallback {
                    override fun onAttached(sentMessage: io.rong.imlib.model.Message?) {
                    }

                    override fun onSuccess(sentMessage: io.rong.imlib.model.Message?) {
                        callback.invoke(true)
                    }

                    override fun onError(errorMessage: io.rong.imlib.model.Message,
                                         errorCode: RongIMClient.ErrorCode?) {
                        // Deletes the failed message by its id so it does not stay in the chat as
                        // a failed bubble.
                        RongIM.getInstance().deleteMessages(intArrayOf(errorMessage.messageId),
                                object : RongIMClient.ResultCallback<Boolean>() {
                                    override fun onSuccess(b: Boolean?) {
                                        callback.invoke(true)
                                    }

                                    override fun onError(code: RongIMClient.ErrorCode?) {
                                        callback.invoke(false)
                                    }
                                })
                    }
                })
    }

    /**
     * Leaves the given module as the only registered extension module by unregistering every
     * existing one first.
     */
    @JvmStatic fun registerExtensionModule(module: IExtensionModule) {

        val extensionModules = RongExtensionManager.getInstance().extensionModules
        for (extensionModule in extensionModules) {
            RongExtensionManager.getInstance().unregisterExtensionModule(extensionModule)
        }
        RongExtensionManager.getInstance().registerExtensionModule(module)
    }

    /**
     * Counts how many of the newest local private messages with targetId were sent by the current
     * user. Errors never call callback1, so a caller waiting on it gets no answer.
     */
    @JvmStatic fun getHistoryMessageCount(targetId: String, callback1: Callback1<Int>) {

        // Only messages with these four object names are counted; other types are left out of the
        // query.
        val objectNames = mutableListOf<String>().apply {
            add("RC:TxtMsg")
            add("RC:VcMsg")
            add("RC:ImgMsg")
            add("RC:ImgTextMsg")
        }

        // Asks for up to 1000 messages starting from -1 in the FRONT direction, so a longer
        // history is counted only up to 1000.
        RongIMClient.getInstance().getHistoryMessages(
                Conversation.ConversationType.PRIVATE,
                targetId,
                objectNames,
                -1,
                1000,
                RongCommonDefine.GetMessageDirection.FRONT,
                object : RongIMClient.ResultCallback<MutableList<io.rong.imlib.model.Message>>() {

                    override fun onSuccess(messages: MutableList<io.rong.imlib.model.Message>?) {

                        // A null list counts as 0. For example, 10 returned messages with 4 sent
                        // by this user give 4.
                        val size = messages?.let {
                            it.filter {
                                it.messageDirection == io.rong.imlib.model.Message.MessageDirection.SEND
                            }.size
                        } ?: 0

                        callback1.run(size)
                    }

                    override fun onError(errorCode: RongIMClient.ErrorCode?) {

                    }
                })
    }

    /**
     * Like getHistoryMessageCount, but counts sent messages among up to 20 remote history
     * messages, starting from the conversation's sentTime. Neither error path calls callback1.
     */
    @JvmStatic fun getHistoryMessageCount2(targetId: String, callback1: Callback1<Int>) {
        RongIM.getInstance()
                .getConversation(Conversation.ConversationType.PRIVATE, targetId,
                        object: RongIMClient.ResultCallback<Conversation?>() {
                            override fun onSuccess(conversation: Conversation?) {
                                // A missing conversation gives a start time of 0.
                                RongIM.getInstance().getRemoteHistoryMessages(Conversation.ConversationType.PRIVATE,
                                        targetId,
                                        conversation?.sentTime ?: 0,
                                        20,
                                        object : RongIMClient.ResultCallback<MutableList<io.rong.imlib.model.Message>>() {
                                            override fun onSuccess(list: MutableList<io.rong.imlib.model.Message>) {

                                                val size = list.filter {
                                                    it.messageDirection == io.rong.imlib.model.Message.MessageDirection.SEND
                                                }.size

                                                callback1.run(size)
                                            }

                                            override fun onError(p0: RongIMClient.ErrorCode) {

                                            }
                                        })
                            }

                            override fun onError(p0: RongIMClient.ErrorCode?) {

                            }
                        })
    }

    /**
     * Deletes all local messages in the private conversation with targetId and shows a centered
     * toast on success; a failure is silent.
     */
    @JvmStatic fun clearMessage(targetId: String) {
        RongIM.getInstance()
                .clearMessages(Conversation.ConversationType.PRIVATE,
                        targetId,
                        object : RongIMClient.ResultCallback<Boolean>() {

                            override fun onSuccess(aBoolean: Boolean?) {

                                val sweetApp = SweetApp.instance
                                sweetApp.showCenterToast("清除消息成功")
                            }

                            override fun onError(e: RongIMClient.ErrorCode) {

                            }
                        })
    }

    /**
     * Passes the listener, or null, straight to RongIM, replacing any listener set before.
     */
    @JvmStatic fun setSendMessageListener(listener: RongIM.OnSendMessageListener?) {
        RongIM.getInstance().setSendMessageListener(listener)
    }

    /**
     * Registers the app's provider that RongIM asks for user names and avatars.
     */
    @JvmStatic fun setUserInfoProvider(provider: RongIM.UserInfoProvider) {
        RongIM.setUserInfoProvider(provider, true)

    }

    /**
     * Reports true with an empty message on success, or false with the SDK error's message text on
     * failure. removeFromBlacklist reports results the same way.
     */
    @JvmStatic fun addToBlacklist(targetId: String, callback: (Boolean, String) -> Unit) {
        RongIM.getInstance().addToBlacklist(targetId, object : RongIMClient.OperationCallback() {
            override fun onSuccess() {
                callback(true, "")
            }

            override fun onError(errorCode: RongIMClient.ErrorCode) {
                callback(false, errorCode.message)
            }
        })
    }

    @JvmStatic fun removeFromBlacklist(targetId: String, callback: (Boolean, String) -> Unit) {

        RongIM.getInstance()
                .removeFromBlacklist(targetId, object : RongIMClient.OperationCallback() {
            override fun onSuccess() {
                callback(true, "")
            }

            override fun onError(errorCode: RongIMClient.ErrorCode) {
                callback(false, errorCode.message)
            }
        })
    }
}
