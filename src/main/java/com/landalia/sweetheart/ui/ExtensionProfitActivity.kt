/*
 * Shows the promotion profit and lets the user withdraw it. A withdrawal first asks the server
 * through checkWithdrawal, and only on success opens the withdraw screen for a result. An OK
 * result reloads the profit so the amount shown reflects the withdrawal. Both record buttons open
 * the same record screen, with data 1 for profit and 2 for withdrawals.
 */
package com.landalia.sweetheart.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.landalia.sweetheart.R
import com.landalia.sweetheart.app.SweetApp
import com.landalia.sweetheart.base.BaseNetActivity
import com.landalia.sweetheart.net.SimpleSubscriber
import kotlinx.android.synthetic.main.activity_extension_profit.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast

/**
 * Promotion profit (gift/profit): withdraw it when extend/checkWithdrawal allows, and the profit and
 * withdrawal records.
 */
class ExtensionProfitActivity : BaseNetActivity() {
    private val requestCodeForWithdraw = 1

    override fun getLayoutResId() = R.layout.activity_extension_profit

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbar.setNavigationOnClickListener { finish() }
        tv_withdraw.setOnClickListener {
            showLoading()
            // A failure only toasts the server's message, so the withdraw screen opens only after
            // the check succeeds.
            request(SweetApp.instance.apis.checkWithdrawal(), SimpleSubscriber<String>().apply {
                callback { dismissLoading() }
                failure { _, _, msg -> toast(msg) }
                success { _, _ -> startActivityForResult<WithdrawDepositActivity>(requestCodeForWithdraw) }
            })
        }
        tv_profit_record.setOnClickListener { startActivity<RecordActivity>("data" to 1) }
        tv_withdraw_record.setOnClickListener { startActivity<RecordActivity>("data" to 2) }
        loadProfit()
    }

    /**
     * Shows no loading indicator, and a failure leaves the previous amount in place. Called at
     * start and after a withdrawal returns OK.
     */
    private fun loadProfit() {
        request(SweetApp.instance.apis.profit(), SimpleSubscriber<String>().apply {
            failure { _, _, msg -> toast(msg) }
            success { _, profit -> tv_profit.text = profit }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled withdrawal comes back without RESULT_OK, so the old amount stays and no
        // request is made.
        if (requestCode == requestCodeForWithdraw && resultCode == Activity.RESULT_OK) loadProfit()
    }
}
