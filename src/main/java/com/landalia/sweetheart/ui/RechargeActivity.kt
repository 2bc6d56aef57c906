/*
 * Shows the gold packages from goldConfig in a three-column grid, takes the first as the default
 * selection, and on a button tap offers pay types in a bottom sheet that hand the selected package
 * id to goPayByWeixin or goPayByAli. loadBalance fills tv_sum, while tv_coin starts from the
 * caller's "data" extra and grows by the package's gold each time a local "action_pay_ok"
 * broadcast arrives. An order id from the goPayByAli path is kept until the next onResume, which
 * passes it to checkPayment once. Leaving the screen returns the current tv_coin text to the
 * caller.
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
import android.support.v7.widget.GridLayoutManager
import android.widget.Toast

import com.landalia.sweetheart.R
import com.landalia.sweetheart.adapter.RechargeAdapter
import com.landalia.sweetheart.app.SweetApp
import com.landalia.sweetheart.base.BaseNetActivity
import com.landalia.sweetheart.dialog.BottomSheetDialog
import com.landalia.sweetheart.entity.GoldEntity
import com.landalia.sweetheart.extension.dp2px
import com.landalia.sweetheart.helper.Callback1
import com.landalia.sweetheart.helper.PaymentHelper
import com.landalia.sweetheart.net.SimpleSubscriber
import com.sxu.shadowdrawable.ShadowDrawable

import kotlinx.android.synthetic.main.activity_recharge.*

/**
 * 充值
 */
class RechargeActivity : BaseNetActivity() {
    private val rechargeAdapter by lazy { RechargeAdapter() }
    private lateinit var payReceiver: BroadcastReceiver
    // Selected package, set by a grid tap or to the first loaded entry; while it is null the pay
    // button only shows a toast.
    var gold: GoldEntity? = null
    // Order id from the goPayByAli callback; a positive value makes the next onResume check that
    // order, and 0 means none is pending.
    private var payOrderId = 0
    override fun getLayoutResId(): Int {
        return R.layout.activity_recharge
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ct_recharge.setNavigationOnClickListener { onBackPressed() }
        ShadowDrawable.setShadowDrawable(
            rl_coin,
            Color.parseColor("#ffffff"),
            dp2px(10f),
            Color.parseColor("#1a000000"),
            dp2px(10f),
            0,
            0
        )
        // Coin count handed in by the caller; formatCoin later parses this text as an integer.
        tv_coin.text = intent.getStringExtra("data")
        tv_bt.setOnClickListener {
            if (gold != null) {
                // The index tapped in member_pay_type picks the route: 0 and 1 start a payment,
                // and any other index does nothing.
                val payTypes = resources.getStringArray(R.array.member_pay_type)
                BottomSheetDialog.newInstance(payTypes).apply {
                    setCallback(object : Callback1<Int> {
                        override fun run(data: Int) {
                            when (data) {
                                0 -> {
                                    PaymentHelper.getInstance().goPayByWeixin(this@RechargeActivity, false, gold!!.id)
                                    // Clears any pending order id, so onResume does not re-check
                                    // an earlier goPayByAli order after this payment.
                                    payOrderId = 0
                                }
                                1 -> {
                                    // The lambda receives the order id, which onResume uses to
                                    // check the payment when the activity comes back to the front.
                                    PaymentHelper.getInstance().goPayByAli(this@RechargeActivity, false, gold!!.id) { payOrderId = it }
                                }
                                else -> {
                                }
                            }
                        }
                    })
                    showDialog(supportFragmentManager)
                }
            } else {
                Toast.makeText(this, "请选择要充值的金币类型", Toast.LENGTH_SHORT).show()
            }

        }
        // Adds the selected package's gold to tv_coin on each "action_pay_ok" broadcast; onDestroy
        // unregisters it.
        payReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                formatCoin()
            }
        }
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(payReceiver, IntentFilter("action_pay_ok"))
        grid_vip.adapter = rechargeAdapter
        grid_vip.layoutManager = GridLayoutManager(this, 3)
        rechargeAdapter.setCallback {
            gold = it
        }
        // loadGoldConfig shows the loading state, and each request's callback dismisses it.
        loadGoldConfig()
        loadBalance()
    }

    private fun loadBalance() {
        val observable = SweetApp.getInstance().apis.balance()
        request(observable, SimpleSubscriber<String?>().apply {
            callback {
                dismissLoading()
            }
            failure { _, _, message ->
                Toast.makeText(this@RechargeActivity, message, Toast.LENGTH_SHORT).show()
            }
            success { _, data ->
                tv_sum.text = data
            }
        })
    }

    private fun loadGoldConfig() {
        showLoading()
        val observable = SweetApp.getInstance().apis.goldConfig()
        request(observable, SimpleSubscriber<List<GoldEntity>>().apply {
            callback {
                dismissLoading()
            }
            failure { _, _, message ->
                Toast.makeText(this@RechargeActivity, message, Toast.LENGTH_SHORT).show()
                // Without the package list nothing can be bought, so a failure closes the screen.
                finish()
            }
            success { _, data ->
                if (data != null) {
                    rechargeAdapter.addData(data)
                    // Preselects the first package so the button works without a tap; an empty
                    // list leaves gold null.
                    gold = data.firstOrNull()
                }
            }
        })
    }

    private fun formatCoin() {
        val data = tv_coin.text
        // Example: tv_coin "100" and gold.gold "50" give "150"; an empty text is left as it is.
        if (data.isNotEmpty()) {
            tv_coin.text = (Integer.parseInt(data.toString()) + Integer.parseInt(gold!!.gold)).toString()
        }
    }


    override fun onBackPressed() {
        // Returns the current coin text under "data" so the caller can show the updated count.
        setResult(Activity.RESULT_OK, Intent().putExtra("data", tv_coin.text.toString()))
        finish()
    }

    override fun onResume() {
        super.onResume()
        if (payOrderId > 0) {
            PaymentHelper.getInstance().checkPayment(this, payOrderId)
            // Resetting to 0 makes each order get checked only once.
            payOrderId = 0
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(this)
            .unregisterReceiver(payReceiver)
    }

}
