package com.landalia.sweetheart.chat

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.support.v4.content.LocalBroadcastManager
import cn.jpush.android.api.JPushInterface
import com.landalia.sweetheart.AppDriver
import com.landalia.sweetheart.extension.getString
import io.rong.imlib.ImServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val driver = AppDriver()

    @After
    fun tearDown() = driver.close()


    private fun loggedInHome() = driver.apply { loggedIn() }.launch()

    /** The push service hands a notification it received to the receivers the manifest declares for it. */
    private fun push(extra: String, alert: String = "") {
        val intent = Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).setPackage(driver.app.packageName)
            .addCategory(driver.app.packageName)
            .putExtra(JPushInterface.EXTRA_EXTRA, extra).putExtra(JPushInterface.EXTRA_ALERT, alert)
        val receivers = driver.app.packageManager.queryBroadcastReceivers(intent, 0)
        assertEquals(listOf("com.landalia.sweetheart.jpush.PushMessageReceiver"), receivers.map { it.activityInfo.name })
        receivers.forEach { (Class.forName(it.activityInfo.name).newInstance() as BroadcastReceiver).onReceive(driver.app, intent) }
        driver.settle()
    }

    @Test
    fun j14_kickedByAnotherDeviceShowsOfflineAndLogsOut() {
        val user = driver.loggedIn()
        driver.launch()
        assertTrue(ImServer.kick(user.id))
        driver.settle()
        assertEquals("OfflineActivity", driver.screen())
        assertTrue(driver.texts().any { it.startsWith("您的账号已在其他设备登录") })
        assertEquals("", driver.app.getString("token", ""))
        driver.click("tv_positive")
        assertEquals("MainActivity", driver.screen())
    }

    @Test
    fun j15_resetPasswordAndFrozenNotices() {
        loggedInHome()
        push("""{"action":"1"}""", "您的密码已被重置")
        assertEquals("OfflineActivity", driver.screen())
        assertTrue(driver.texts().containsAll(listOf("您的密码已被重置", "修改密码")))
        assertTrue(driver.app.getString("token", "").isNotEmpty())
        push("""{"action":"2"}""", "您的账号已被冻结")
        assertTrue(driver.texts().contains("您的账号已被冻结"))
        assertEquals("", driver.app.getString("token", ""))
    }

    @Test
    fun j15_followAndAccountRemovedNotices() {
        loggedInHome().click("rb_msg")
        val follows = ArrayList<String?>()
        LocalBroadcastManager.getInstance(driver.app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { follows.add(intent.getStringExtra("id")) }
        }, IntentFilter("action_follow"))
        push("""{"action":"4","userId":"7"}""")
        assertEquals(listOf("7"), follows)
        assertTrue(driver.texts().contains("暂无会话"))
        push("""{"action":"5"}""")
        assertTrue(!driver.texts().contains("暂无会话"))
    }
}
