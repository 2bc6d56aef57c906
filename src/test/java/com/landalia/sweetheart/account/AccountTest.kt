/*
 * Drives the account screens end to end under Robolectric through one AppDriver per test. It
 * covers registering by phone, code and password, the tv_weixin_login sign-up and sign-in,
 * resetting a forgotten password, forced and voluntary password changes, and the first profile and
 * hobby screens. Each test first sets a starting state: stored flags through atLogin, or accounts
 * made on the server with driver.user, loggedIn or addUser. It then types and taps by view id and
 * checks the screen name, the last toast and the server's store. tearDown closes the driver after
 * every test.
 */
package com.landalia.sweetheart.account

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.landalia.sweetheart.AppDriver
import com.landalia.sweetheart.R
import com.landalia.sweetheart.extension.getString
import com.landalia.sweetheart.extension.putBoolean
import com.landalia.sweetheart.helper.UmengHelper
import com.landalia.sweetheart.ui.SafeCenterActivity
import com.landalia.sweetheart.ui.SplashActivity
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    /**
     * JUnit makes a new AccountTest for each test method, so each test gets its own driver.
     */
    private val driver = AppDriver()
    /**
     * A getter rather than a stored value, so each use reads driver.server at that moment.
     */
    private val server get() = driver.server

    @After
    fun tearDown() = driver.close()

    /** The login screen, reached from the app's start with rules agreed and the guide seen. */
    private fun atLogin() {
        // Both flags are written before launch so the start screens read them; the assertion after
        // launch requires the login screen to be the first screen shown.
        driver.app.putBoolean(SplashActivity.AGREE_PRIVATE_RULE, true)
        driver.app.putBoolean("never_use", false)
        driver.launch()
        assertEquals("LoginActivity", driver.screen())
    }

    /** Phone step, then the code the stand-in "sent", then the password step. */
    private fun phoneCodePassword(phone: String, pass: String) {
        driver.type("edt_tel", phone)
        driver.click("tv_next")
        // The code is read from the server's record of the last code sent to that number; the !!
        // fails the test at once if none was sent.
        driver.type("passwordView", server.lastCode(phone)!!)
        // The second tv_next tap, made after the six-digit code; the first one follows the phone
        // number.
        driver.click("tv_next")
        // The same password goes into both fields so the match check passes.
        driver.type("et_password", pass).type("et_password2", pass).click("tv_submit")
    }

    /**
     * cl_center is the tap that submits the login form.
     */
    private fun logIn(phone: String, pass: String) =
        driver.type("et_phone", phone).type("et_password", pass).click("cl_center")

    @Test
    fun registerWithPhoneThenLogInToTheFirstProfile() {
        atLogin()
        driver.click("tv_register")
        assertEquals("RegisterActivity", driver.screen())
        // The agreement box is ticked on the view itself; without it the phone step stops with a
        // toast, as registerStepsStopOnTheirChecks shows.
        driver.view<CheckBox>("cb_agreement").isChecked = true
        phoneCodePassword("13900000001", "newpass1")
        assertEquals("注册成功，请登录", driver.toast)
        assertEquals("LoginActivity", driver.screen())
        logIn("13900000001", "newpass1")
        assertEquals("ArchiveActivity", driver.screen())
        // The check requires that no request in the server's log contains the text pass=.
        assertTrue(server.requestLog.none { "pass=" in it })
    }

    @Test
    fun registerStepsStopOnTheirChecks() {
        // Rx computation work is routed to a TestScheduler, so the resend countdown only moves
        // when the test advances clock; the handler is global to RxJava.
        val clock = TestScheduler()
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        atLogin()
        driver.click("tv_register")
        // Tapping tv_next with an empty phone field gives the first check's toast; the agreement
        // check is only reached once a number is typed.
        driver.click("tv_next")
        assertEquals("请输入电话号码", driver.toast)
        driver.type("edt_tel", "13900000002")
        driver.click("tv_next")
        assertEquals("请先同意用户协议", driver.toast)
        // The agreement link opens the user agreement the server serves.
        val link = driver.view<TextView>("tv_agreement")
        (link.text as Spanned).getSpans(0, link.text.length, ClickableSpan::class.java)[0].onClick(link)
        // The span's onClick starts the next screen, and settle is called before driver.screen()
        // is read.
        driver.settle()
        assertEquals("WebViewActivity", driver.screen())
        // The html extra must equal the text stored under the 用户协议 key in the server's agreements
        // properties.
        assertEquals(server.store().agreements.getProperty("用户协议"), driver.activity.intent.getStringExtra("html"))
        driver.back()
        driver.view<CheckBox>("cb_agreement").isChecked = true
        driver.click("tv_next")
        // The shown number keeps the first three and last four digits: 13900000002 becomes
        // 139****0002.
        assertTrue(driver.texts().contains("验证码已发送至139****0002"))
        // 下一步 waits for 6 digits; a wrong code is refused, and so is a code replaced by a resend.
        driver.type("passwordView", "12345")
        // With only 5 of the 6 digits typed, the button stays disabled.
        assertFalse(driver.view<View>("tv_next").isEnabled)
        val first = server.lastCode("13900000002")!!
        // The wrong code is built so that it can't equal the real one: 111111 if the sent code is
        // 000000, else 000000.
        driver.type("passwordView", if (first == "000000") "111111" else "000000")
        driver.click("tv_next")
        assertEquals("验证码错误", driver.toast)
        // A refused attempt issues no new code, so lastCode still equals first.
        assertEquals(first, server.lastCode("13900000002"))
        // The resend opens after the 60 s countdown.
        assertFalse(driver.view<View>("tv_count_down").isEnabled)
        // 61 s takes the scheduler past the 60 s countdown, and settle(250) is called before
        // tv_count_down is tapped.
        clock.advanceTimeBy(61, TimeUnit.SECONDS)
        driver.settle(250).click("tv_count_down")
        val second = server.lastCode("13900000002")!!
        // A resend may return the same code; only when it differs can the old one be shown to be
        // refused.
        if (second != first) {
            driver.type("passwordView", first)
            driver.click("tv_next")
            assertEquals("验证码错误", driver.toast)
        }
        driver.type("passwordView", second)
        driver.click("tv_next")
        // Each triple is (password, confirm, expected toast): empty, 5 characters (one below the 6
        // minimum), confirm missing, and a mismatch.
        for ((pass, pass2, message) in listOf(
                Triple("", "", "请输入密码"),
                Triple("12345", "12345", "请输入6-20位英文字母或数字"),
                Triple("123456", "", "请再次输入密码"),
                Triple("123456", "123457", "输入密码和确认密码输入不一致"))) {
            driver.type("et_password", pass).type("et_password2", pass2).click("tv_submit")
            assertEquals(message, driver.toast)
        }
        // None of the refused submissions created the account.
        assertEquals(null, server.user("13900000002"))
        // Back steps through the screens to the login screen.
        driver.back().back().back()
        assertEquals("LoginActivity", driver.screen())
    }

    @Test
    fun weChatUserWithoutAccountSignsUpThenSignsIn() {
        // The sign-in result is set on UmengHelper before the tap as a pair of name to open id;
        // openid-1 has no account yet, so the tap leads to RegisterActivity.
        UmengHelper.signIn = "微信用户" to "openid-1"
        atLogin()
        driver.click("tv_weixin_login")
        assertEquals("RegisterActivity", driver.screen())
        assertTrue(driver.texts().contains("设置手机号"))
        // The agreement box is looked up from the phone field's root view and must not be shown on
        // this path.
        assertFalse(driver.view<View>("edt_tel").rootView.findViewById<View>(R.id.cb_agreement).isShown)
        phoneCodePassword("13900000003", "wxpass1")
        assertEquals("LoginActivity", driver.screen())
        // The open id is now bound to the phone number just registered.
        assertEquals("13900000003", server.store().usersByOpenId["openid-1"]!!.phoneNumber)
        driver.click("tv_weixin_login")
        // The second tap finds the bound account and stores its token in preferences under the key
        // token.
        assertEquals(server.user("13900000003").token, driver.app.getString("token", ""))
        assertEquals("ArchiveActivity", driver.screen())
        assertTrue(server.requestLog.none { "pass=" in it })
    }

    @Test
    fun weChatLoginOfABoundAccountGoesHome() {
        val user = driver.user("13900000004", "小雨", "女")
        // The binding is made on the server before launch, so the first tap logs straight in to
        // MainActivity instead of going to RegisterActivity.
        server.store().bindOpenId(user, "openid-2", "小雨")
        UmengHelper.signIn = "小雨" to "openid-2"
        atLogin()
        driver.click("tv_weixin_login")
        assertEquals(user.token, driver.app.getString("token", ""))
        assertEquals("MainActivity", driver.screen())
    }

    @Test
    fun forgottenPasswordIsReplaced() {
        driver.user("13900000005", "阿杰", "男")
        atLogin()
        driver.click("tv_forget_password").type("edt_tel", "13900000009")
        driver.click("tv_next")
        assertEquals("该手机号未注册", driver.toast)
        // The unregistered number is refused before any code is issued, which a null lastCode
        // shows.
        assertEquals(null, server.lastCode("13900000009"))
        phoneCodePassword("13900000005", "again12")
        assertEquals("ResultActivity", driver.screen())
        assertTrue(driver.texts().contains("密码设置成功"))
        driver.back()
        // After the reset the old password is refused and the new one is accepted.
        logIn("13900000005", "secret1")
        assertEquals("账号或密码错误", driver.toast)
        logIn("13900000005", "again12")
        assertEquals("MainActivity", driver.screen())
        assertTrue(server.requestLog.none { "pass=" in it })
    }

    @Test
    fun forcedPasswordChangeChecksEachStepAndCannotBeLeft() {
        driver.loggedIn("13900000006")
        server.requirePasswordChange("13900000006", true)
        // The server flag is set before launch; back is pressed right after launch and the screen
        // must still be ModifyPwdActivity, so the forced change can't be left.
        driver.launch().back()
        assertEquals("ModifyPwdActivity", driver.screen())
        // Old-password cases in order: empty, 5 characters, then a well-formed but wrong value.
        for ((old, message) in listOf("" to "请输入原密码", "12345" to "请输入6-20位英文字母或数字", "wrong12" to "原密码错误")) {
            driver.type("edt_old_pwd", old).click("tv_next_old")
            assertEquals(message, driver.toast)
        }
        driver.type("edt_old_pwd", "secret1").click("tv_next_old")
        // Unlike registration, the short case leaves the confirm field empty and still gets the
        // length toast, so length is checked before the confirm field.
        for ((pass, pass2, message) in listOf(
                Triple("", "", "请输入密码"),
                Triple("12345", "", "请输入6-20位英文字母或数字"),
                Triple("123456", "", "请再次输入密码"),
                Triple("123456", "654321", "输入密码和确认密码输入不一致"))) {
            driver.type("edt_pwd", pass).type("edt_re_pwd", pass2)
            driver.click("tv_next")
            assertEquals(message, driver.toast)
        }
        driver.type("edt_pwd", "changed1").type("edt_re_pwd", "changed1")
        driver.click("tv_next")
        assertEquals("MainActivity", driver.screen())
        assertEquals("changed1", server.user("13900000006").pass)
        // The change also clears the server's must-change flag.
        assertFalse(server.user("13900000006").mustChangePassword)
    }

    @Test
    fun passwordChangeFromTheSafetyScreenReturnsThere() {
        driver.loggedIn("13900000008")
        driver.launch()
        // The safety screen is opened by the settings screen, which is not joined yet.
        driver.start<SafeCenterActivity>(Intent(driver.app, SafeCenterActivity::class.java)).click("tv_modify")
        // From the password screen, the forgotten-password path is refused for another account's
        // number.
        driver.click("tv_forget_password").type("edt_tel", "13900000001")
        driver.click("tv_next")
        assertEquals("不能修改其他账号的密码", driver.toast)
        // back returns to the old-password step.
        driver.back().type("edt_old_pwd", "secret1").click("tv_next_old")
        driver.type("edt_pwd", "changed2").type("edt_re_pwd", "changed2")
        driver.click("tv_next")
        // After the change the app returns to SafeCenterActivity, the screen that opened the
        // change.
        assertEquals("SafeCenterActivity", driver.screen())
        assertEquals("changed2", server.user("13900000008").pass)
    }

    @Test
    fun newAccountCreatesItsProfileAndPicksHobbies() {
        // A bare account with only phone and password; logging in then shows ArchiveActivity.
        server.addUser("13900000007", "secret1")
        atLogin()
        logIn("13900000007", "secret1")
        assertEquals("ArchiveActivity", driver.screen())
        driver.click("tv_submit")
        assertEquals("请输入昵称", driver.toast)
        // pick(-1) and pick(0) choose in the shown pickers; the test only requires that birthday
        // and job end up non-empty.
        driver.type("et_nick", "晓晓").click("rb_girl").click("tv_birthday").pick(-1)
        driver.click("tv_job").pick(0)
        // An unknown invitation code blocks the save, and clearing the code lets it through.
        driver.type("et_address", "杭州").type("et_invitation_code", "NOPE00").click("tv_submit")
        assertEquals("邀请码不存在", driver.toast)
        driver.type("et_invitation_code", "").click("tv_submit")
        assertEquals("HobbyActivity", driver.screen())
        val user = server.user("13900000007")
        assertEquals(listOf("晓晓", "女", "杭州"), listOf(user.nickName, user.gender, user.address))
        assertTrue(user.birthday.isNotEmpty() && user.job.isNotEmpty())
        val hobbies = driver.view<RecyclerView>("rv_hobby")
        // Ticks a hobby by clicking the checkbox in the i-th visible row.
        fun tick(i: Int) = hobbies.getChildAt(i).findViewById<CheckBox>(R.id.cb_hobby).performClick()
        tick(0)
        driver.click("tv_ok")
        // One ticked hobby is refused; two are the minimum.
        assertEquals("至少选择2项", driver.toast)
        tick(1)
        driver.click("tv_ok")
        assertEquals("MainActivity", driver.screen())
        assertEquals(2, user.hobbyIds.size)
        // A second launch goes straight to MainActivity because the profile and hobbies are done.
        driver.launch()
        assertEquals("MainActivity", driver.screen())
    }
}
