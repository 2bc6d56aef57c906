/*
 * Checks how the app reacts to being signed out or notified from outside: a Rong IM kick, and
 * JPush notifications whose extra JSON carries an action code. push builds the notification
 * intent, requires the manifest to declare exactly one receiver for it, the app's
 * PushMessageReceiver, and calls that receiver's onReceive directly. Each test then reads the
 * screen and the token stored in preferences.
 */
package com.landalia.sweetheart.chat

import android.content.BroadcastReceiver
import android.content.Intent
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


    /** The push service hands a notification it received to the receivers the manifest declares for it. */
    private fun push(extra: String, alert: String = "") {
        val intent = Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).setPackage(driver.app.packageName)
            .addCategory(driver.app.packageName)
            .putExtra(JPushInterface.EXTRA_EXTRA, extra).putExtra(JPushInterface.EXTRA_ALERT, alert)
        // queryBroadcastReceivers resolves from the manifest, so the check fails if the declared
        // receiver changes.
        val receivers = driver.app.packageManager.queryBroadcastReceivers(intent, 0)
        assertEquals(listOf("com.landalia.sweetheart.jpush.PushMessageReceiver"), receivers.map { it.activityInfo.name })
        // Each receiver is made by reflection through its no-argument constructor and called on
        // the test thread.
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
        // A kick clears the stored token.
        assertEquals("", driver.app.getString("token", ""))
        driver.click("tv_positive")
        assertEquals("MainActivity", driver.screen())
    }

    @Test
    fun j15_resetPasswordAndFrozenNotices() {
        driver.loggedIn()
        driver.launch()
        // With action 1 the token is kept, and the notice's button leads to ModifyPwdActivity.
        push("""{"action":"1"}""", "您的密码已被重置")
        assertEquals("OfflineActivity", driver.screen())
        assertTrue(driver.texts().containsAll(listOf("您的密码已被重置", "修改密码")))
        driver.click("tv_positive")
        assertEquals("ModifyPwdActivity", driver.screen())
        assertTrue(driver.app.getString("token", "").isNotEmpty())
        // action 2 clears the token.
        push("""{"action":"2"}""", "您的账号已被冻结")
        assertTrue(driver.texts().contains("您的账号已被冻结"))
        assertEquals("", driver.app.getString("token", ""))
    }

    @Test
    fun j15_followAndAccountRemovedNotices() {
        val fan = driver.user("13900000001", "粉丝", "女")
        val me = driver.loggedIn()
        driver.launch().click("rb_follow").clickText("喜欢我的")
        // The follow is recorded on the server before action 4 names the fan, and the list then
        // shows the fan.
        fan.follows.add(me.id)
        push("""{"action":"4","userId":"${fan.id}"}""")
        assertTrue(driver.texts().contains("粉丝"))
        driver.click("rb_msg")
        assertTrue(driver.texts().contains("暂无会话"))
        // action 5 removes the empty-list text from the messages tab.
        push("""{"action":"5"}""")
        assertTrue(!driver.texts().contains("暂无会话"))
    }
}
