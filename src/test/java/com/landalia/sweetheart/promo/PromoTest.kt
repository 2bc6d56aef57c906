/*
 * Tests the invite and promotion-ambassador screens: the invite code and reward, the invitee
 * lists, applying and approval, paging, and the share dialog. Invitees are created as server users
 * whose promoCode holds the current user's invitation code. openMine grants storage permission
 * before it opens a row of the Me tab. To see what would have been shared, the tests read
 * UmengHelper.lastShare, a pair of platform name and URL.
 */
package com.landalia.sweetheart.promo

import android.Manifest
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import com.landalia.sweetheart.adapter.InviteAdapter
import com.landalia.sweetheart.AppDriver
import com.landalia.sweetheart.helper.UmengHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PromoTest {
    private val driver = AppDriver()
    /**
     * Login happens as soon as the test instance is built.
     */
    private val me = driver.loggedIn()

    @After
    fun tearDown() = driver.close()


    /** Users who registered naming [code]; the first [certified] of them are verified. */
    private fun invitees(code: String, vararg nicks: String, certified: Int = 0) = nicks.forEachIndexed { i, nick ->
        val u = driver.user("1390000000$i", nick, "女")
        u.promoCode = code
        if (i < certified) u.identId = "id$i"
    }

    private fun openMine(row: String) {
        // Storage permission is granted before the app is launched.
        shadowOf(driver.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        driver.launch().click("rb_mine").click(row)
    }

    /**
     * Nick names in the order the InviteAdapter holds them.
     */
    private fun nicks(id: String) = (driver.view<RecyclerView>(id).adapter as InviteAdapter).data.map { it.nickName }

    /** Nicks of both record tabs, in tab order. */
    private fun tabs(): List<List<String?>> {
        // Each page fragment of the pager has its own rv_records list; reading them through the
        // adapter returns the lists in tab order.
        val pager = driver.activity.findViewById<ViewPager>(com.landalia.sweetheart.R.id.vp_invite)
        return (pager.adapter as FragmentPagerAdapter).let { a -> (0 until a.count).map { (a.getItem(it).view!!.findViewById<RecyclerView>(com.landalia.sweetheart.R.id.rv_records).adapter as InviteAdapter).data.map { it.nickName } } }
    }

    @Test
    fun inviteShowsMyCodeRewardAndInviteesThenShares() {
        invitees(me.invitationCode, "小美", "小丽")
        // An invitee with another code must not show up in my list.
        driver.user("13900000009", "路人", "女").promoCode = "OTHER1"
        driver.server.store().config.shareVipDay = "15"
        openMine("rl_invite")
        assertEquals("InviteActivity", driver.screen())
        assertEquals(me.invitationCode, driver.text("tv_invite_code"))
        assertEquals("15金币", driver.text("tv_day"))
        // The newest invitee comes first: 小丽 registered after 小美.
        assertEquals(listOf("小丽", "小美"), nicks("rv_invites"))
        driver.click("tv_share").click("tv_weixin")
        // The WeChat friends share uses type=1 with my token in the URL, and the share dialog then
        // closes.
        assertEquals("WeixinFriend" to "http://app.example/share.html?token=${me.token}&type=1", UmengHelper.lastShare)
        assertFalse(driver.texts().contains("分享到"))
    }

    @Test
    fun applyWaitsForApprovalThenShowsCodeAndShares() {
        openMine("rl_spread")
        // Before applying, the button offers the application.
        assertEquals("申请成为热声推广大使", driver.text("tv_next"))
        driver.click("tv_next")
        assertEquals("ApplyActivity", driver.screen())
        driver.type("edt_name", "王芳").type("edt_weixin", "wx_wf").type("edt_phone", "13811112222").click("tv_submit")
        assertEquals("提交审核成功，等待审核", driver.toast)
        assertEquals("PromoteActivity", driver.screen())
        driver.back().click("rl_spread")
        assertEquals("等待审核中", driver.text("tv_next"))
        // The submitted name and WeChat id are stored on my user.
        assertEquals("王芳" to "wx_wf", me.promoRealName to me.promoWeChat)

        // Approval on the server switches the page to the invitation code and the share button;
        // the QQ zone share uses type=2.
        me.promoApproved = true
        driver.back().click("rl_spread")
        assertEquals("邀请码：${me.invitationCode}", driver.text("tv_code"))
        driver.click("tv_next").click("tv_qq_zone")
        assertEquals("QQZone" to "http://app.example/share.html?token=${me.token}&type=2", UmengHelper.lastShare)
    }

    @Test
    fun applyNeedsNameWeChatAndPhoneInTurn() {
        openMine("rl_spread")
        driver.click("tv_next").click("tv_submit")
        // Fields are checked in order, one toast per missing field, and nothing is applied until
        // all of them are filled.
        assertEquals("请填写您的真实姓名", driver.toast)
        driver.type("edt_name", "王芳").click("tv_submit")
        assertEquals("请填写您的微信号", driver.toast)
        driver.type("edt_weixin", "wx_wf").click("tv_submit")
        assertEquals("请填写您的联系方式", driver.toast)
        assertFalse(me.promoApplied)
    }

    @Test
    fun recordsListInvitedAndVerifiedInTwoTabs() {
        invitees(me.invitationCode, "小美", "小丽", "小红", certified = 1)
        openMine("rl_spread")
        driver.click("tv_records")
        assertEquals("InvitesActivity", driver.screen())
        driver.click("radio_2")
        // All three appear newest first in the first tab; the second tab holds only 小美, the first
        // and so the only certified invitee.
        assertEquals(listOf(listOf("小红", "小丽", "小美"), listOf("小美")), tabs())
    }

    @Test
    fun aFailedPageOfInviteesIsAskedForAgain() {
        // 25 invitees; a failed load-more followed by a successful one must end with all 25, both
        // in the invite list and in the first records tab.
        invitees(me.invitationCode, *Array(25) { "友$it" })
        openMine("rl_invite")
        driver.offline { driver.loadMore() }.loadMore()
        assertEquals(25, nicks("rv_invites").size)
        driver.back().click("rl_spread").click("tv_records")
        driver.offline { driver.loadMore() }.loadMore()
        assertEquals(25, tabs()[0].size)
    }

    @Test
    fun everyShareTargetClosesTheDialog() {
        openMine("rl_invite")
        // Each remaining share target maps to its platform name and also closes the dialog.
        for ((id, target) in listOf("tv_sina" to "SinaWeb", "tv_weixin_moment" to "WeixinMoment", "tv_qq" to "QQ")) {
            driver.click("tv_share").click(id)
            assertEquals(target, UmengHelper.lastShare!!.first)
            assertFalse(driver.texts().contains("分享到"))
        }
    }
}
