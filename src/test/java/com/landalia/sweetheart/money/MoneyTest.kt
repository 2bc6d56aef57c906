/*
 * Drives the wallet, recharge, VIP, gift conversion, withdrawal and chat-price screens through
 * AppDriver, and checks both what the screens show and the user record on the driver's server.
 * Each test logs in lazily through me, seeds a balance or a log directly on the server objects,
 * and then walks the UI by view id or by visible text. Payments are completed outside the UI: a
 * test finds the last order with MoneyRoutes.lastOrder, marks it paid, and pauses and resumes the
 * activity with comeBack, after which the screen reports success. tearDown closes the driver after
 * every test.
 */
package com.landalia.sweetheart.money

import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.landalia.sweetheart.AppDriver
import com.landalia.sweetheart.R
import com.landalia.sweetheart.adapter.WalletAdapter
import com.landalia.sweetheart.dialog.LoadingDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.server.MoneyRoutes
import standin.server.User

@RunWith(RobolectricTestRunner::class)
class MoneyTest {
    /**
     * JUnit builds a new instance for every test method, so each test gets its own driver, which
     * tearDown closes.
     */
    private val driver = AppDriver()
    /**
     * Login is put off until me is first read, so helpers touch me before launching to make sure
     * the session exists when the app starts.
     */
    private val me: User by lazy { driver.loggedIn() }

    @After
    fun tearDown() = driver.close()

    /**
     * Matches a substring of every visible text, for labels that carry extra wording around the
     * expected part.
     */
    private fun shows(text: String) = driver.texts().any { it.contains(text) }
    /**
     * me.let only forces the lazy login; its value is thrown away before the app is launched and
     * the mine tab is opened.
     */
    private fun mine() = me.let { driver.launch().click("rb_mine") }
    /**
     * Sets the balance on the server's user before the screens load, so the wallet reads it from
     * there; for example, wallet("120") leads to 120 in tv_gold.
     */
    private fun wallet(golds: String = "0"): AppDriver = me.let { it.golds = golds; mine().click("rl_wallet") }

    /** The user leaves for the payment app and comes back. */
    private fun comeBack() = android.app.Instrumentation().run { callActivityOnPause(driver.activity); callActivityOnResume(driver.activity) }.also { driver.settle() }

    /**
     * Percent-encodes non-ASCII query values, such as the account type and the name, for the raw
     * request paths passed to driver.call.
     */
    private fun enc(s: String) = java.net.URLEncoder.encode(s, "UTF-8")

    /**
     * Runs block while holding the monitor of the server store object, the same object the seeding
     * code then changes.
     */
    private fun sync(block: () -> Unit) = synchronized(driver.server.store()) { block() }

    @Test
    fun walletShowsBalanceAndItsBannerOpensThePage() {
        wallet("120")
        assertEquals("120", driver.text("tv_gold"))
        // Depth-first search that returns the first ImageView at or under v; banner itself is a
        // container, so the click goes to that image.
        fun image(v: View): View? = v as? ImageView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).mapNotNull { image(g.getChildAt(it)) }.firstOrNull() }
        image(driver.view("banner"))!!.performClick()
        driver.settle()
        assertEquals("WebViewActivity", driver.screen())
    }

    @Test
    fun alipayRechargeIsUnpaidUntilTheOrderIsPaidThenTheCoinsArrive() {
        // Opens the recharge page, presses its buy button and picks the Alipay option in the
        // payment chooser.
        wallet("100").click("rl_gold").click("tv_bt")
        driver.clickText("支付宝支付")
        // An order id above zero shows that the server created an order; the checks below show
        // that the order stays unpaid.
        val order = MoneyRoutes.lastOrder(driver.server, me)
        assertTrue(order > 0)
        assertNotEquals("支付成功", driver.toast)
        assertEquals("100", me.golds)
        assertEquals("100", driver.text("tv_coin"))
        // Marking the order paid and resuming brings the success toast and 100 + 60 = 160 coins,
        // both on the server and on screen.
        MoneyRoutes.markPaid(driver.server, order)
        comeBack()
        assertEquals("支付成功", driver.toast)
        assertEquals("160", me.golds)
        assertEquals("160", driver.text("tv_coin"))
        // After backing out, the wallet page shows 160 as well.
        driver.returning { driver.back() }
        assertEquals("160", driver.text("tv_gold"))
    }

    @Test
    fun weChatRechargeMakesAnUnpaidOrderAndNoCoins() {
        wallet("100").click("rl_gold").click("tv_bt")
        driver.clickText("微信支付")
        // The WeChat choice also creates an order, but it leaves the balance at 100 and the user
        // on the recharge page.
        assertTrue(MoneyRoutes.lastOrder(driver.server, me) > 0)
        assertEquals("100", me.golds)
        assertEquals("RechargeActivity", driver.screen())
    }

    @Test
    fun firstVipPurchaseShowsTheNewEndOncePaid() {
        // A null end time makes this the first purchase, which the button label reflects.
        me.vipEndTime = null
        mine().click("tv_member")
        assertEquals("立即升级", driver.text("tv_bt"))
        driver.click("tv_bt")
        driver.clickText("支付宝支付")
        // The end time stays null until the order is paid.
        assertNull(me.vipEndTime)
        MoneyRoutes.markPaid(driver.server, MoneyRoutes.lastOrder(driver.server, me))
        comeBack()
        // The shown expiry must start with the label followed by the first ten characters of the
        // new vipEndTime.
        assertTrue(driver.text("tv_nember_time").startsWith("到期时间：" + me.vipEndTime!!.substring(0, 10)))
    }

    @Test
    fun coinsConvertIntoVipTimeAndTooFewCoinsAreRefused() {
        // With 150 coins one conversion succeeds: the balance drops by 100 to 50 and a VIP end
        // time appears.
        wallet("150").click("rl_convert")
        driver.returning { driver.click("tv_bt") }
        assertEquals("兑换成功", driver.toast)
        assertEquals("50", me.golds)
        assertTrue(me.vipEndTime!!.isNotEmpty())
        assertEquals("50", driver.text("tv_gold"))
        // A second conversion with only 50 coins left is refused with 金币不足, and the balance stays
        // at 50.
        driver.click("rl_convert").click("tv_bt")
        assertEquals("金币不足", driver.toast)
        assertEquals("50", me.golds)
    }

    @Test
    fun coinLogListsChargesPurchasesAndConversions() {
        // Seeds two gains, +300 and +40, and one -10 purchase directly on the server;
        // wallet(me.golds) then keeps whatever balance addGold left.
        sync {
            val st = driver.server.store()
            MoneyRoutes.addGold(st, me, 300, "支付宝充值", "30元")
            MoneyRoutes.addGold(st, me, -10, "购买礼物", "玫瑰")
            MoneyRoutes.addGold(st, me, 40, "礼物兑换", "1件礼物")
        }
        wallet(me.golds).click("tv_detail")
        // Each type label and each signed amount must appear as an exact text, with a plus sign on
        // gains and a minus sign on spending.
        listOf("支付宝充值", "+300", "购买礼物", "-10", "礼物兑换", "+40").forEach { assertTrue(it, driver.texts().contains(it)) }
    }

    @Test
    fun coinAndProfitLogsLoadEveryPageAfterAFullOrFailedOne() {
        sync { repeat(45) { MoneyRoutes.addGold(driver.server.store(), me, 1, "礼物兑换", "1件礼物") } }
        // Copies the same 45 entries into the profit log, so the profit-record list can be checked
        // against the same count.
        me.profitLog.addAll(me.goldLog)
        fun rows() = (driver.view<RecyclerView>("rv_walletdetail").adapter as WalletAdapter).data.size
        wallet(me.golds).click("tv_detail")
        // Load a page, fail one while offline, then load again; ending with exactly 45 rows means
        // the failed page was requested again, neither skipped nor doubled.
        driver.loadMore().offline { driver.loadMore() }.loadMore()
        assertEquals(45, rows())
        // The same sequence runs on the profit records, which are reached from the wallet through
        // the extension-profit page.
        driver.back().click("rl_extension_profit").click("tv_profit_record")
        driver.loadMore().offline { driver.loadMore() }.loadMore()
        assertEquals(45, rows())
    }

    @Test
    fun aFailedAlipayOrderClosesTheLoadingDialog() {
        wallet().click("rl_gold").click("tv_bt")
        // The order request fails while offline; afterwards no LoadingDialog fragment may remain.
        driver.offline { driver.clickText("支付宝支付") }
        assertTrue((driver.activity as FragmentActivity).supportFragmentManager.fragments.none { it is LoadingDialog })
    }

    @Test
    fun chosenGiftsConvertIntoCoins() {
        // Gift ids 1, 1 and 2 make three gifts, which show as two rows with the counts x2 and x1.
        sync { listOf(1, 1, 2).forEach { MoneyRoutes.receiveGift(me, it, null) } }
        wallet("0").click("rl_my_gift")
        listOf("玫瑰", "x2", "香水", "x1").forEach { assertTrue(it, shows(it)) }
        // Pressing tv_del before any checkbox is ticked leaves the user on CoinConvertActivity.
        driver.click("tv_submit").click("tv_del")
        assertEquals("CoinConvertActivity", driver.screen())
        val rows = driver.view<RecyclerView>("rv_mygifts")
        // Ticks the checkbox of the third child row; converting it yields 40 coins and leaves two
        // gifts.
        rows.getChildAt(2).findViewById<View>(R.id.checkbox).performClick()
        driver.click("tv_del")
        assertEquals("MyWalletActivity", driver.screen())
        assertEquals("40", me.golds)
        assertEquals(2, me.gifts.size)
        assertEquals("40", driver.text("tv_gold"))
    }

    @Test
    fun withdrawalChecksNameAndAmountAndTakesDecimals() {
        // Seeds 30.00 of profit and a real name, which the withdrawal form fills into edt_name.
        me.profit = "30.00"; me.promoRealName = "张三"
        wallet().click("rl_extension_profit")
        assertEquals("30.00", driver.text("tv_profit"))
        driver.click("tv_withdraw")
        assertEquals("WithdrawDepositActivity", driver.screen())
        assertEquals("张三", driver.text("edt_name"))
        // The account-type text is set on the view directly instead of being typed.
        driver.view<TextView>("edt_phone").text = "支付宝"
        // The checks run in order: empty name, then missing amount, then the minimum of 10, so
        // each step fixes one field.
        driver.type("edt_name", "").type("edt_code", "pay@example.com").click("tv_submit")
        assertEquals("请输入姓名", driver.toast)
        driver.type("edt_name", "张三").click("tv_submit")
        assertEquals("请输入提现金额", driver.toast)
        // 9.5 is below the minimum; 10.5 passes with its decimals kept, and 30.00 - 10.5 leaves
        // 19.50.
        driver.type("withdraw_money", "9.5").click("tv_submit")
        assertEquals("提现金额最低10元", driver.toast)
        driver.type("withdraw_money", "10.5")
        driver.returning { driver.click("tv_submit") }
        assertEquals("已提交", driver.toast)
        assertEquals("ExtensionProfitActivity", driver.screen())
        assertEquals("19.50", driver.text("tv_profit"))
        // While that request is pending, a second withdrawal is refused.
        driver.click("tv_withdraw")
        assertEquals("您有一笔提现正在审核中", driver.toast)
    }

    @Test
    fun profitAndWithdrawalRecordsListEachEntry() {
        val friend = driver.user("13800000002", "小美", "女")
        friend.promoCode = me.invitationCode
        driver.call(friend, "pay/alipayBuyGold?goldId=2")
        MoneyRoutes.markPaid(driver.server, MoneyRoutes.lastOrder(driver.server, friend))
        assertEquals("3.00", me.profit)
        // Profit is reset to 23.00 before 12 is withdrawn directly through the API, so each record
        // list holds one entry.
        me.profit = "23.00"
        driver.call(me, "extend/withdrawal?accountNumber=6222&accountType=${enc("银行卡")}&name=${enc("张三")}&rmb=12")
        wallet().click("rl_extension_profit").click("tv_profit_record")
        listOf("推广收益", "+3.00").forEach { assertTrue(it, driver.texts().contains(it)) }
        driver.back().click("tv_withdraw_record")
        // The withdrawal shows with its account type and pending status, and with -12 as the
        // amount.
        listOf("银行卡提现（审核中）", "-12").forEach { assertTrue(it, shows(it)) }
    }

    @Test
    fun chatPricesWithoutTheHalfYearVipLeadToTheVipOffer() {
        mine().click("rl_setting").click("tv_chat_money")
        // The default price is 10; saving without the 180-day VIP brings up the offer, whose
        // button leads to MemberActivity.
        assertEquals("10", driver.text("et_chat_price"))
        driver.clickText("保存")
        assertTrue(shows("充值180天的会员包即可设置聊天费用"))
        driver.clickText("充值会员")
        assertEquals("MemberActivity", driver.screen())
    }

    @Test
    fun chatPricesAreSavedWithinTheirRangesAfterTheHalfYearVip() {
        // Buys and pays for VIP package 13 without the UI; after that, saving a price is accepted.
        driver.call(me, "pay/alipayBuyVip?vipId=13")
        MoneyRoutes.markPaid(driver.server, MoneyRoutes.lastOrder(driver.server, me))
        mine().click("rl_setting").click("tv_chat_money")
        // 0 lies outside 1 to 100 and is refused; 30 is saved into singleChatPrice.
        driver.type("et_chat_price", "0")
        driver.clickText("保存")
        assertEquals("单次聊天价格请输入[1 - 100]之间的数字", driver.toast)
        driver.type("et_chat_price", "30")
        driver.clickText("保存")
        assertEquals("设置成功", driver.toast)
        assertEquals(30, me.singleChatPrice)
    }
}
