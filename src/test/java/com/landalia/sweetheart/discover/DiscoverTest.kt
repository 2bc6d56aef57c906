/*
 * Tests the discover lists, the filter screen and the actions on a profile. Steps wraps AppDriver
 * with the moves these tests repeat: granting location, sending a GPS position, choosing a
 * discover page by its tab and reading its adapter rows, tapping a row, picking from an
 * AlertDialog list, and making numbered users. DiscoverTest makes server users with chosen fields,
 * launches the app and checks row order, paging, filters, guest mode, and the follow, shield and
 * report actions.
 */
package com.landalia.sweetheart.discover

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import com.jaygoo.widget.RangeSeekBar
import com.landalia.sweetheart.AppDriver
import com.landalia.sweetheart.adapter.DiscoverAdapter
import com.landalia.sweetheart.ui.DiscoverFragment
import com.landalia.sweetheart.ui.DiscoverMainFragment
import io.rong.imlib.ImServer
import io.rong.message.TextMessage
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
import standin.server.User

/** Shared steps of the discover and follow tests: the app as a user drives it. */
class Steps(val driver: AppDriver) {
    val app get() = driver.app

    /** Location allowed on this device (the AMap stand-in asks its LocationManager). */
    fun allowLocation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    }

    /** The device gets a GPS fix in 杭州. */
    fun fix() {
        val fix = Location(LocationManager.GPS_PROVIDER).apply {
            // The city goes into the location's extras bundle under the key city.
            latitude = 30.25; longitude = 120.16; time = System.currentTimeMillis(); extras = Bundle().apply { putString("city", "杭州市") }
        }
        // simulateLocation hands the position to the LocationManager listeners, and settle follows
        // before the lists are read.
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(fix)
        driver.settle()
    }

    /**
     * The visible DiscoverMainFragment of the current activity; first throws if none is visible.
     */
    private fun main() = (driver.activity as FragmentActivity).supportFragmentManager.fragments.first { it is DiscoverMainFragment && it.isVisible }

    /** The list of a discover page (0 nearby, 1 online, 2 new), after tapping its tab. */
    fun list(type: Int): DiscoverFragment {
        driver.clickText(arrayOf("我附近的", "在线的", "新加入的")[type])
        // The page is the child fragment whose type argument matches; the tab texts are indexed in
        // the same 0 to 2 order.
        return main().childFragmentManager.fragments.first { it is DiscoverFragment && it.arguments!!.getInt("type") == type } as DiscoverFragment
    }

    /**
     * Rows are read from the adapter data rather than the views, so rows not yet laid out count
     * too.
     */
    fun rows(page: DiscoverFragment) = (rv(page).adapter as DiscoverAdapter).data.map { it.nickName }

    fun rv(page: DiscoverFragment) = page.view!!.findViewById<RecyclerView>(com.landalia.sweetheart.R.id.rv_discover)

    fun open(page: DiscoverFragment, index: Int) = open(rv(page), index)

    /** Taps the row at `index` of the list. */
    fun open(rv: RecyclerView, index: Int) {
        // Scrolling, then measuring and laying out at 1080×1920, creates the holder at index, so
        // findViewHolderForAdapterPosition isn't null.
        rv.scrollToPosition(index); rv.measure(0, 0); rv.layout(0, 0, 1080, 1920)
        rv.findViewHolderForAdapterPosition(index)!!.itemView.performClick()
        driver.settle()
    }

    /** Picks `item` in the shown picker dialog and confirms. */
    fun pick(item: String) {
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        // A dialog with a built-in list exposes listView; otherwise the first ListView in the
        // window's view tree is used.
        val list = dialog.listView ?: (dialog.window!!.decorView as ViewGroup).let { findList(it)!! }
        // first throws if no row has the item's text.
        val index = (0 until list.adapter.count).first { rowText(list, it) == item }
        list.performItemClick(list.adapter.getView(index, null, list), index, index.toLong())
        // The positive button is tapped only while the dialog is still showing, since an item tap
        // may already have closed it.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE)?.takeIf { dialog.isShowing }?.performClick()
        driver.settle()
    }

    /**
     * The row's text, or null when the row view is not a TextView.
     */
    private fun rowText(list: ListView, i: Int) = (list.adapter.getView(i, null, list) as? TextView)?.text?.toString()

    /**
     * Depth-first: v itself if it is a ListView, else the first match among its children in order.
     */
    private fun findList(v: View): ListView? = v as? ListView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { findList(g.getChildAt(it)) } }

    /** Registered users u1.. with finished profiles, alternately 女 and 男. */
    fun users(n: Int): List<User> = (1..n).map {
        // Phones are 1390000 plus the index padded to four digits, so user 3 is 13900000003; odd
        // indexes are 女, even ones 男.
        driver.user("1390000%04d".format(it), "用户$it", if (it % 2 == 1) "女" else "男")
    }
}

@RunWith(RobolectricTestRunner::class)
class DiscoverTest {
    private val driver = AppDriver()
    private val steps = Steps(driver)
    private val server get() = driver.server

    @After
    fun tearDown() = driver.close()

    @Test
    fun j16ListsPageTwentyAtATimeAndOpenProfiles() {
        val me = driver.loggedIn()
        val others = steps.users(25)
        // All 25 are 女 on one latitude, with longitudes 120.17, 120.18 … 120.41, so each later
        // index lies farther east of the device's 120.16.
        others.forEachIndexed { i, u -> u.gender = "女"; u.lat = "30.25"; u.lon = "%.2f".format(120.17 + i * 0.01) }
        // 用户1 is shielded, and only 用户4 gets a token, making it the one online user.
        me.shields.add(others[0].id)
        server.store().issueToken(others[3])
        steps.allowLocation()
        driver.launch()
        steps.fix()
        val nearby = steps.list(0)
        // The position's latitude is stored with seven decimals.
        assertEquals("30.2500000", me.lat)
        assertEquals("杭州市", me.gpsCity)
        // The first page holds 20 rows, nearest first: 用户2 to 用户21, without the shielded 用户1.
        assertEquals((1..20).map { "用户${it + 1}" }, steps.rows(nearby))
        steps.rv(nearby).parent.let { (it as com.scwang.smartrefresh.layout.SmartRefreshLayout).autoLoadMore() }
        driver.settle()
        // The second page adds the last four: 24 is the 25 users minus the shielded one.
        assertEquals(24, steps.rows(nearby).size)
        assertEquals(listOf("用户4"), steps.rows(steps.list(1)))
        val newest = steps.list(2)
        // The newest page starts with the last user made, 用户25.
        assertEquals("用户25", steps.rows(newest)[0])
        steps.open(newest, 0)
        assertEquals("ProfileActivity", driver.screen())
        assertTrue(driver.texts().contains("用户25"))
    }

    @Test
    fun j16OnFirstRunTheLocationAnswerFillsTheOneNearbyList() {
        driver.loggedIn()
        val near = steps.users(1)[0].apply { lat = "30.25"; lon = "120.17" }
        driver.launch()
        val home = driver.activity as FragmentActivity
        // The home screen holds a single DiscoverMainFragment.
        assertEquals(1, home.supportFragmentManager.fragments.count { it is DiscoverMainFragment })
        val asked = shadowOf(home).lastRequestedPermission
        steps.allowLocation()
        // An all-zero result array grants every permission, since PERMISSION_GRANTED is 0.
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size))
        steps.fix()
        assertEquals(listOf(near.nickName), steps.rows(steps.list(0)))
    }

    @Test
    fun j16TipsBarLeadsToItsScreen() {
        val me = driver.loggedIn()
        driver.launch()
        steps.list(2)
        driver.clickText("完善资料将获得20金币 完善资料")
        assertEquals("MyProfileActivity", driver.screen())
        driver.back()
        // With a supplement set, a refresh changes the tips to the member offer.
        me.supplement = User.Supplement()
        (steps.rv(steps.list(2)).parent as com.scwang.smartrefresh.layout.SmartRefreshLayout).autoRefresh()
        driver.settle()
        val tips = driver.texts()
        assertTrue(tips.toString(), tips.contains("升级会员，可以与您喜欢的TA聊天 升级会员"))
        steps.list(2).view!!.findViewById<View>(com.landalia.sweetheart.R.id.tv_tips).performClick()
        // peekNextStartedActivity checks that the tap started MemberActivity without consuming the
        // intent.
        assertEquals(com.landalia.sweetheart.ui.MemberActivity::class.java.name, shadowOf(driver.app).peekNextStartedActivity().component!!.className)
    }

    @Test
    fun j17GuestPicksAGenderAndSeesTouristUsersWithTheLoginFooter() {
        steps.users(4)
        // The guest path: agree, skip, then tourist login.
        driver.launch().click("tv_agree").click("tv_skip").click("tv_tourist_login")
        steps.list(1)
        assertTrue(driver.texts().contains("男生"))
        driver.click("tv_girl")
        assertEquals("女", com.landalia.sweetheart.extension.getString(driver.app, "gender", ""))
        val online = steps.list(1)
        // After the guest picks 女, only the even-numbered 男 users are listed, newest first: 用户4,
        // 用户2.
        assertEquals(listOf("用户4", "用户2"), steps.rows(online))
        assertTrue(online.view!!.findViewById<View>(com.landalia.sweetheart.R.id.tv_login).isShown)
        steps.open(online, 0)
        // A guest who taps a row is told to log in first.
        assertEquals("请先登录", driver.toast)
        driver.click("tv_filter")
        assertEquals("MainActivity", driver.screen())
    }

    @Test
    fun j18FilterNarrowsTheListAndResetClearsIt() {
        driver.loggedIn()
        // Destructuring takes users 1, 3 and 5, all 女.
        val (a, _, b, _, c) = steps.users(5)
        // a and b share a's city and supplement, but b's birthday puts b above the 40 age cap; c
        // shares only the supplement.
        a.address = "苏州"; a.supplement = User.Supplement().apply { height = "160-165cm"; shape = "苗条"; edu = "硕士"; income = "20-30万" }
        b.birthday = "1960-01-01"; b.address = "苏州"; b.supplement = a.supplement
        c.supplement = a.supplement
        driver.launch()
        steps.list(2)
        driver.click("tv_filter")
        driver.click("tv_city"); steps.pick("苏州市")
        driver.view<RangeSeekBar>("rsb_age").setValue(20f, 40f)
        driver.click("tv_high"); steps.pick("160-165cm")
        driver.click("tv_shape"); steps.pick("苗条")
        // a's 硕士 and 20-30万 pass the 本科 and 10-20万 choices, so these two filters act as lower
        // bounds.
        driver.click("tv_edc"); steps.pick("本科")
        driver.click("tv_income"); steps.pick("10-20万")
        assertTrue(driver.texts().contains("20周岁 - 40周岁"))
        driver.returning { driver.click("tv_show") }
        // Only 用户1 passes every filter.
        assertEquals(listOf("用户1"), steps.rows(steps.list(2)))
        driver.click("tv_filter"); driver.returning { driver.click("tv_reset") }
        // Reset brings back all three 女 users, newest first.
        assertEquals(listOf("用户5", "用户3", "用户1"), steps.rows(steps.list(2)))
    }

    @Test
    fun j18OneFilterAppliesToAllThreeLists() {
        driver.loggedIn()
        val (a, _, c) = steps.users(3)
        // a, 用户1, lives in 上海; a and c both get tokens, so both are online.
        a.address = "上海"
        server.store().issueToken(a); server.store().issueToken(c)
        driver.launch()
        steps.list(2)
        driver.click("tv_filter")
        driver.click("tv_city"); steps.pick("上海")
        driver.returning { driver.click("tv_show") }
        // The city filter set from page 2 also narrows the online page to 用户1.
        assertEquals(listOf("用户1"), steps.rows(steps.list(1)))
        driver.click("tv_filter"); driver.returning { driver.click("tv_reset") }
        assertTrue(steps.rows(steps.list(2)).contains("用户3"))
    }

    @Test
    fun j18AgeOver65MeansNoUpperLimit() {
        driver.loggedIn()
        val (a, _, b) = steps.users(3)
        // b, here 用户3, gets a birth year that puts it above 65.
        b.birthday = "1940-01-01"
        driver.launch()
        steps.list(2)
        driver.click("tv_filter")
        // 66 on the bar reads as 65+ and means no upper limit, so the old user b passes.
        driver.view<RangeSeekBar>("rsb_age").setValue(60f, 66f)
        assertTrue(driver.texts().contains("60周岁 - 65+周岁"))
        driver.returning { driver.click("tv_show") }
        assertEquals(listOf(b.nickName), steps.rows(steps.list(2)))
        driver.click("tv_filter")
        // 18 to 65 drops b and leaves a; 用户2 is 男 and is not listed.
        driver.view<RangeSeekBar>("rsb_age").setValue(18f, 65f)
        driver.returning { driver.click("tv_show") }
        assertEquals(listOf(a.nickName), steps.rows(steps.list(2)))
    }

    @Test
    fun j18SearchWithTheLocationDeniedSendsNoPosition() {
        val me = driver.loggedIn().apply { lat = "30.25"; lon = "120.16" }
        driver.launch()
        val home = driver.activity as FragmentActivity
        val asked = shadowOf(home).lastRequestedPermission
        // Every permission is denied (-1 is PERMISSION_DENIED); the search that follows must leave
        // the stored position unchanged.
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size) { -1 })
        driver.settle().click("tv_filter"); driver.returning { driver.click("tv_show") }
        assertEquals("30.25" to "120.16", me.lat to me.lon)
    }

    @Test
    fun j19ProfileShowsTheUser() {
        driver.loggedIn()
        val u = steps.users(1)[0]
        // Signature, voice, an album photo, one hobby and two supplement fields are set so each
        // profile section has data; the empty income shows 暂无.
        u.signature = "你好呀"; u.voiceUrl = "http://127.0.0.1/v.mp3"; u.album.add("http://127.0.0.1/a.jpg")
        u.hobbyIds.add(server.store().hobbies[0].id)
        u.supplement = User.Supplement().apply { height = "160-165cm"; edu = "本科" }
        driver.launch()
        steps.open(steps.list(2), 0)
        val texts = driver.texts()
        // Label and value share one text with spaces between them and are matched exactly.
        listOf("用户1", "你好呀", "杭州", "设计师", server.store().hobbies[0].title, "身高        160-165cm", "学历        本科", "年收入    暂无").forEach {
            assertTrue("$it in $texts", texts.contains(it))
        }
        assertTrue(driver.view<View>("iv_play").isShown)
        assertTrue(driver.view<View>("card_photo").isShown)
    }

    @Test
    fun j20FollowToggleSendsTheCardAndGreetingAndSelfIsRefused() {
        val me = driver.loggedIn()
        val u = steps.users(1)[0]
        driver.launch()
        steps.open(steps.list(2), 0)
        driver.click("tv_like")
        assertEquals("关注成功！", driver.toast)
        assertTrue(me.follows.contains(u.id))
        // The follow puts two messages into the conversation between u and me.
        assertEquals(2, ImServer.getMessages(u.id, me.id).size)
        driver.click("tv_like")
        assertEquals("取消喜欢成功！", driver.toast)
        assertFalse(me.follows.contains(u.id))
        driver.back()
        // ProfileActivity opened with my own id as data gives the refusal to like oneself.
        driver.start<android.app.Activity>(android.content.Intent(driver.app, com.landalia.sweetheart.ui.ProfileActivity::class.java).putExtra("data", me.id)).settle()
        driver.click("tv_like")
        assertEquals("不能标记喜欢自己哦~", driver.toast)
    }

    @Test
    fun j21ShieldAndUnshield() {
        val me = driver.loggedIn()
        val u = steps.users(1)[0]
        driver.launch()
        steps.open(steps.list(2), 0)
        driver.click("iv_more"); driver.clickText("屏蔽")
        assertEquals("屏蔽成功！", driver.toast)
        assertTrue(me.shields.contains(u.id))
        // While u is shielded, ImServer.sendMessage from u to me returns null.
        assertNull(ImServer.sendMessage(u.id, me.id, TextMessage.obtain("hi")))
        driver.click("iv_more"); driver.clickText("取消屏蔽")
        assertEquals("取消屏蔽成功！", driver.toast)
        assertFalse(me.shields.contains(u.id))
        driver.back()
        // Once unshielded, 用户1 is listed again.
        assertEquals(listOf("用户1"), steps.rows(steps.list(2)))
    }

    @Test
    fun j22ReportWithAReasonThenAgainAnswersAlreadyReported() {
        val me = driver.loggedIn()
        val u = steps.users(1)[0]
        driver.launch()
        steps.open(steps.list(2), 0)
        driver.click("iv_more"); driver.clickText("举报")
        driver.click("tv_post")
        assertEquals("请选择举报原因", driver.toast)
        driver.clickText("其他")
        // Choosing 其他 disables tv_post until a cause is typed.
        assertFalse(driver.view<View>("tv_post").isEnabled)
        driver.type("edt_cause", "骚扰信息").click("tv_post")
        assertEquals("举报成功！", driver.toast)
        assertTrue(me.reported.contains(u.id))
        driver.settle()
        assertEquals("ProfileActivity", driver.screen())
        driver.click("iv_more"); driver.clickText("举报")
        driver.clickText("广告骚扰"); driver.returning { driver.click("tv_post") }
        // A second report of the same user gets the already-received notice.
        assertTrue(driver.texts().any { it.startsWith("您的举报我们已经收到") })
    }
}
