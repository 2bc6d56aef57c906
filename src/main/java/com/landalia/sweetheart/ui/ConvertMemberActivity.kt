/*
 * Shows the string passed in the "data" extra and lets the user convert it into a VIP tier picked
 * from a three-column grid. onCreate wires the toolbar, the button and the adapter, then
 * loadVipConfig fetches the tiers, fills the grid and preselects the first one. The shared vip
 * field links the grid selection to the button. On a successful goldBuyVip call the screen
 * broadcasts "action_convert_vip", returns the tier's gold as its result and closes after two
 * seconds.
 */
package com.landalia.sweetheart.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.GridLayoutManager
import android.widget.Toast
import com.landalia.sweetheart.R
import com.landalia.sweetheart.adapter.VipPriceAdapter
import com.landalia.sweetheart.app.SweetApp
import com.landalia.sweetheart.base.BaseNetActivity
import com.landalia.sweetheart.entity.VipPriceEntity
import com.landalia.sweetheart.extension.dp2px
import com.landalia.sweetheart.extension.showCenterToast
import com.landalia.sweetheart.net.SimpleSubscriber
import com.sxu.shadowdrawable.ShadowDrawable
import kotlinx.android.synthetic.main.activity_convert_member.*

class ConvertMemberActivity : BaseNetActivity() {

    private val vipPriceAdapter by lazy { VipPriceAdapter(1) }
    // Set by the adapter callback and by loadVipConfig, read by the button; null means no tier has
    // been chosen.
    var vip: VipPriceEntity? = null

    override fun getLayoutResId(): Int = R.layout.activity_convert_member

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ct_convert.setNavigationOnClickListener { finish() }

        tv_coin.text = intent.getStringExtra("data")

        ShadowDrawable.setShadowDrawable(rl_coin, Color.parseColor("#ffffff"), dp2px(10f), Color.parseColor("#1a000000"), dp2px(10f), 0, 0)

        tv_bt.setOnClickListener {
            //可以兑换了
            if (vip != null) {
                // The loading indicator is dismissed in the callback block of the subscriber.
                showLoading()
                val goldBuyVip = SweetApp.instance
                        .apis
                        .goldBuyVip(vip!!.id)

                request(goldBuyVip, SimpleSubscriber<String>().apply {

                    callback {
                        dismissLoading()
                    }

                    failure { _, _, msg ->
                        Toast.makeText(this@ConvertMemberActivity, msg, Toast.LENGTH_SHORT).show()
                    }

                    success { _, _ ->
                        LocalBroadcastManager.getInstance(this@ConvertMemberActivity)
                                .sendBroadcast(Intent("action_convert_vip"))

                        // vip is read when the response arrives, so picking another tier while the
                        // request runs changes the gold reported here.
                        setResult(Activity.RESULT_OK, Intent().putExtra("data", vip!!.gold))

                        showCenterToast("兑换成功")

                        // The delay keeps the success toast visible before the screen closes.
                        tv_bt.postDelayed({ finish() }, 2000)
                    }
                })

            } else
                Toast.makeText(this, "请选择要兑换的会员类型", Toast.LENGTH_SHORT).show()
        }

        grid_vip.adapter = vipPriceAdapter
        grid_vip.layoutManager = GridLayoutManager(this, 3)

        vipPriceAdapter.setCallback {
            vip = it
        }

        loadVipConfig()
    }

    private fun loadVipConfig() {
        showLoading()
        val goldPaymentConfig = SweetApp.instance
                .apis
                .goldConvertVipConfig()
        request(goldPaymentConfig, SimpleSubscriber<List<VipPriceEntity>>().apply {
            callback {
                dismissLoading()
            }

            failure { _, _, msg ->
                Toast.makeText(this@ConvertMemberActivity, msg, Toast.LENGTH_SHORT).show()
                // Without tiers there is nothing to choose, so a failed load closes the screen.
                finish()
            }

            success { _, vipPriceEntities ->
                vipPriceEntities?.let {
                    vipPriceAdapter.addData(vipPriceEntities)
                    // Preselecting the first tier lets the button work without a tap; an empty
                    // list leaves vip null.
                    vip = vipPriceEntities.firstOrNull()
                }
            }
        })
    }
}
