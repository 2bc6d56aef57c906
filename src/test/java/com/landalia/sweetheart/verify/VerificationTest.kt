/*
 * Tests the authentication screens: real-name ID verification with two photos, the masked ID
 * display, binding a bank card with an SMS code, and binding WeChat through a sign-in result set
 * on UmengHelper. Camera pictures are supplied by checking the capture intent and answering it
 * with given bytes. The resend countdown runs on a TestScheduler installed as the RxJava
 * computation scheduler. verifyId performs a full, successful ID verification, which the bank-card
 * test needs first.
 */
package com.landalia.sweetheart.verify

import android.net.Uri
import android.provider.MediaStore
import android.widget.ImageView
import android.widget.TextView
import com.landalia.sweetheart.AppDriver
import com.landalia.sweetheart.R
import com.landalia.sweetheart.helper.UmengHelper
import com.landalia.sweetheart.app.SweetApp
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class VerificationTest {
    private val driver = AppDriver()
    /**
     * The 18-character ID number every test uses as the accepted one.
     */
    private val id = "11010519491231002X"
    /**
     * Installed when the test instance is built, so the app's computation-scheduler timers wait
     * for advanceTimeBy.
     */
    private val clock = TestScheduler().also { t -> RxJavaPlugins.setComputationSchedulerHandler { t } }

    @After
    fun tearDown() = driver.close()


    /** Me tab → 认证 row. */
    private fun openAuth() {
        driver.loggedIn()
        driver.launch().click("rb_mine").click("rl_personal_authentication")
        assertEquals("MyAuthenticationActivity", driver.screen())
    }

    /** Taps a photo slot and answers the camera with a picture written at its output Uri. */
    private fun photo(slot: String, bytes: String) {
        driver.click(slot)
        // The capture must be started for a result with an output Uri, and that Uri must use the
        // content scheme.
        val started = shadowOf(driver.activity).peekNextStartedActivityForResult()
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.action)
        val out = started.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals("content", out.scheme) // the app's FileProvider Uri of its pictures folder
        // The given bytes become the picture the app receives.
        driver.answerPicker(bytes.toByteArray())
    }

    private fun verifyId() {
        driver.click("rl_idcard")
        // Fill in both fields, add the front photo and then the back photo, and submit; the toast
        // must report success.
        driver.type("edt_code", id).type("edt_name", "张三丰")
        photo("rl_add_z", "front")
        photo("rl_add_f", "back")
        driver.click("tv_submit")
        assertTrue(ShadowToast.showedToast("实名认证成功"))
        assertEquals("MyAuthenticationActivity", driver.screen())
    }

    @Test
    fun j48VerifiesTheIdCardWithFrontAndBackPhotos() {
        openAuth()
        assertEquals("未认证", driver.text("tv_idcard"))
        verifyId()
        assertEquals("已认证", driver.text("tv_idcard"))
        // The front (uploaded first) is the face side, the back the back side.
        val auth = SweetApp.instance.apis.authInfo().blockingFirst().data!!
        // The name and number must come back from authInfo, and no logged request line may carry
        // them as idCard= or realName= text.
        assertTrue(auth.photoFace.contains("/files/1_") && auth.photoBack.contains("/files/2_"))
        assertEquals("张三丰" to id, auth.realName to auth.idCard)
        assertTrue(driver.server.requestLog.none { "idCard=" in it || "realName=" in it })
    }

    @Test
    fun j49ShowsTheMaskedNameAndNumber() {
        openAuth()
        verifyId()
        driver.click("rl_idcard")
        assertEquals("AuthenticationIdCard2Activity", driver.screen())
        // Only the first character of the name stays, and the first and last characters of the
        // number with 16 stars between them.
        assertEquals("张**", driver.text("tv_name"))
        assertEquals("1" + "*".repeat(16) + "X", driver.text("tv_code"))
    }

    @Test
    fun j50j51BindsABankCardWithTheSmsCodeAndShowsIt() {
        openAuth()
        verifyId()
        driver.click("rl_bankcard")
        // The bank-card page fills in the verified name.
        assertEquals("张三丰", driver.text("tv_name"))
        driver.type("edt_code", "6222020200112233445").click("tv_submit")
        assertEquals("AuthenticationBankCard2Activity", driver.screen())
        // Choosing entry 5 gives 招商银行, whose name and red logo are checked at the end.
        driver.click("tv_bank"); driver.pick(5)
        driver.click("tv_type"); driver.pick(1)
        driver.type("edt_tel", "13900000009")
        driver.view<android.widget.CheckBox>("cb_agreement").isChecked = true
        driver.click("tv_next")
        assertEquals("AuthenticationBankCard3Activity", driver.screen())
        // The phone number is masked down to its first three and last four digits.
        assertEquals("验证码已发送至139****0009", driver.text("tv_tel"))
        driver.type("passwordView", "000000").click("tv_next")
        // A wrong code shows an error, and the resend button stays disabled during its countdown.
        assertTrue(driver.texts().contains("验证码错误"))
        assertTrue(!driver.view<TextView>("tv_count_down").isEnabled)
        // Advancing the test clock by 61 seconds ends the countdown; settle then lets the UI
        // update before the resend.
        clock.advanceTimeBy(61, TimeUnit.SECONDS)
        driver.settle(250).click("tv_count_down") // resend: a new code
        // The server's latest code for the phone completes the binding and returns to the
        // overview.
        driver.type("passwordView", driver.server.lastCode("13900000009")).click("tv_next")
        assertEquals("MyAuthenticationActivity", driver.screen())
        assertEquals("已绑定", driver.text("tv_bankcard"))
        driver.click("rl_bankcard")
        assertEquals("BankCardsActivity", driver.screen())
        assertEquals(listOf("招商银行", "6222020200112233445"), listOf(driver.text("tv_name"), driver.text("tv_code")))
        val logo = driver.view<ImageView>("iv_ic")
        assertEquals(R.drawable.bank_logo_red, shadowOf(logo.drawable).createdFromResId)
    }

    @Test
    fun j52BindsWeChatThroughTheSignIn() {
        openAuth()
        assertEquals("未绑定", driver.text("tv_wechat"))
        // The sign-in result the helper returns: a nickname and an openId.
        UmengHelper.signIn = "微信阿杰" to "oWX123"
        driver.click("rl_wechat")
        assertEquals("绑定成功", driver.toast)
        assertEquals("微信阿杰", driver.text("tv_wechat"))
        driver.back().click("rl_personal_authentication")
        assertEquals("微信阿杰", driver.text("tv_wechat"))
        // The openId is saved on the server user.
        assertEquals("oWX123", driver.server.user("13800000001").openId)
    }

    @Test
    fun idCardRulesStopTheSubmit() {
        openAuth()
        driver.click("rl_idcard").type("edt_name", "张三")
        photo("rl_add_z", "front")
        // Rejected numbers: the accepted one with its last character changed to 1, one that is a
        // character short, and one with 13 in the month place.
        for (bad in listOf("110105194912310021", "11010519491231002", "110105194913310028")) {
            driver.type("edt_code", bad).click("tv_submit")
            assertEquals("请输入合法的身份证号", driver.toast)
        }
        driver.type("edt_code", id).click("tv_submit")
        // With a valid number, the missing back photo is reported next, and the user stays on the
        // form.
        assertEquals("请上传您的身份证反面照片", driver.toast)
        assertEquals("AuthenticationIdCard1Activity", driver.screen())
    }

    @Test
    fun frontPhotoIsRequiredAndBankCardNeedsTheIdFirst() {
        openAuth()
        driver.click("rl_bankcard")
        // Bank-card binding is refused until the ID is verified.
        assertEquals("请先进行实名认证", driver.toast)
        assertEquals("MyAuthenticationActivity", driver.screen())
        driver.click("rl_idcard").type("edt_name", "张三").type("edt_code", id)
        photo("rl_add_f", "back")
        driver.click("tv_submit")
        // With only the back photo given, the missing front photo is reported.
        assertEquals("请上传您的身份证正面照片", driver.toast)
    }
}
