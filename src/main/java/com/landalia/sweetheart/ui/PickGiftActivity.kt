/*
 * Shows the user's balance and a four-column grid of gifts, and lets the user pick one and send it
 * to the chat partner named by the "targetId" extra. onCreate wires the grid and starts two
 * separate requests, one for the balance and one for the gift list, each showing and then
 * dismissing the loading indicator. Tapping a grid item stores that gift and enables the give
 * button. onPickGiftClick then checks the balance, buys the gift through the API and sends a gift
 * message through RongYunHelper. The same handler also opens the recharge and gift-list screens.
 */
package com.landalia.sweetheart.ui

import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import com.landalia.sweetheart.R
import com.landalia.sweetheart.adapter.PickGiftAdapter
import com.landalia.sweetheart.app.SweetApp
import com.landalia.sweetheart.base.BaseNetActivity
import com.landalia.sweetheart.entity.GiftEntity
import com.landalia.sweetheart.extension.dp2px
import com.landalia.sweetheart.net.SimpleSubscriber
import com.landalia.sweetheart.rongyun.RongYunHelper
import com.landalia.sweetheart.uc.CustomToolbar
import com.sxu.shadowdrawable.ShadowDrawable
import android.content.Intent
import kotlinx.android.synthetic.main.activity_pick_gift.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class PickGiftActivity : BaseNetActivity() {
    /**
     * Read lazily from the launching intent, passed on to the gift list screen and parsed as an
     * integer for the purchase request.
     */
    val targetId by lazy { intent.getStringExtra("targetId") }
    private val pickGiftAdapter by lazy { PickGiftAdapter() }
    private val requestCodeForRecharge = 1
    /**
     * Set only by a grid tap, so it always holds the most recently tapped gift.
     */
    private lateinit var gift: GiftEntity
    override fun getLayoutResId() = R.layout.activity_pick_gift

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbar.setNavigationOnClickListener { finish() }
        rv_gifts.adapter = pickGiftAdapter
        rv_gifts.layoutManager = GridLayoutManager(this, 4)
        pickGiftAdapter.setOnItemClickListener { _, _, position ->
            pickGiftAdapter.notifyItemChecked(position)
            tv_give.isEnabled = true
            gift = pickGiftAdapter.data[position]
        }
        // Applies a ShadowDrawable to the recharge panel, using a white colour, a translucent
        // black colour and two sizes converted from dp.
        ShadowDrawable.setShadowDrawable(layout_recharge, Color.parseColor("#ffffff"), this.dp2px(25f), Color.parseColor("#1a000000"), this@PickGiftActivity.dp2px(20f), 0, 0)
        loadBalance()
        loadGifts()
    }

    //获取余额
    private fun loadBalance() {
        showLoading()
        // The balance comes back as a string and is shown as-is in tv_sum; the give and recharge
        // paths later read it back from that view.
        request(SweetApp.instance.apis.balance(), SimpleSubscriber<String>().apply {
            callback {
                dismissLoading()
            }


            failure { _, _, msg ->
                Toast.makeText(this@PickGiftActivity, msg, Toast.LENGTH_SHORT).show()
            }
            success { _, balance ->
                tv_sum.text = balance
            }
        })
    }

    //获取礼物
    private fun loadGifts() {
        showLoading()
        request(SweetApp.instance.apis.gifts(), SimpleSubscriber<List<GiftEntity>>().apply {
            callback {
                dismissLoading()
            }
            failure { _, _, msg ->
                Toast.makeText(this@PickGiftActivity, msg, Toast.LENGTH_SHORT).show()
            }
            success { _, data ->
                data?.let {
                    // addData appends to what the adapter already holds; a null list leaves the
                    // grid unchanged.
                    pickGiftAdapter.addData(it)
                }
            }
        })
    }

    //充值、送出礼物、查看礼物的点击
    fun onPickGiftClick(view: View) {
        when (view.id) {
            R.id.tv_recharge -> {

                    // The displayed balance text goes to RechargeActivity under "data", and the
                    // result comes back through onActivityResult with requestCodeForRecharge.
                    startActivityForResult<RechargeActivity>(requestCodeForRecharge, "data" to tv_sum.text.toString() )

            }
            // The integer value of the balance text is compared with the gift's needGold; for
            // example, a balance of "120" buys a gift costing 100, while a gift costing 150 shows
            // the insufficient-balance toast instead.
            R.id.tv_give -> {
                //送礼之前,先看下用户的当前的余额
                if (tv_sum.text.toString().toInt() >= gift.needGold!!) {
                    showLoading()
                    request(SweetApp.instance.apis.giveBuyGifts(gift.id, targetId.toInt()), SimpleSubscriber<String>().apply {
                        callback {
                            dismissLoading()
                        }
                        failure { _, _, msg ->
                            Toast.makeText(this@PickGiftActivity, msg, Toast.LENGTH_SHORT).show()
                        }
                        // After a successful purchase, the gift name is passed as both text
                        // arguments. The screen closes only if the message send reports true;
                        // otherwise it stays open.
                        success { _, _ ->
                            RongYunHelper.sendGiftMessage(targetId,
                                    gift.giftName, gift.giftName,
                                    gift.giftPic, gift.giftGif) {
                                if (it)
                                    finish()
                            }
                        }
                    })
                } else {
                    Toast.makeText(this@PickGiftActivity, "余额不足，请充值", Toast.LENGTH_SHORT).show()
                }
            }

            R.id.tv_gifts -> {
                // Forwards the same targetId so the gift list screen can show gifts for this chat
                // partner.
                startActivity<GiftsActivity>("targetId" to targetId)
            }
        }
    }
    //为充值页面点击完后传回的数据
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCodeForRecharge == requestCode) {

        }
    }

}
