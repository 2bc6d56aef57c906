/*
 * Shows the wallet balance, an optional banner ad and links to recharge, conversion, wallet
 * details, gifts and extension profit. The balance is fetched in onCreate. It is fetched again
 * whenever a local "action_balance" broadcast arrives, through a receiver that lives from onCreate
 * to onDestroy. The recharge and conversion screens each receive the shown balance text and report
 * back through onActivityResult, which updates tv_gold without another network call. The banner is
 * requested once; the ad area is made visible only when at least one banner comes back.
 */
package com.landalia.sweetheart.ui

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import android.view.View

import com.landalia.sweetheart.R
import com.landalia.sweetheart.app.SweetApp
import com.landalia.sweetheart.base.BaseNetActivity
import com.landalia.sweetheart.entity.BannerEntity
import com.landalia.sweetheart.extension.dp2px
import com.landalia.sweetheart.extension.showCenterToast
import com.landalia.sweetheart.helper.banner.BannerHelper
import com.landalia.sweetheart.helper.banner.BannerLoader
import com.landalia.sweetheart.net.SimpleSubscriber
import com.sxu.shadowdrawable.ShadowDrawable

import kotlinx.android.synthetic.main.activity_my_wallet.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast

class MyWalletActivity : BaseNetActivity()
{
    /**
     * The two request codes differ so onActivityResult can tell which screen returned.
     */
    private val requestCodeForRecharge = 1
    private val requestCodeForConvert = 2
    private lateinit var receiver: BroadcastReceiver

    override fun getLayoutResId(): Int {
        return R.layout.activity_my_wallet
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ct_title.setNavigationOnClickListener {
            finish()
        }
        // Gives ll_one a white background with a mostly transparent black shadow, with sizes
        // converted from dp to pixels for this screen's density.
        ShadowDrawable.setShadowDrawable(ll_one, Color.parseColor("#ffffff"),
                dp2px(this, 10.0f), Color.parseColor("#1a000000"),
                dp2px(this, 10.0f), 0, dp2px(this, 8f))
        iv_delect.setOnClickListener {
            cl_ad.visibility = View.GONE
        }
        tv_detail.setOnClickListener {
            startActivity<WalletDetailActivity>()
        }
        rl_gold.setOnClickListener {
            // Passes the balance exactly as shown in tv_gold, so the recharge screen sees the last
            // loaded value.
            startActivityForResult<RechargeActivity>(requestCodeForRecharge,"data" to tv_gold.text.toString())
        }
        rl_convert.setOnClickListener {
            startActivityForResult<ConvertMemberActivity>(requestCodeForConvert,"data" to tv_gold.text.toString())
        }

        rl_my_gift.setOnClickListener {
            startActivity<MyGiftsActivity>()
        }
        // Assigned here and unregistered in onDestroy; because it is lateinit, it must be set
        // before onDestroy runs.
        receiver =object :BroadcastReceiver()
        {
            override fun onReceive(context: Context?, intent: Intent?)
            {
                loadBalance()
            }

        }
        val cManager=LocalBroadcastManager.getInstance(this)
        cManager.registerReceiver(receiver, IntentFilter("action_balance"))
        initExtensionProfit()
        loadBalance()
        loadBanner()
    }


    private fun loadBalance()
    {
        showLoading()
        val observable = SweetApp.instance.apis.balance()

        // The balance arrives as nullable text and is shown as-is, with no number formatting.
        val subscriber = SimpleSubscriber<String?>()
        subscriber.callback {
            dismissLoading()
        }
        subscriber.failure { _, _, msg ->
            toast(msg)
        }
        subscriber.success { _, data ->
            tv_gold.text = data
        }
        request(observable, subscriber)
    }

    private fun loadBanner()
    {
        var observable = SweetApp.instance.apis.banners(2)
        val subscriber = SimpleSubscriber<List<BannerEntity>>()
        subscriber.success { _, data ->
            if (data != null && !data.isEmpty()) {
                cl_ad.visibility = View.VISIBLE
                banner.setImageLoader(BannerLoader())
                // The image URLs keep the order of data, so the position passed to the banner
                // listener indexes data directly.
                val imgs: ArrayList<String?> = ArrayList(data.size)
                for (entity in data) {
                    imgs.add(entity.img)
                }
                banner.setImages(imgs)
                        .setDelayTime(3000)
                        .setOnBannerListener {
                            BannerHelper.skipByBanner(this, data[it])
                        }
                        // 开始调用的方法，启动轮播图。
                        .start()
            }
        }

        request(observable, subscriber)
    }

    private fun initExtensionProfit()
    {
        rl_extension_profit.setOnClickListener {
            startActivity<ExtensionProfitActivity>()
        }
    }

    override fun onActivityResult(requestCode:Int, resultCode:Int, data:Intent?)
    {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            requestCodeForRecharge -> {
                // Only a successful recharge changes the display, replacing it with the returned
                // "data" extra.
                if (resultCode == Activity.RESULT_OK)
                {
                    //充值成功刷新余额
                    tv_gold.text=data?.getStringExtra("data")
                }
            }
            // The result code is not checked; only the presence of a "data" extra and a non-empty
            // balance matter.
            requestCodeForConvert->{
                //兑换
                val diamond=data?.getStringExtra("data")
                if (diamond!=null&& tv_gold.text.isNotEmpty())
                {
                    // Subtracts the spent amount from the shown balance: a balance of "100" and an
                    // extra of "30" shows "70". Both strings must parse as integers.
                    tv_gold.text="${tv_gold.text.toString().toInt()-diamond.toInt()}"
                    //兑换成功刷新余额
                }
            }
        }
    }

    /**
     * Shows a centered toast saying the exchange succeeded whenever this activity receives a new
     * intent.
     */
    override fun onNewIntent(intent:Intent?)
    {
        super.onNewIntent(intent)
        showCenterToast("兑换成功")
    }

    override fun onDestroy()
    {
        super.onDestroy()
        val cManager=LocalBroadcastManager.getInstance(this)
        // Pairs with the registration in onCreate so the local broadcast manager no longer holds
        // this receiver.
        cManager.unregisterReceiver(receiver)
    }


}
