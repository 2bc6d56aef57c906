/*
 * Covers gifts and the showcase inside a chat: buying a gift from PickGiftActivity, refusing one
 * the balance can't cover, giving a gift B already owns from GiftsActivity, and opening a showcase
 * item's link. bInChat puts B, with a chosen coin balance, in the chat A started. Results are read
 * from B's coins and gold log, A's gift list and the RichContentMessage titles in A's inbox.
 */
package com.landalia.sweetheart.chat

import android.content.Intent
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.landalia.sweetheart.AppDriver
import com.landalia.sweetheart.rongyun.ChatActivity
import io.rong.imlib.ImServer
import io.rong.imlib.model.UserInfo
import io.rong.message.RichContentMessage
import io.rong.message.TextMessage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.server.MoneyRoutes
import standin.server.User
import java.net.URLEncoder
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GiftTest {
    private val driver = AppDriver()
    /**
     * a is made on first read; in j32 that read is the goods call, before bInChat makes b.
     */
    private val a: User by lazy { driver.user("13800000002", "小美", "女") }
    private lateinit var b: User

    @After
    fun tearDown() = driver.close()


    /** B (阿杰, logged in here, with these coins) opens the chat A (小美) started, as in ChatTest. */
    private fun bInChat(golds: String = "0") {
        // golds is set on the returned user before launch.
        b = driver.loggedIn("13800000001", "阿杰", "男").also { it.golds = golds }
        ImServer.sendMessage(a.id, b.id, TextMessage.obtain("你好呀").apply { userInfo = UserInfo(a.id, a.nickName, null) })
        driver.launch().click("rb_msg").openChat()
    }

    /**
     * Clicks the i-th visible child of the named list.
     */
    private fun row(list: String, i: Int) = driver.view<RecyclerView>(list).getChildAt(i).performClick()

    /** Gift messages in A's inbox from B, by title. */
    private fun giftsReceived() = ImServer.getMessages(a.id, b.id).mapNotNull { (it.content as? RichContentMessage)?.title }

    @Test
    fun j30_giftTheBalanceCoversIsBoughtAndSent() {
        bInChat("50")
        driver.plugin("礼物")
        assertEquals("PickGiftActivity", driver.screen())
        assertTrue(driver.texts().containsAll(listOf("50", "玫瑰", "香水", "跑车")))
        // Row 1 is gift id 2, which takes the full 50 coins here: the log records -50 and the
        // balance falls to 0.
        row("rv_gifts", 1)
        driver.click("tv_give")
        assertEquals("ChatActivity", driver.screen())
        assertEquals("0", b.golds)
        assertEquals("购买礼物" to "-50", b.goldLog.last().let { it.opType to it.opValue })
        assertEquals(listOf(2 to b.id), a.gifts.map { it.giftId to it.fromId })
        assertEquals(listOf("香水"), giftsReceived())
    }

    @Test
    fun tooLittleBalanceSendsNothingAndOffersRecharge() {
        // 40 coins are 10 short of the 50 the same gift costs.
        bInChat("40")
        driver.plugin("礼物")
        row("rv_gifts", 1)
        driver.click("tv_give")
        assertEquals("余额不足，请充值", driver.toast)
        assertEquals("40", b.golds)
        assertTrue(giftsReceived().isEmpty())
        driver.click("tv_recharge")
        assertEquals("RechargeActivity", driver.screen())
    }

    @Test
    fun j31_giftIOwnIsGivenAndTheChatReopens() {
        bInChat()
        // B's stock gets gift 1 straight from the server route, called while holding the store's
        // lock.
        synchronized(driver.server.store()) { MoneyRoutes.receiveGift(b, 1, null) }
        driver.plugin("礼物")
        driver.click("tv_gifts")
        assertEquals("GiftsActivity", driver.screen())
        assertTrue(driver.texts().containsAll(listOf("玫瑰", "x1")))
        row("rv_gifts", 0)
        driver.view<TextView>("tv_give").performClick()    // the chat it reopens is a rong:// intent
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        driver.openConversation()
        assertEquals(a.id, (driver.activity as ChatActivity).targetId)
        // Giving moves the gift: B's stock is empty and A now holds gift 1 from B.
        assertTrue(b.gifts.isEmpty())
        assertEquals(listOf(1 to b.id), a.gifts.map { it.giftId to it.fromId })
        assertEquals(listOf("玫瑰"), giftsReceived())
    }

    @Test
    fun j32_showcaseListsThePartnersGoodsAndATapOpensTheLink() {
        // Two goods with URL-encoded names are added for A before bInChat runs.
        listOf("连衣裙", "手提包").forEachIndexed { i, name -> driver.call(a, "reshen/optAddGoods?linkUrl=https://item.example/$i&name=" + URLEncoder.encode(name, "UTF-8")) }
        bInChat()
        driver.click("iv_product")
        assertTrue(driver.texts().containsAll(listOf("共2件商品", "连衣裙", "手提包")))
        row("recycler_view", 1)
        // nextStartedActivity takes the intent the tap started, which must be a VIEW of the second
        // item's link.
        val opened = shadowOf(driver.app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "https://item.example/1", opened.action to opened.dataString)
    }
}
