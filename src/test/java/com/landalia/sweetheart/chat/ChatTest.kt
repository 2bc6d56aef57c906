package com.landalia.sweetheart.chat

import android.app.Activity
import android.content.Intent
import android.widget.ListView
import android.widget.TextView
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
import org.robolectric.Shadows.shadowOf
import standin.server.User

@RunWith(RobolectricTestRunner::class)
class ChatTest {
    private val driver = AppDriver()
    private lateinit var a: User
    private lateinit var b: User

    @After
    fun tearDown() = driver.close()

    /** A (小美) writes to B (阿杰, logged in here) through the IM server; B starts the app on the messages tab. */
    private fun bOpensMessages(text: String = "你好呀"): AppDriver {
        a = driver.user("13800000002", "小美", "女")
        b = driver.loggedIn("13800000001", "阿杰", "男")
        ImServer.sendMessage(a.id, b.id, TextMessage.obtain(text).apply { userInfo = UserInfo(a.id, a.nickName, null) })
        return driver.launch().click("rb_msg")
    }

    /** Taps the first conversation: the IM opens it through the manifest's rong:// intent filter. */
    private fun openChat() {
        val list = driver.view<ListView>("rc_list")
        list.performItemClick(list.getChildAt(0), 0, 0)
        val intent = shadowOf(driver.app).nextStartedActivity
        val info = driver.app.packageManager.resolveActivity(intent, 0)!!.activityInfo
        driver.start<Activity>(Intent(intent).setClassName(info.packageName, info.name)).settle()
    }

    private fun conversation() = ImServer.getMessages(a.id, b.id).map { (it.content as? TextMessage)?.content ?: it.objectName }

    private fun send(text: String) = driver.type("rc_edit_text", text).click("rc_send_toggle")

    @Test
    fun j24_listShowsLastMessageAndUnreadAndFilters() {
        bOpensMessages()
        assertTrue(driver.texts().containsAll(listOf("小美", "你好呀", "1")))
        assertEquals("消息(1)", driver.view<TextView>("rb_msg").text.toString())
        driver.type("et_search", "小美")
        assertTrue(driver.texts().contains("你好呀"))
        driver.type("et_search", "阿花")
        assertTrue(driver.texts().contains("抱歉，没有发现相关内容"))
        assertTrue(!driver.texts().contains("你好呀"))
    }

    @Test
    fun j25_textIsChargedAndReachesTheOther() {
        bOpensMessages()
        openChat()
        assertEquals("ChatActivity", driver.activity.javaClass.simpleName)
        assertTrue(driver.texts().contains("小美"))
        send("约炮吗")
        assertEquals("你发送的信息涉及敏感词！", driver.toast)
        send("晚上好")
        assertEquals(listOf("你好呀", "晚上好"), conversation())
        assertEquals(1, b.sentMessages)
    }
}
