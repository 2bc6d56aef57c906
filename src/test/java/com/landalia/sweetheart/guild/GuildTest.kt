/*
 * Exercises the guild list, guild details, the goods showcase and the agreement page through
 * AppDriver. Lists are read through their adapters. list() first measures and lays out a
 * RecyclerView at 1080x1920, so that getChildAt returns real rows for rowView to search by id
 * name. The guild tests start from guilds(), which logs in a female user and opens the guild
 * screen from the me tab. The showcase tests start from showcase(), which can grant membership and
 * seed goods through direct server calls before opening the showcase row.
 */
package com.landalia.sweetheart.guild

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.landalia.sweetheart.AppDriver
import com.landalia.sweetheart.adapter.LabourUnionAdapter
import com.landalia.sweetheart.adapter.ProductAdapter
import com.landalia.sweetheart.extension.putBoolean
import com.landalia.sweetheart.ui.SplashActivity
import com.landalia.sweetheart.ui.WebViewActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GuildTest {
    private val driver = AppDriver()

    @After
    fun tearDown() = driver.close()

    /** The list, laid out on a phone-sized screen so its rows exist. */
    private fun list(id: String) = driver.view<RecyclerView>(id).apply {
        // Without an exact measure and layout the recycler has no child views, and getChildAt
        // would find no row.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
    }
    private fun names(id: String) = (list(id).adapter as LabourUnionAdapter).data.map { it.name }
    private fun rowView(id: String, row: Int, child: String): View =
        list(id).getChildAt(row).findViewById(driver.app.resources.getIdentifier(child, "id", driver.app.packageName))

    /**
     * performClick runs the listener only; settle lets the resulting work finish before the next
     * assertion.
     */
    private fun tap(v: View) = v.performClick().also { driver.settle() }

    private fun guilds(): List<String?> {
        driver.loggedIn(gender = "女")
        driver.launch().click("rb_mine").click("rl_labour_union")
        return names("rv_labour_union")
    }

    @Test
    fun searchJoinAndLeaveAGuild() {
        // The default order of the three seeded guilds, which the later steps are compared
        // against.
        assertEquals(listOf("星光公会", "甜心公会", "月光音乐公会"), guilds())
        driver.type("et_search", "甜心").click("tv_search")
        assertEquals(listOf("甜心公会"), names("rv_labour_union"))
        tap(rowView("rv_labour_union", 0, "tv_state"))
        assertTrue(driver.texts().contains("确认提交加入公会申请？"))
        driver.click("tv_positive")
        // After the confirmed join, the joined guild moves to the top, ahead of the other two in
        // their old order.
        assertEquals(listOf("甜心公会", "星光公会", "月光音乐公会"), names("rv_labour_union"))
        assertEquals("退出公会", (rowView("rv_labour_union", 0, "tv_state") as TextView).text.toString())
        // The search word no longer appears among the screen's texts after joining.
        assertFalse(driver.texts().contains("搜索"))
        tap(rowView("rv_labour_union", 0, "tv_state"))
        // tv_negative on the quit dialog keeps the guild first; the later tv_positive quits and
        // restores the default order.
        driver.click("tv_negative")
        assertEquals("甜心公会", names("rv_labour_union")[0])
        tap(rowView("rv_labour_union", 0, "tv_state"))
        driver.click("tv_positive")
        assertEquals(listOf("星光公会", "甜心公会", "月光音乐公会"), names("rv_labour_union"))
    }

    @Test
    fun guildDetailsShowFoundingLevelMembersAndIntro() {
        guilds()
        tap(list("rv_labour_union").getChildAt(0))
        assertEquals("LabourUnionDetailsActivity", driver.screen())
        assertEquals("星光公会", driver.text("tv_name"))
        // tv_desc joins founding date, level and member count with newlines, in that order.
        assertEquals("成立时间：2019年03月12日\n公会等级：3\n成员数：128", driver.text("tv_desc"))
        assertEquals("星光公会，陪你聊天交友。", driver.text("tv_content").trim())
    }

    private fun showcase(vip: Boolean, goods: Int = 0) {
        val me = driver.loggedIn(gender = "女")
        // Sets vipEndTime one day (86,400,000 ms) past the store's now, so membership is still
        // current when the showcase opens.
        if (vip) me.vipEndTime = driver.server.store().formatTime(driver.server.store().now() + 86_400_000L)
        repeat(goods) { driver.call(me, "reshen/optAddGoods?linkUrl=https://item.example/$it&name=g$it&type=1") }
        driver.launch().click("rb_mine").click("rl_product")
    }

    /**
     * Fills link then name and saves; addGoodsNeedsLinkThenName checks the two toasts shown when
     * either is missing.
     */
    private fun add(link: String, name: String) = driver.click("tv_add_product").type("et_link", link).type("et_name", name).click("btn_save")

    @Test
    fun showcaseAddMoveDeleteAndOpen() {
        showcase(vip = true)
        assertEquals("WardrobeListActivity", driver.screen())
        add("https://item.example/1", "连衣裙")
        add("https://item.example/2", "高跟鞋")
        assertEquals("WardrobeListActivity", driver.screen())
        // Leaving and reopening reloads the list, so the check reads the saved goods and not only
        // the screen's state.
        driver.back().click("rl_product")
        fun goods() = (list("recycler_view").adapter as ProductAdapter).data.map { it.name }
        assertEquals(listOf("连衣裙", "高跟鞋"), goods())
        // iv_up_position on row 1 swaps it with row 0, so 高跟鞋 comes first after reloading.
        tap(rowView("recycler_view", 1, "iv_up_position"))
        driver.back().click("rl_product")
        assertEquals(listOf("高跟鞋", "连衣裙"), goods())
        tap(rowView("recycler_view", 0, "iv_del"))
        driver.click("tv_positive")
        assertEquals(listOf("连衣裙"), goods())
        // Tapping the remaining good must start an ACTION_VIEW intent with that good's link.
        list("recycler_view").getChildAt(0).performClick()
        val opened = shadowOf(driver.app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "https://item.example/1", opened.action to opened.dataString)
    }

    @Test
    fun showcaseLoadsEveryPageAfterAFullOrFailedOne() {
        showcase(vip = true, goods = 45)
        // Loads a page, then loads one inside offline, then loads again; ending with all 45 shows
        // no page was skipped or repeated around the failed one.
        driver.loadMore().offline { driver.loadMore() }.loadMore()
        assertEquals(45, (list("recycler_view").adapter as ProductAdapter).data.size)
    }

    @Test
    fun showcaseWithoutMembershipOffersIt() {
        showcase(vip = false)
        // Without a vipEndTime set, the showcase row opens WardrobeVipActivity instead of the
        // list.
        assertEquals("WardrobeVipActivity", driver.screen())
    }

    @Test
    fun addGoodsNeedsLinkThenName() {
        showcase(vip = true)
        driver.click("tv_add_product").click("btn_save")
        assertEquals("请输入商品链接", driver.toast)
        driver.type("et_link", "https://item.example/1").click("btn_save")
        assertEquals("请输入商品名称", driver.toast)
        // Neither refused save leaves the add screen.
        assertEquals("AddWardrobeActivity", driver.screen())
    }

    @Test
    fun agreementOpensInAWebPageAndBackCloses() {
        // Both flags are stored before launch so that the launched screen holds tv_register.
        driver.app.putBoolean(SplashActivity.AGREE_PRIVATE_RULE, true)
        driver.app.putBoolean("never_use", false)
        driver.launch().click("tv_register")
        val agreement = driver.view<TextView>("tv_agreement")
        (agreement.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java)[0].onClick(agreement) }
        // The link is a ClickableSpan inside tv_agreement's text, so its onClick is called
        // directly, and settle then lets the web screen start.
        driver.settle()
        assertEquals("WebViewActivity", driver.screen())
        assertTrue(driver.texts().contains("用户协议"))
        val web = (driver.activity as WebViewActivity).findViewById<android.view.ViewGroup>(com.landalia.sweetheart.R.id.layout_web_container).getChildAt(0) as WebView
        // The HTML loaded into the WebView must contain the first 20 characters of the store's
        // 用户协议 text.
        assertTrue(shadowOf(web).lastLoadDataWithBaseURL.data.contains(driver.server.store().agreements.getProperty("用户协议").substring(0, 20)))
        driver.back()
        // Back closes the web page and returns to the register screen, not further.
        assertEquals("RegisterActivity", driver.screen())
    }
}
