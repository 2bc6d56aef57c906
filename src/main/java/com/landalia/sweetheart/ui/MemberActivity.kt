/*
 * Shows the membership purchase or renewal screen. It loads the price list into a three-column
 * grid and keeps the chosen price in vip, defaulting to the first entry. The button opens a bottom
 * sheet of payment types and starts payment for that price. A local "action_pay_ok" broadcast
 * recomputes and shows the new expiry. An order id saved by the second payment type is checked
 * when the screen resumes.
 */
package com.landalia.sweetheart.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.GridLayoutManager
import android.view.View
import android.widget.Toast

import com.landalia.sweetheart.R
import com.landalia.sweetheart.adapter.VipPriceAdapter
import com.landalia.sweetheart.app.SweetApp
import com.landalia.sweetheart.base.BaseNetActivity
import com.landalia.sweetheart.dialog.BottomSheetDialog
import com.landalia.sweetheart.entity.BannerEntity
import com.landalia.sweetheart.entity.VipPriceEntity
import com.landalia.sweetheart.extension.userInfo
import com.landalia.sweetheart.helper.Callback1
import com.landalia.sweetheart.helper.PaymentHelper
import com.landalia.sweetheart.helper.TimeHelper
import com.landalia.sweetheart.helper.banner.BannerHelper
import com.landalia.sweetheart.helper.banner.BannerLoader
import com.landalia.sweetheart.net.SimpleSubscriber

import kotlinx.android.synthetic.main.activity_member.*

class MemberActivity : BaseNetActivity() {

    // Force-unwrapped on first use, which happens in onCreate, so the screen fails at once if
    // userInfo() returns null.
    private val user by lazy { userInfo()!! }
    private val vipPriceAdapter by lazy { VipPriceAdapter() }
    // This is the price that will be paid for. It is set by the default pick after loading or by a
    // grid tap, and the purchase button only opens the dialog when it is non-null.
    private var vip: VipPriceEntity? = null
    // Zero means no order is waiting for a check. Only the second payment type's callback sets a
    // positive value.
    private var payOrderId = 0
    private lateinit var payReceiver: BroadcastReceiver

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ct_title.setNavigationOnClickListener { finish() }
        tv_bt.setOnClickListener {
            if (vip != null) {
                val payTypes = resources.getStringArray(R.array.member_pay_type)
                val dialog = BottomSheetDialog.newInstance(payTypes)
                dialog.setCallback(object : Callback1<Int> {
                    override fun run(data: Int) {
                        // data is the index of the tapped entry in member_pay_type. Index 0 clears
                        // any pending order, index 1 stores the id the helper reports, and other
                        // indices do nothing.
                        when (data) {
                            0 -> {
                                PaymentHelper.getInstance().goPayByWeixin(this@MemberActivity, true, vip!!.id)
                                payOrderId = 0
                            }
                            1 ->       {
                                PaymentHelper.getInstance().goPayByAli(this@MemberActivity, true, vip!!.id) { payOrderId = it }
                            }
                        }

                    }
                })
                dialog.showDialog(supportFragmentManager)
            } else {
                Toast.makeText(this, "请选择购买的会员类型", Toast.LENGTH_SHORT).show()
            }
        }
        // The renewal wording and expiry line appear only when an end time exists and compareTime
        // returns true. Otherwise only the upgrade label is set.
        if (!user.vipEndTime.isNullOrEmpty() && TimeHelper.compareTime(user.vipEndTime!!)) {
            tv_nember_time.text = "到期时间：${user.vipEndTime}"
            tv_bt.text = "立即续费"
            ct_title.setText("立即续费")
        } else {
            tv_bt.text = "立即升级"
        }
        iv_delect.setOnClickListener { cl_ad.visibility = View.GONE }
        payReceiver = object : BroadcastReceiver() {
            // The intent is ignored, so every matching broadcast extends the shown expiry once
            // more.
            override fun onReceive(context: Context?, intent: Intent?) {
                formatVipTime()
            }
        }
        grid_vip.adapter = vipPriceAdapter
        grid_vip.layoutManager = GridLayoutManager(this, 3)
        vipPriceAdapter.setCallback {
            vip = it
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(payReceiver, IntentFilter("action_pay_ok"))
        loadVipConfig()
        loadBanner()
    }

    private fun loadVipConfig() {
        showLoading()
        val observable = SweetApp.getInstance().apis.vipConfig()
        val subscriber = SimpleSubscriber<List<VipPriceEntity>>()
        subscriber.callback {
            dismissLoading()
        }
        // Without a price list nothing can be bought, so the screen closes after showing the
        // message.
        subscriber.failure { _, _, msg ->
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
            finish()
        }
        subscriber.success { _, data ->
            if (data != null) {
                vipPriceAdapter.addData(data)
                // Preselecting the first price lets the button work without a tap. An empty list
                // leaves vip null.
                vip = data.firstOrNull()
            }
        }
        request(observable, subscriber)
    }

    private fun loadBanner() {
        val observable = SweetApp.getInstance().apis.banners(1)
        val subscriber = SimpleSubscriber<List<BannerEntity>>()

        subscriber.success { _, data ->
            if (!data.isNullOrEmpty()) {
                // The ad block is shown only for a non-empty list, and the close icon hides it
                // again.
                cl_ad.visibility = View.VISIBLE
                // 设置图片加载器
                banner.setImageLoader(BannerLoader())
                // 设置图片网址或地址的集合
                banner.setImages(data.map { it.img })
                // 设置轮播间隔时间
                banner.setDelayTime(3000)
                // 设置点击事件
                banner.setOnBannerListener { i ->
                    BannerHelper.skipByBanner(this@MemberActivity, data[i])
                }
                // banner设置方法全部调用完毕时最后调用
                banner.start()
            }
        }
        request(observable, subscriber)
    }

    private fun formatVipTime() {
        // Starts from the stored end time and adds the selected price's vipDay. It writes the
        // result back to user, so a later broadcast builds on the new date.
        val time = TimeHelper.formatVipTime(user.vipEndTime, vip!!.vipDay.toInt())
        user.vipEndTime = time
        tv_nember_time.text = "到期时间：$time"
    }

    override fun onResume() {
        super.onResume()
        if (payOrderId > 0) {
            PaymentHelper.getInstance().checkPayment(this, payOrderId)
            // Clearing the id stops the same order from being checked again on every later resume.
            payOrderId = 0
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        PaymentHelper.getInstance().onDestroy()
        // This pairs with the registration in onCreate, so no broadcast reaches the receiver after
        // the screen is gone.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(payReceiver)
    }

    override fun getLayoutResId(): Int = R.layout.activity_member

}
