/*
 * Covers the start of the app: the agreement dialog on first launch, the guide, login, guest mode,
 * where the splash screen sends a logged-in user, and logout on an expired session. Each test sets
 * preference flags on the app, or creates users on the driver's server, before driver.launch.
 * Tests that should skip the opening screens set AGREE_PRIVATE_RULE and never_use first.
 */
package com.landalia.sweetheart.ui

import android.content.Intent
import android.support.v4.content.LocalBroadcastManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import android.support.v4.app.FragmentActivity
import android.widget.EditText
import android.widget.RadioButton
import com.landalia.sweetheart.AppDriver
import com.landalia.sweetheart.app.SweetApp
import com.landalia.sweetheart.extension.getBoolean
import com.landalia.sweetheart.extension.getString
import com.landalia.sweetheart.extension.putBoolean
import com.landalia.sweetheart.extension.putString
import com.landalia.sweetheart.net.SimpleSubscriber
import io.rong.imlib.ImServer
import io.rong.message.TextMessage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val driver = AppDriver()
    /**
     * Read through the driver on each use.
     */
    private val app get() = driver.app

    @After
    fun tearDown() = driver.close()

    /**
     * Logs in a server user; an empty birthday marks the profile as unfinished, and mustChange
     * sets the forced password change.
     */
    private fun loggedIn(profileDone: Boolean = true, mustChange: Boolean = false) {
        val user = driver.loggedIn()
        if (!profileDone) user.birthday = ""
        user.mustChangePassword = mustChange
    }

    private fun guestHome() {
        // With the agreement accepted and never_use false, launching leads to the screen with the
        // guest login button.
        app.putBoolean(SplashActivity.AGREE_PRIVATE_RULE, true)
        app.putBoolean("never_use", false)
        driver.launch().click("tv_tourist_login")
    }

    @Test
    fun firstLaunchShowsBothAgreementsThenAgreeGoesToTheGuide() {
        // Returns the first paragraph of the stored agreement HTML, the text between the first <p>
        // and the following </p>.
        fun firstLine(type: String) = driver.server.store().agreements.getProperty(type).substringAfter("<p>").substringBefore("</p>")
        driver.launch()
        // The privacy agreement shows first; the user-agreement tab switches the text.
        assertTrue(driver.texts().any { it.contains(firstLine("隐私协议")) })
        driver.click("rb_user_rule")
        assertTrue(driver.texts().any { it.contains(firstLine("用户协议")) })
        driver.click("tv_agree")
        assertTrue(app.getBoolean(SplashActivity.AGREE_PRIVATE_RULE, false))
        assertEquals("GuideActivity", driver.screen())
    }

    @Test
    fun disagreeClosesTheApp() {
        driver.launch().click("tv_not_agree")
        // Declining finishes every activity and leaves the flag unset.
        assertTrue(driver.activities.isEmpty())
        assertFalse(app.getBoolean(SplashActivity.AGREE_PRIVATE_RULE, false))
    }

    @Test
    fun guideSkipGoesToLoginAndIsNotShownAgain() {
        app.putBoolean(SplashActivity.AGREE_PRIVATE_RULE, true)
        driver.launch()
        assertEquals("GuideActivity", driver.screen())
        driver.click("tv_skip")
        assertEquals("LoginActivity", driver.screen())
        // A second launch goes straight to login.
        driver.launch()
        assertEquals("LoginActivity", driver.screen())
    }

    @Test
    fun splashRoutesByTheServersChecks() {
        loggedIn()
        // A normal login lands on MainActivity; with mustChangePassword set, the splash opens
        // ModifyPwdActivity with force=true.
        assertEquals("MainActivity", driver.launch().let { driver.screen() })
        loggedIn(mustChange = true)
        driver.launch()
        assertEquals("ModifyPwdActivity", driver.screen())
        assertTrue(driver.activity.intent.getBooleanExtra("force", false))
    }

    @Test
    fun splashSendsANewAccountToItsFirstProfile() {
        loggedIn(profileDone = false)
        driver.launch()
        assertEquals("ArchiveActivity", driver.screen())
    }

    @Test
    fun loginChecksItsFieldsAndTheServersAnswer() {
        app.putBoolean(SplashActivity.AGREE_PRIVATE_RULE, true)
        app.putBoolean("never_use", false)
        driver.user("13800000001", "阿杰", "男")
        driver.launch()
        // An empty phone, then an empty password, then wrong credentials are refused in that
        // order.
        driver.click("cl_center")
        assertEquals("请输入手机号", driver.toast)
        driver.type("et_phone", "13800000001").click("cl_center")
        assertEquals("请输入密码", driver.toast)
        driver.type("et_password", "wrong1").click("cl_center")
        assertEquals("账号或密码错误", driver.toast)
        // A failed login clears the password field.
        assertEquals("", driver.view<EditText>("et_password").text.toString())
        driver.type("et_password", "secret1").click("cl_center")
        // The saved token must match the server's token for this user.
        assertEquals(driver.server.user("13800000001").token, app.getString("token", ""))
        assertEquals("MainActivity", driver.screen())
    }

    @Test
    fun guestEntersTheHomeScreenWithoutAToken() {
        guestHome()
        assertEquals("MainActivity", driver.screen())
        // A guest keeps an empty token.
        assertEquals("", app.getString("token", ""))
    }

    @Test
    fun aGuestIsStoppedAtTheTabsThatNeedALogin() {
        guestHome()
        // Each tab that needs an account shows the login toast, and the discover tab stays
        // checked.
        listOf("rb_follow", "rb_msg", "rb_mine").forEach {
            driver.click(it)
            assertEquals("请先登录", driver.toast)
            assertTrue(driver.view<RadioButton>("rb_discover").isChecked)
        }
        // Afterwards only the discover fragment is visible.
        val shown = (driver.activity as FragmentActivity).supportFragmentManager.fragments.filter { it.isVisible }
        assertEquals(listOf(DiscoverMainFragment::class.java), shown.map { it.javaClass })
    }

    @Test
    fun aGuestWhoLogsInFromTheHomeScreenIsConnected() {
        val me = driver.user("13800000001", "阿杰", "男")
        val other = driver.user("13800000002", "小美", "女")
        guestHome()
        // Reaches the login screen from inside the guest home screen.
        driver.clickText("在线的").click("tv_boy").click("tv_login")
        driver.type("et_phone", "13800000001").type("et_password", "secret1").click("cl_center")
        assertEquals("MainActivity", driver.screen())
        // The stored user JSON holds my id, and a message sent to me after this login appears in
        // the messages tab.
        assertTrue(app.getString("user", "").contains(me.id))
        ImServer.sendMessage(other.id, me.id, TextMessage.obtain("你好呀"))
        driver.settle().click("rb_msg")
        assertTrue(driver.texts().contains("你好呀"))
    }

    @Test
    fun anExpiredSessionLogsOut() {
        loggedIn()
        // Stored user data, so that its clearing can be checked.
        app.putString("user", "{\"id\":\"1\"}")
        // Revoking the token makes the next call unauthorized.
        driver.server.store().revokeToken(driver.server.user("13800000001"))
        val received = ArrayList<String>()
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                received.add(intent.action!!)
            }
        }, IntentFilter("action_logout"))
        // info() serves as the authenticated call, and settle(500) gives the logout time to run.
        SweetApp.instance.apis.info().subscribe(SimpleSubscriber())
        driver.settle(500)
        assertEquals("登录已超时，请重新登录", driver.toast)
        assertEquals("", app.getString("token", ""))
        assertEquals("", app.getString("user", ""))
        // action_logout is the only kind of broadcast received.
        assertEquals(setOf("action_logout"), received.toSet())
    }
}
