/*
 * Covers the Rong IM chat screens: the conversation list and its search, sending text, picture,
 * voice and location messages under sensitive-word and coin checks, paid voice calls, the
 * partner's showcase, clearing history and message notices. Each test builds the same pair through
 * bOpensMessages: A sends B one text through ImServer, then B, already logged in, launches the app
 * and opens the messages tab. The tests act as B and check ImServer's stored messages through
 * conversation(), the coin and counter fields on the User objects, and the screen.
 */
package com.landalia.sweetheart.chat

import com.landalia.sweetheart.AppDriver
import io.rong.imlib.ImServer
import io.rong.imlib.model.UserInfo
import io.rong.message.TextMessage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import android.Manifest
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.app.NotificationManager
import android.content.Context
import android.location.Location
import android.location.LocationManager
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import io.rong.calllib.RongCallClient
import io.rong.calllib.RongCallCommon
import io.rong.imkit.RongExtension
import java.io.File
import com.google.gson.Gson
import com.landalia.sweetheart.extension.putString
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertNull
import org.robolectric.Shadows.shadowOf
import standin.server.User
import standin.server.Store
import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import com.landalia.sweetheart.adapter.Product1Adapter
import com.landalia.sweetheart.ui.LoginActivity

@RunWith(RobolectricTestRunner::class)
class ChatTest {
    private val driver = AppDriver()
    /**
     * a and b are lateinit and set only in bOpensMessages, so each test calls it before reading
     * them.
     */
    private lateinit var a: User
    private lateinit var b: User

    @After
    fun tearDown() = driver.close()

    /** A (小美) writes to B (阿杰, logged in here) through the IM server; B starts the app on the messages tab. */
    private fun bOpensMessages(): AppDriver {
        a = driver.user("13800000002", "小美", "女")
        b = driver.loggedIn("13800000001", "阿杰", "男")
        // The message carries A's UserInfo so the list can show A's name.
        ImServer.sendMessage(a.id, b.id, TextMessage.obtain("你好呀").apply { userInfo = UserInfo(a.id, a.nickName, null) })
        return driver.launch().click("rb_msg")
    }

    /**
     * Text messages map to their content and any other kind to its objectName, so pictures, voice
     * and locations show as type names such as RC:ImgMsg.
     */
    private fun conversation() = ImServer.getMessages(a.id, b.id).map { (it.content as? TextMessage)?.content ?: it.objectName }

    private fun send(text: String) = driver.type("rc_edit_text", text).click("rc_send_toggle")

    @Test
    fun j24_listShowsLastMessageAndUnreadAndFilters() {
        bOpensMessages()
        assertTrue(driver.texts().containsAll(listOf("小美", "你好呀", "1")))
        // One unread message shows on the tab as 消息(1).
        assertEquals("消息(1)", driver.text("rb_msg"))
        ImServer.sendMessage("10000", b.id, TextMessage.obtain("欢迎")); driver.settle()   // a sender the IM knows no name of
        // Search matches the sender's name; a name with no conversation shows the empty-result
        // text and hides the message.
        driver.type("et_search", "小美")
        assertTrue(driver.texts().contains("你好呀"))
        driver.type("et_search", "阿花")
        assertTrue(driver.texts().contains("抱歉，没有发现相关内容"))
        assertTrue(!driver.texts().contains("你好呀"))
    }

    @Test
    fun j24_searchWorksAfterBeingSignedOutElsewhereAndLoggingBackIn() {
        bOpensMessages()
        ImServer.kick(b.id); driver.settle().click("tv_positive")    // the list is dropped
        // The activity is recreated before logging in again, so search is checked on a list built
        // after the sign-out.
        driver.activity.recreate(); driver.settle()
        driver.start<Activity>(Intent(driver.app, LoginActivity::class.java))
        driver.type("et_phone", b.phoneNumber).type("et_password", "secret1").click("cl_center")
        driver.click("rb_msg").type("et_search", "阿花")
        assertTrue(driver.texts().contains("抱歉，没有发现相关内容"))
    }

    @Test
    fun j25_aWordListWithAnEmptyEntryOrRegexSignsStillFilters() {
        // Two entries are added: one left empty, and +86, which holds a regex sign; +86 must still
        // be caught, and the empty word must not block every text.
        driver.server.store().sensitiveWords.addAll(listOf(Store.SensitiveWord(), Store.SensitiveWord().apply { word = "+86" }))
        bOpensMessages(); driver.openChat()
        send("加我+86")
        assertEquals("你发送的信息涉及敏感词！", driver.toast)
        send("晚上好")
        // The refused text never reached the conversation; only the second send did.
        assertEquals(listOf("你好呀", "晚上好"), conversation())
    }

    @Test
    fun j25_showcaseLoadsEveryPageAfterAFullOrFailedOne() {
        bOpensMessages()
        // 45 goods are added for A through the server route, named g0 to g44.
        repeat(45) { driver.call(a, "reshen/optAddGoods?linkUrl=http://127.0.0.1/g$it&name=g$it") }
        // Pages load one after another, with one load made offline; all 45 items must end up in
        // the adapter, so neither a full page nor a failed load stops paging.
        driver.openChat().click("iv_product").loadMore().offline { driver.loadMore() }.loadMore()
        assertEquals(45, (driver.view<RecyclerView>("recycler_view").adapter as Product1Adapter).data.size)
    }

    @Test
    fun j25_textIsChargedAndReachesTheOther() {
        bOpensMessages()
        driver.openChat()
        assertEquals("ChatActivity", driver.screen())
        assertTrue(driver.texts().contains("小美"))
        send("约炮吗")
        assertEquals("你发送的信息涉及敏感词！", driver.toast)
        send("晚上好")
        assertEquals(listOf("你好呀", "晚上好"), conversation())
        // Only the delivered message counts in b.sentMessages; the refused one does not.
        assertEquals(1, b.sentMessages)
    }

    @Test
    fun j26_pictureFromGalleryOrCameraIsSentAndABigGifRefused() {
        bOpensMessages(); driver.openChat()
        // The gallery and camera plugins both hand their bytes over through answerPicker.
        driver.plugin("图片").answerPicker(ByteArray(100), "a.jpg")
        driver.plugin("拍照").answerPicker(ByteArray(100), "b.jpg")
        assertEquals(listOf("你好呀", "RC:ImgMsg", "RC:ImgMsg"), conversation())
        // 2 * 1024 * 1024 + 1 = 2097153 bytes, one byte over the gif limit.
        driver.plugin("图片").answerPicker(ByteArray(2 * 1024 * 1024 + 1), "big.gif")
        assertEquals("发送的Gif图不能超过2M", driver.toast)
        // The refused gif leaves the count at three.
        assertEquals(3, conversation().size)
    }

    @Test
    fun j27_voiceMessageIsChargedLikeText() {
        bOpensMessages()
        // A grants no free chats and B holds 50 coins; one voice message takes 10 of them, leaving
        // 40.
        a.freeChatNum = 0; b.golds = "50"
        driver.openChat()
        // recording points at a 300-byte file before rc_voice_toggle is tapped, which sends it.
        RongExtension.recording = File(driver.app.cacheDir, "voice.amr").apply { writeBytes(ByteArray(300)) }
        driver.click("rc_voice_toggle")
        assertEquals(listOf("你好呀", "RC:VcMsg"), conversation())
        assertEquals("40", b.golds)
    }

    @Test
    fun j28_callIsBilledEachMinuteAndHungUpWhenCoinsRunOut() {
        val clock = TestScheduler()
        // Computation-scheduler work runs on the TestScheduler, so per-minute billing moves only
        // with the test's clock.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        bOpensMessages()
        a.freeVoiceNum = 0; b.golds = "50"
        driver.openChat()
        driver.plugin("语音通话")
        assertTrue(driver.texts().contains("与她语音通话每分钟需要消耗20金币，是否确认呼叫~"))
        driver.click("tv_positive")
        val calls = RongCallClient.getInstance()
        // The callee accepts the session the plugin started.
        calls.acceptCall(calls.callSession!!.callId)
        // triggerActions runs the work due at time zero, billing the first minute at once: 50 - 20
        // = 30.
        driver.settle(); clock.triggerActions(); driver.settle()
        assertEquals("30", b.golds)
        clock.advanceTimeBy(60, TimeUnit.SECONDS); driver.settle()
        // The second minute after 60 s: 30 - 20 = 10.
        assertEquals("10", b.golds)
        clock.advanceTimeBy(60, TimeUnit.SECONDS); driver.settle()
        // At the third minute, 10 coins can't pay 20, so the session ends and the recharge prompt
        // shows.
        assertNull(calls.callSession)
        assertTrue(driver.texts().contains("金币不足，是否前往充值？"))
        driver.click("tv_positive")
        assertEquals("RechargeActivity", driver.screen())
    }

    @Test
    fun j28_anIncomingCallShowsTheMinutePrice() {
        bOpensMessages()
        // An incoming audio call from A shows the same per-minute price.
        RongCallClient.getInstance().receiveCall(a.id, RongCallCommon.CallMediaType.AUDIO)
        driver.settle()
        assertTrue(driver.texts().contains("与她语音通话每分钟需要消耗20金币"))
    }

    @Test
    fun j31_backFromAChatOpenedOnTopKeepsChargingAndPlugins() {
        bOpensMessages()
        a.freeChatNum = 0; b.golds = "50"
        driver.openChat()
        val row = driver.view<ListView>("rc_message_list").getChildAt(0) as ViewGroup
        row.getChildAt(0).performClick()                // the partner's portrait opens the profile
        driver.settle().view<View>("tv_chat").performClick()    // the chat it opens is a rong:// intent
        driver.openConversation()
        // After two backs exactly one ChatActivity stays above the first activity; the voice and
        // picture sends that follow show that charging and plugins still work on it.
        driver.back().back()
        assertEquals(listOf("ChatActivity"), driver.activities.drop(1).map { it.javaClass.simpleName })
        RongExtension.recording = File(driver.app.cacheDir, "voice.amr").apply { writeBytes(ByteArray(300)) }
        driver.click("rc_voice_toggle")
        // 50 - 10 = 40, the same charge as a direct chat.
        assertEquals("40", b.golds)
        driver.plugin("图片").answerPicker(ByteArray(100), "a.jpg")
        assertEquals(listOf("你好呀", "RC:VcMsg", "RC:ImgMsg"), conversation())
    }

    @Test
    fun j29_locationPickedOnTheMapIsSent() {
        // Permissions and a last known GPS position are set before the chat opens, for the map
        // screen the 位置 plugin opens.
        shadowOf(driver.app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_NETWORK_STATE)
        val lm = driver.app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply { latitude = 30.25; longitude = 120.17; time = System.currentTimeMillis() })
        bOpensMessages(); driver.openChat()
        driver.plugin("位置")
        assertEquals("AMapLocationActivity", driver.screen())
        // The send tap is made inside driver.returning, as the map screen hands its choice back to
        // the chat.
        driver.returning { driver.click("tv_send") }
        assertEquals(listOf("你好呀", "RC:LBSMsg"), conversation())
    }

    @Test
    fun j33_clearHistoryEmptiesTheConversation() {
        bOpensMessages(); driver.openChat()
        driver.click("iv_more")
        driver.clickText("清空聊天记录")
        assertEquals("清除消息成功", driver.toast)
        // History is read with the ids in the other order, b then a, and is still empty.
        assertTrue(ImServer.getMessages(b.id, a.id).isEmpty())
    }

    @Test
    fun j34_receivedMessagePostsANoticeOnlyWhenPushIsOn() {
        bOpensMessages()
        val notices = shadowOf(driver.app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // A's first message already posted one notice.
        assertEquals(1, notices.allNotifications.size)
        // Push is switched off on B's user and the app relaunched before the next message; the
        // count must stay at 1.
        b.newMsgPush = "关闭"
        driver.launch()
        ImServer.sendMessage(a.id, b.id, TextMessage.obtain("在吗"))
        driver.settle()
        assertEquals(1, notices.allNotifications.size)
    }

    @Test
    fun chargingBranches() {
        bOpensMessages()
        // One free chat, 10 coins a message, a balance of 15.
        a.freeChatNum = 1; a.singleChatPrice = 10; b.golds = "15"
        driver.openChat()
        send("一"); send("二")                 // the free message (1000, none left), then 10 coins
        assertEquals("5", b.golds)
        send("三")                            // 5 coins are too few
        assertEquals(listOf("你好呀", "一", "二"), conversation())
        assertTrue(driver.texts().contains("金币不足，是否前往充值？"))
        driver.click("tv_positive")
        assertEquals("RechargeActivity", driver.screen())
        driver.back()
        // The VIP end time is set on b and the user JSON in preferences is rewritten with Gson, so
        // the app reads b as a VIP.
        b.vipEndTime = "2099-01-01 00:00:00"
        driver.app.putString("user", Gson().toJson(b))
        send("四")                            // a VIP sends without paying
        // The balance stays at 5 after the VIP send.
        assertEquals("5", b.golds)
        assertEquals("四", conversation().last())
    }
}
