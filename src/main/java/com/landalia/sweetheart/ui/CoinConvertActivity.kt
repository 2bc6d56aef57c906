/*
 * Lists the user's gifts in a checkable list and converts the selected ones to coins. On create it
 * wires the toolbar back button, the select-all checkbox and the convert button, then loads the
 * gifts through the shared request and SimpleSubscriber path. Each request shows a loading
 * indicator before it starts and dismisses it in the callback hook. The option frame is made
 * visible only when a non-empty list arrives. Failures on either request only toast the message.
 */
package com.landalia.sweetheart.ui

import android.content.Intent
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.TextView

import com.landalia.sweetheart.R
import com.landalia.sweetheart.adapter.CoinConvertAdapter
import com.landalia.sweetheart.app.SweetApp
import com.landalia.sweetheart.base.BaseNetActivity
import com.landalia.sweetheart.entity.GiftEntity
import com.landalia.sweetheart.net.SimpleSubscriber
import com.landalia.sweetheart.uc.CustomToolbar

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class CoinConvertActivity : BaseNetActivity() {

    /**
     * Built on first access; this one adapter holds both the loaded gifts and the check state that
     * the convert button reads.
     */
    private val mAdapter by lazy {
        CoinConvertAdapter()
    }

    override fun getLayoutResId(): Int = R.layout.activity_coin_convert

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<CustomToolbar>(R.id.ctb_coin_convert).setNavigationOnClickListener {
            finish()
        }
        findViewById<RecyclerView>(R.id.rv_mygifts).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_mygifts).adapter = mAdapter
        // Applies the checkbox state to every row through the adapter.
        findViewById<CheckBox>(R.id.cb_all).setOnCheckedChangeListener { _, isChecked ->
            mAdapter.checkAll(isChecked)
        }
        // Converts the checked gifts to coins, then refreshes the balance and opens the wallet
        findViewById<TextView>(R.id.tv_del).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                val checkedIds = mAdapter.getCheckedIds()
                // With nothing checked the click does nothing: no request and no message.
                if (checkedIds.isNotEmpty()){
                    showLoading()
                    request(SweetApp.instance.apis.convertGold(checkedIds), SimpleSubscriber<String>().apply {
                        callback { dismissLoading() }
                        failure { _, _, message -> toast(message) }
                        success { _, _ ->
                            LocalBroadcastManager.getInstance(this@CoinConvertActivity).sendBroadcast(Intent("action_balance"))
                            startActivity<MyWalletActivity>()
                            // Finishing this screen means going back from the wallet does not
                            // return to gifts that were already converted.
                            finish()
                        }
                    })
                }
            }
        })
        showLoading()
        request(SweetApp.instance.apis.convertMyGifts(), SimpleSubscriber<List<GiftEntity>>().apply {
            callback { dismissLoading() }
            failure { _, _, message -> toast(message) }
            success { _, list ->
                if (list != null && list.isNotEmpty()){
                    mAdapter.addData(list)
                    findViewById<FrameLayout>(R.id.layout_option).visibility = View.VISIBLE
                }
            }
        })

    }
}
