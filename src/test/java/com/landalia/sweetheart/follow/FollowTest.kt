/*
 * Drives the follow tab end to end under Robolectric through AppDriver. Users are seeded, and
 * their profiles are liked or shielded through Steps. The three follow lists are then read
 * straight from each FollowFragment's FollowAdapter. The helpers page, rv and rows chain in that
 * order, so a page must be opened by tapping its title before its rows can be read. Each test owns
 * one driver, which tearDown closes after it.
 */
package com.landalia.sweetheart.follow

import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import com.landalia.sweetheart.AppDriver
import com.landalia.sweetheart.R
import com.landalia.sweetheart.adapter.FollowAdapter
import com.landalia.sweetheart.discover.Steps
import com.landalia.sweetheart.ui.FollowFragment
import com.landalia.sweetheart.ui.FollowMainFragment
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FollowTest {
    private val driver = AppDriver()
    private val steps = Steps(driver)

    @After
    fun tearDown() = driver.close()

    /** The follow tab's list `type` (0 I like, 1 likes me, 2 shielded), after tapping its title. */
    private fun page(type: Int): FollowFragment {
        // Taps the title at index type of follow_titles, so the order of that array must match the
        // list types.
        driver.clickText(driver.app.resources.getStringArray(R.array.follow_titles)[type])
        val main = (driver.activity as FragmentActivity).supportFragmentManager.fragments.first { it is FollowMainFragment }
        // Picks the child fragment whose "type" argument equals type; first throws if that page
        // has not been created yet.
        return main.childFragmentManager.fragments.first { it is FollowFragment && it.arguments!!.getInt("type") == type } as FollowFragment
    }

    private fun rv(page: FollowFragment) = page.view!!.findViewById<RecyclerView>(R.id.rv_follow)

    private fun rows(page: FollowFragment) = (rv(page).adapter as FollowAdapter).data.map { it.nickName }

    /** Likes (tv_like) or shields (iv_more, 屏蔽) the newest user's profile at `index` of the new list. */
    private fun onProfile(index: Int, shield: Boolean) {
        // steps.list(2) is the new list; the profile at index is opened from there, then liked or
        // shielded, then left with back.
        steps.open(steps.list(2), index)
        if (shield) {
            driver.click("iv_more"); driver.clickText("屏蔽")
        } else driver.click("tv_like")
        driver.back()
    }

    @Test
    fun j23ListsWhoILikeAndWhoIShieldedWithEditModeAndRefreshes() {
        driver.loggedIn()
        val (a, _, b, _, c) = steps.users(5)
        driver.launch()
        // Liking index 2 and then index 1 puts the later like first, which is why the liked rows
        // read 用户3 before 用户1; index 0 is shielded, not liked.
        onProfile(2, false); onProfile(1, false); onProfile(0, true)
        driver.click("rb_follow")
        val liked = page(0)
        assertEquals(listOf("用户3", "用户1"), rows(liked))
        driver.click("tv_modify")
        assertTrue(driver.view<View>("layout_option").isShown)
        driver.click("cb_all").click("tv_del")
        // Select all then delete toasts the removed ids joined by commas in row order, b before a.
        assertEquals("${b.id},${a.id}", driver.toast)
        driver.click("tv_modify")
        // Opening the first liked profile and tapping tv_like again drops that user, leaving only
        // 用户1 after back.
        steps.open(rv(liked), 0)
        driver.click("tv_like").back()
        assertEquals(listOf("用户1"), rows(liked))
        val shielded = page(2)
        assertEquals(listOf(c.nickName), rows(shielded))
        steps.open(rv(shielded), 0)
        driver.click("iv_more"); driver.clickText("取消屏蔽")
        driver.back()
        // Unshielding from the profile's menu leaves the shielded list empty once back on it.
        assertEquals(emptyList<String>(), rows(shielded))
    }

    @Test
    fun j23TheFollowedUserSeesTheFollowerUnderLikesMe() {
        val fan = driver.user("13900000001", "粉丝", "男")
        val me = driver.loggedIn("13800000009", "被喜欢", "女")
        // The follow is added on the server side only, with no tap, so the likes-me page must load
        // it from the server.
        fan.follows.add(me.id)
        driver.launch().click("rb_follow")
        assertEquals(listOf("粉丝"), rows(page(1)))
    }

    @Test
    fun j23AFailedLaterPageEndsLoadingMoreAndIsAskedForAgain() {
        driver.loggedIn().follows.addAll(steps.users(25).map { it.id })
        driver.launch().click("rb_follow")
        val liked = page(0)
        // The first page holds 20 of the 25 followed users, which leaves 5 for the next page.
        assertEquals(20, rows(liked).size)
        val layout = rv(liked).parent as SmartRefreshLayout
        driver.offline { layout.autoLoadMore(); driver.settle() }
        // After the load inside offline, the layout must be back at RefreshState.None and not
        // stuck loading, so a later load can start.
        assertEquals(RefreshState.None, layout.state)
        // The second load fetches the remaining 5, which gives 25 rows without duplicates.
        layout.autoLoadMore(); driver.settle()
        assertEquals(25, rows(liked).size)
    }
}
