/*
 * Covers the me tab: the overview, each editable field, media uploads, album editing, assets,
 * settings, phone change and feedback. me() logs in and lets a test change the stored User before
 * launch. It then grants camera, storage and audio permissions and opens the me tab. The lateinit
 * user it sets is the server-side record that the assertions read back after each save. served
 * fetches uploaded files from their stored URL, so the bytes given to answerPicker or written for
 * the recorder can be compared. External storage is marked mounted in init, before the driver is
 * built.
 */
package com.landalia.sweetheart.me

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.os.Environment
import android.support.v7.widget.RecyclerView
import org.robolectric.shadows.ShadowEnvironment
import android.view.View
import android.widget.CompoundButton
import android.widget.DatePicker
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
import org.robolectric.shadows.ShadowPausedAsyncTask
import org.robolectric.shadows.util.DataSource
import standin.server.User
import java.io.File
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class MeTest {
    /**
     * Assigned in init only after the storage state is set, which is why it is not built in its
     * declaration.
     */
    private val driver: AppDriver
    /**
     * Set by me(); reading it before me() has run throws UninitializedPropertyAccessException.
     */
    private lateinit var user: User

    init {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        driver = AppDriver()
    }

    @After
    fun tearDown() = driver.close()

    private fun enabled(id: String) = driver.view<View>(id).isEnabled

    /** The logged-in user's me tab. */
    private fun me(setup: User.() -> Unit = {}): AppDriver {
        user = driver.loggedIn()
        // Runs before launch, so the app starts with the changed user already on the server.
        user.setup()
        shadowOf(driver.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO)
        return driver.launch().click("rb_mine")
    }

    /**
     * Reads the whole body at a URL the app stored, so uploaded bytes can be compared with what
     * was supplied.
     */
    private fun served(url: String) = URL(url).readBytes()

    @Test
    fun overviewShowsTheStoredUserAndItsRowsOpenTheirScreens() {
        me {
            // Seven album photos are seeded, but the overview's rv_photos is expected to hold five
            // items.
            job = "教师"; repeat(7) { album.add("http://127.0.0.1/files/p$it.jpg") }
            // A filled supplement gives 已完善 for the profile, while the empty carCertificate, with
            // jobUnit and houseCertificate set, still gives 未完善 for assets.
            supplement = User.Supplement(); jobUnit = "某公司"; houseCertificate = "h"; carCertificate = ""
        }
        assertEquals("阿杰", driver.text("tv_name"))
        assertEquals("教师", driver.text("tv_job"))
        assertEquals(5, driver.view<RecyclerView>("rv_photos").adapter!!.itemCount)
        assertEquals("已完善", driver.text("tv_profile"))
        assertEquals("未完善", driver.text("tv_asset"))
        // Each row must open its screen, and back must return to MainActivity before the next row
        // is tried.
        for ((row, target) in listOf("rl_setting" to "MySettingActivity", "rl_opinion" to "OpinionActivity",
                "roundimageview" to "MyBasicActivity", "iv_more" to "PhotosActivity", "rl_personal_information" to "MyProfileActivity",
                "rl_personal_means" to "MyAssetActivity")) {
            driver.click(row)
            assertEquals(target, driver.screen())
            driver.back()
            assertEquals("MainActivity", driver.screen())
        }
    }

    @Test
    fun nicknameIsSavedAndShownAgainButNotEmpty() {
        me().click("roundimageview").click("rl_nick")
        // Save stays disabled while the field is empty.
        assertFalse(enabled("tv_save"))
        driver.type("edt_content", "小 杰")
        // The typed space is dropped, so 小 杰 reads back as 小杰.
        assertEquals("小杰", driver.text("edt_content"))
        driver.returning { driver.click("tv_save") }
        // The stripped nickname is what gets stored, and both the edit screen and the me tab then
        // show it.
        assertEquals("小杰", user.nickName)
        assertEquals("小杰", driver.text("tv_nick"))
        driver.back()
        assertEquals("小杰", driver.text("tv_name"))
    }

    @Test
    fun signatureIsSaved() {
        me().click("roundimageview").click("rl_slogan").type("edt_content", "慢慢来")
        driver.returning { driver.click("tv_save") }
        assertEquals("慢慢来", user.signature)
        assertEquals("慢慢来", driver.text("tv_slogan"))
    }

    @Test
    fun birthdayIsPickedAndSaved() {
        me().click("roundimageview").click("rl_brithday")
        // DatePicker months count from 0, so month 2 is March and the stored birthday reads
        // 1992-03-14.
        findDatePicker().updateDate(1992, 2, 14)
        driver.pick(-1)
        assertEquals("1992-03-14", user.birthday)
    }

    private fun findDatePicker(): DatePicker {
        // Depth-first: returns v if it is a DatePicker, otherwise the first match found among a
        // ViewGroup's children in order, otherwise null.
        fun find(v: View): DatePicker? = v as? DatePicker ?: (v as? android.view.ViewGroup)?.let { g ->
            (0 until g.childCount).asSequence().mapNotNull { find(g.getChildAt(it)) }.firstOrNull() }
        // Searches only the newest alert dialog; the !! fails the test if that dialog holds no
        // picker.
        return find(ShadowAlertDialog.getLatestAlertDialog().window!!.decorView)!!
    }

    @Test
    fun jobIsPickedFromTheListOfTheUsersGender() {
        me().click("roundimageview").click("rl_job")
        val jobs = driver.app.resources.getStringArray(com.landalia.sweetheart.R.array.boy_job_titles)
        driver.pick(2)
        // Index 2 picked in the dialog must equal index 2 of boy_job_titles, both on the server
        // and on screen.
        assertEquals(jobs[2], user.job)
        assertEquals(jobs[2], driver.text("tv_job"))
    }

    @Test
    fun avatarIsUploadedAndSaved() {
        me().click("roundimageview").click("rl_avater").click("tv_submit")
        driver.clickText("拍照")
        // The bytes 1, 2, 3 stand for the taken picture, and the stored photo URL must serve
        // exactly those bytes.
        driver.answerPicker(byteArrayOf(1, 2, 3))
        driver.returning { driver.back() }
        assertEquals("MyBasicActivity", driver.screen())
        assertEquals(listOf<Byte>(1, 2, 3), served(user.photo).toList())
    }

    @Test
    fun emergencyContactIsSaved() {
        me().click("roundimageview").click("rl_contact")
        driver.type("edt_name", "妈妈")
        // Submit stays disabled with a name but no phone.
        assertFalse(enabled("tv_submit"))
        driver.type("edt_phone", "13911112222")
        driver.returning { driver.click("tv_submit") }
        assertEquals("妈妈" to "13911112222", user.contactName to user.contactPhone)
        assertEquals("已添加", driver.text("tv_contact"))
    }

    @Test
    fun voiceIntroductionIsRecordedUploadedAndDeleted() {
        me().click("roundimageview")
        assertEquals("未添加", driver.text("tv_voice"))
        driver.click("rl_voice").click("iv_record")
        // The recorder is a device: the test gives the file it would write.
        val path = AudioPlayManager::class.java.getDeclaredField("recorderPath").apply { isAccessible = true }
                .get(AudioPlayManager.getInstance()) as String
        File(path).writeBytes(byteArrayOf(7, 7))
        // Waits one second of real time and then settles 1500 ms, so the recording has run past a
        // second before the second iv_record tap.
        Thread.sleep(1100)
        driver.settle(1500).click("iv_record").click("tv_save")
        assertEquals("上传成功", driver.toast)
        assertEquals(listOf<Byte>(7, 7), served(user.voiceUrl).toList())
        assertEquals("已添加", driver.text("tv_voice"))
        // On this dialog tv_negative is the choice that deletes, since voiceUrl is then null.
        driver.click("rl_voice").click("tv_delete").click("tv_negative")
        assertNull(user.voiceUrl)
        assertEquals("未添加", driver.text("tv_voice"))
    }

    @Test
    fun detailedProfileNeedsEveryFieldAndLeavingAskssFirst() {
        me().click("rl_personal_information")
        driver.click("rl_height"); driver.pick(3)
        // Only height is set, so the save is refused with a toast.
        driver.click("tv_save")
        assertEquals("请先填写资料哦~", driver.toast)
        // Back with unsaved fields shows a warning and does not leave, so the rows below can still
        // be filled.
        driver.back()
        assertTrue(driver.texts().any { it.startsWith("退出后您填写的资料将不会被保存") })
        for (row in listOf("rl_weight", "rl_diploma", "rl_money", "rl_marriage", "rl_drink", "rl_smoking")) {
            // Picking index 1 on each remaining row fills every field, after which save closes the
            // screen and the profile reads 已完善.
            driver.click(row); driver.pick(1)
        }
        driver.returning { driver.click("tv_save") }
        assertEquals("MainActivity", driver.screen())
        assertEquals("已完善", driver.text("tv_profile"))
        assertTrue(user.supplement!!.height.isNotEmpty())
    }

    @Test
    fun hobbiesTakeTwoToFive() {
        me().click("rl_personal_information").click("rl_taste")
        // Needs the holder at position i to exist; the !! fails if that row is not laid out.
        fun cb(i: Int) = driver.view<RecyclerView>("rv_hobby").findViewHolderForAdapterPosition(i)!!.itemView.findViewById<CompoundButton>(com.landalia.sweetheart.R.id.cb_hobby)
        // Settles 250 ms after each tap so the check state and any toast are in place before the
        // next step.
        fun tap(i: Int) { cb(i).performClick(); driver.settle(250) }
        tap(0)
        driver.click("tv_skip")
        // A single choice is refused.
        assertEquals("至少选择2项", driver.toast)
        (1..5).forEach { tap(it) }
        assertEquals("最多只能选择5个", driver.toast)
        driver.returning { driver.click("tv_skip") }
        assertEquals("MyProfileActivity", driver.screen())
        assertEquals(5, user.hobbyIds.size)
        driver.click("rl_taste")
        // Reopening restores the saved picks: indexes 0 to 4 checked, 5 unchecked.
        assertEquals((0..5).map { it < 5 }, (0..5).map { cb(it).isChecked })
        // Unchecking 4 and checking 5 keeps five, so the stored ids are hobbies 0, 1, 2, 3 and 5
        // in index order.
        tap(4); tap(5)
        driver.returning { driver.click("tv_skip") }
        assertEquals(listOf(0, 1, 2, 3, 5).map { driver.server.store().hobbies[it].id }, user.hobbyIds)
    }

    @Test
    fun albumTakesAPhotoAndAVideo() {
        me()
        // The album is empty here, so position 0 is the add tile.
        driver.view<RecyclerView>("rv_photos").findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        driver.settle(); driver.pick(0); driver.clickText("拍照")
        driver.answerPicker(byteArrayOf(4, 5))
        assertEquals(1, user.album.size)
        driver.view<RecyclerView>("rv_photos").findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        driver.settle(); driver.pick(1); driver.clickText("从相册选择")
        // Gives clip.mp4 in the cache dir a duration of 5000 before the picker answers with that
        // file, so its length can be read.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(File(driver.app.cacheDir, "clip.mp4").path), MediaMetadataRetriever.METADATA_KEY_DURATION, "5000")
        driver.answerPicker(byteArrayOf(9), "clip.mp4")
        assertEquals(2, user.album.size)
        assertEquals(listOf<Byte>(9), served(user.album[1]).toList())
        // The two album items plus the add tile make three.
        assertEquals(3, driver.view<RecyclerView>("rv_photos").adapter!!.itemCount)
        // Position 2 is past the add tile at 0, and tapping it opens ViewPhotoActivity.
        driver.view<RecyclerView>("rv_photos").findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        driver.settle()
        assertEquals("ViewPhotoActivity", driver.screen())
    }

    @Test
    fun aRotationWhileAThumbnailIsMadeOrTheCameraIsOpenDoesNotCrash() {
        val held = ArrayList<Runnable>()
        // AsyncTasks are queued in held instead of running, so the thumbnail task runs only when
        // the loop below runs it.
        ShadowPausedAsyncTask.overrideExecutor { held.add(it) }
        me { album.add("http://127.0.0.1/files/v.mp4") }
        // The video's thumbnail is made only after a rotation has destroyed the screen that asked for it.
        driver.recreate()
        // Runs queued tasks one at a time, settling between them, until none remain, including any
        // queued while running.
        while (held.isNotEmpty()) { held.removeAt(0).run(); driver.settle(250) }
        // A video is taken, and the screen rotates while the camera is open.
        driver.view<RecyclerView>("rv_photos").findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        driver.settle(); driver.pick(1); driver.clickText("拍照")
        // Keeps the camera request, so its request code can be answered on the recreated activity.
        val camera = shadowOf(driver.activity).nextStartedActivityForResult
        driver.recreate()
        // Exactly one file ending in photo.mp4 must exist in the external pictures dir; single
        // fails otherwise.
        val video = driver.app.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!.listFiles()!!.single { it.name.endsWith("photo.mp4") }
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(video.path), MediaMetadataRetriever.METADATA_KEY_DURATION, "5000")
        // An empty Intent with RESULT_OK must be handled by the recreated activity without a
        // crash, leaving MainActivity shown.
        shadowOf(driver.activity).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, Intent())
        driver.settle()
        assertEquals("MainActivity", driver.screen())
    }

    @Test
    fun albumItemsAreDeletedInEditModeAndTheAddTileShowsUnderTen() {
        // Ten seeded photos fill the album screen with ten items.
        me { repeat(10) { album.add("http://127.0.0.1/files/p$it.jpg") } }.click("iv_more")
        val rv = driver.view<RecyclerView>("rv_photos")
        assertEquals(10, rv.adapter!!.itemCount)
        driver.click("tv_modify")
        rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(com.landalia.sweetheart.R.id.iv_del).performClick()
        driver.settle()
        assertEquals(9, user.album.size)
        driver.back().click("iv_more")
        // After one is deleted, nine photos plus the add tile give ten items again.
        assertEquals(10, driver.view<RecyclerView>("rv_photos").adapter!!.itemCount)
    }

    @Test
    fun assetIsSavedWithBothCertificates() {
        me().click("rl_personal_means")
        // Submit stays disabled until the unit and both certificates are given.
        assertFalse(enabled("tv_submit"))
        driver.type("edt_job", "某设计院")
        driver.click("rl_house"); driver.clickText("从相册选择"); driver.answerPicker(byteArrayOf(1))
        driver.click("rl_vehicle"); driver.clickText("拍照"); driver.answerPicker(byteArrayOf(2))
        // The longer settle inside returning gives the uploads and the save time to finish.
        driver.returning { driver.click("tv_submit"); driver.settle(2500) }
        assertEquals("保存资产信息成功！", driver.toast)
        assertEquals("MainActivity", driver.screen())
        assertEquals("已完善", driver.text("tv_asset"))
        // The car certificate is the one taken with the camera, so it serves byte 2.
        assertEquals(listOf<Byte>(2), served(user.carCertificate).toList())
    }

    @Test
    fun settingsTurnPushesAndLogOut() {
        me().click("rl_setting")
        driver.view<CompoundButton>("sw_msg_push").performClick()
        driver.settle()
        // One tap on sw_msg_push stores 关闭 on the server user.
        assertEquals("关闭", user.newMsgPush)
        driver.click("tv_logout")
        assertEquals("LoginActivity", driver.screen())
        // Logout clears the saved token to the empty string and the server user's token to null.
        assertEquals("", driver.app.getString("token", ""))
        assertNull(user.token)
    }

    @Test
    fun phoneIsChangedThroughTheSafetyCentreAndTheNewNumberLogsIn() {
        me().click("rl_setting").click("tv_safe").click("tv_phone")
        assertEquals("ChangeTelActivity", driver.screen())
        driver.type("passwordView", "000000").click("tv_next")
        // A wrong code is refused; the right one is read from the server's last code sent to the
        // old number.
        assertEquals("验证码错误", driver.toast)
        driver.type("passwordView", driver.server.lastCode("13800000001")).click("tv_next")
        // Confirming the old number leads to RegisterActivity, where the new number is entered and
        // verified.
        assertEquals("RegisterActivity", driver.screen())
        driver.type("edt_tel", "13700000002").click("tv_next")
        driver.type("passwordView", driver.server.lastCode("13700000002")).click("tv_next")
        driver.type("et_password", "newpass1").type("et_password2", "newpass1").click("tv_submit")
        assertEquals("ResultActivity", driver.screen())
        driver.back()
        assertEquals("SafeCenterActivity", driver.screen())
        // The safety centre masks the middle four digits, so 13700000002 shows as 137****0002.
        assertEquals("137****0002", driver.text("tv_phone"))
        assertEquals("13700000002", user.phoneNumber)
        // The same user record is now found under the new number, and the old number finds none.
        assertEquals(user, driver.server.user("13700000002"))
        assertNull(driver.server.user("13800000001"))
        driver.back().click("tv_logout").type("et_phone", "13700000002").type("et_password", "newpass1").click("cl_center")
        assertEquals("MainActivity", driver.screen())
        // Logging in with the new number and password stores that user's token in the app's prefs.
        assertEquals(user.token, driver.app.getString("token", ""))
    }

    @Test
    fun serviceCallDialsThePlatformPhone() {
        me().click("rl_setting").click("tv_safe").click("tv_call")
        val dial = shadowOf(driver.activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_DIAL, dial.action)
        // The dial intent carries the number as a tel: URI.
        assertEquals("tel:4000000000", dial.data.toString())
    }

    @Test
    fun feedbackIsSentAndSubmitIsDisabledWhileEmpty() {
        me().click("rl_opinion")
        assertFalse(enabled("tv_submit"))
        driver.type("edt_content", "希望增加夜间模式").type("edt_phone", "13900000000")
        // Submit is enabled once content and phone are typed.
        assertTrue(enabled("tv_submit"))
        driver.click("tv_submit")
        assertEquals("提交成功", driver.toast)
        // Feedback is stored as content and phone joined by " / ".
        assertEquals(listOf("希望增加夜间模式 / 13900000000"), user.feedback)
        assertEquals("MainActivity", driver.screen())
    }
}
