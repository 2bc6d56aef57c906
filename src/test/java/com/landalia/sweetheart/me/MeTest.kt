package com.landalia.sweetheart.me

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.provider.MediaStore
import android.os.Environment
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.RecyclerView
import com.landalia.sweetheart.uc.PasswordView
import org.robolectric.shadows.ShadowEnvironment
import android.view.View
import android.widget.CompoundButton
import android.widget.DatePicker
import android.widget.TextView
import com.landalia.sweetheart.AppDriver
import com.landalia.sweetheart.extension.getString
import com.landalia.sweetheart.utils.audio.AudioPlayManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource
import standin.server.User
import java.io.File
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class MeTest {
    private val driver: AppDriver
    private lateinit var user: User

    init {
        // LocalBroadcastManager keeps the first test's Application (and its preferences) in a static field.
        LocalBroadcastManager::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        driver = AppDriver()
    }

    @After
    fun tearDown() = driver.close()

    private fun screen() = driver.activity.javaClass.simpleName
    private fun text(id: String) = driver.view<TextView>(id).text.toString()
    private fun enabled(id: String) = driver.view<View>(id).isEnabled

    /** The logged-in user's me tab. */
    private fun me(setup: User.() -> Unit = {}): AppDriver {
        user = driver.loggedIn()
        user.setup()
        shadowOf(driver.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO)
        return driver.launch().click("rb_mine")
    }

    @Test
    fun overviewShowsTheStoredUserAndItsRowsOpenTheirScreens() {
        me {
            job = "教师"; repeat(7) { album.add("http://127.0.0.1/files/p$it.jpg") }
            supplement = User.Supplement(); jobUnit = "某公司"; houseCertificate = "h"; carCertificate = ""
        }
        assertEquals("阿杰", text("tv_name"))
        assertEquals("教师", text("tv_job"))
        assertEquals(5, driver.view<RecyclerView>("rv_photos").adapter!!.itemCount)
        assertEquals("已完善", text("tv_profile"))
        assertEquals("未完善", text("tv_asset"))
        for ((row, target) in listOf("rl_setting" to "MySettingActivity", "rl_opinion" to "OpinionActivity",
                "roundimageview" to "MyBasicActivity", "iv_more" to "PhotosActivity", "rl_personal_information" to "MyProfileActivity",
                "rl_personal_means" to "MyAssetActivity")) {
            driver.click(row)
            assertEquals(target, screen())
            driver.back()
            assertEquals("MainActivity", screen())
        }
    }

    @Test
    fun settingsTurnPushesAndLogOut() {
        me().click("rl_setting")
        driver.view<CompoundButton>("sw_msg_push").performClick()
        driver.settle()
        assertEquals("关闭", user.newMsgPush)
        driver.click("tv_logout")
        assertEquals("LoginActivity", screen())
        assertEquals("", driver.app.getString("token", ""))
        assertNull(user.token)
    }

    @Test
    fun serviceCallDialsThePlatformPhone() {
        me().click("rl_setting").click("tv_safe").click("tv_call")
        val dial = shadowOf(driver.activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:4000000000", dial.data.toString())
    }

    @Test
    fun feedbackIsSentAndSubmitIsDisabledWhileEmpty() {
        me().click("rl_opinion")
        assertFalse(enabled("tv_submit"))
        driver.type("edt_content", "希望增加夜间模式").type("edt_phone", "13900000000")
        assertTrue(enabled("tv_submit"))
        driver.click("tv_submit")
        assertEquals("提交成功", driver.toast)
        assertEquals(listOf("希望增加夜间模式 / 13900000000"), user.feedback)
        assertEquals("MainActivity", screen())
    }
}
