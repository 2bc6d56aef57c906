/*
 * Shows a paged list of either profit-log or withdraw-log entries, 20 per page, inside a refresh
 * layout. reload and loadMore both set the shared page field and then call loadData. loadData uses
 * that same field to choose which finish call to make and whether to roll back the page after a
 * failure. A page with fewer than 20 entries marks the end of the list.
 */
package com.landalia.sweetheart.ui

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.landalia.sweetheart.R
import com.landalia.sweetheart.adapter.WalletAdapter
import com.landalia.sweetheart.app.SweetApp
import com.landalia.sweetheart.base.BaseNetActivity
import com.landalia.sweetheart.entity.WalletEntity
import com.landalia.sweetheart.net.SimpleSubscriber

import kotlinx.android.synthetic.main.activity_wallet_detail.*

/**
 * 提现记录和 收益明细
 */
class RecordActivity : BaseNetActivity() {
    private var page = 1

    private var mType = 1

    private val mAdapter by lazy { WalletAdapter() }
    override fun getLayoutResId(): Int {
        return R.layout.activity_wallet_detail
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ct_title.setNavigationOnClickListener { finish() }
        // A "data" value of 1, or no extra at all, selects the profit log and its title; any other
        // value selects the withdraw log.
        mType = intent.getIntExtra("data", 1)

        if (mType == 1) {
            ct_title.setText(R.string.extension_return_detail)
        } else {
            ct_title.setText(R.string.extension_withdrawalrecord)
        }
        rv_walletdetail.adapter = mAdapter
        rv_walletdetail.layoutManager = LinearLayoutManager(rv_walletdetail.context)
        smartRefreshLayout.setOnRefreshListener { reload() }

        // autoRefresh fires the refresh listener, so the first page also loads through reload.
        smartRefreshLayout.autoRefresh()
        smartRefreshLayout.setOnLoadMoreListener { loadMore() }
    }

    private fun loadData() {
        val observable = if (mType == 1) {
            SweetApp.getInstance().apis.myProfitOpLog(page, 20)
        } else {
            SweetApp.getInstance().apis.myWithdrawOpLog(page, 20)
        }
        request(observable, SimpleSubscriber<List<WalletEntity>>().apply {
            callback {
                // Only a page-1 request comes from a refresh, so only it ends the refresh
                // animation; a later page ends the load-more one.
                if (page == 1) smartRefreshLayout.finishRefresh() else smartRefreshLayout.finishLoadMore()
            }
            // A failed later page is asked for again on the next load-more.
            failure { _, _, _ -> if (page > 1) page-- }
            success { _, data ->
                if (data != null) {
                    mAdapter.addData(data)
                }
                // Example: a page of 12 entries, or a null one counted as 0, is below 20, so
                // load-more stops.
                if ((data?.size ?: 0) < 20) {
                    smartRefreshLayout.finishLoadMoreWithNoMoreData()
                }
            }
        })
    }

    /**
     * 开始刷新
     */
    private fun reload() {
        page = 1
        // Clearing before the request makes the refreshed first page replace the old rows instead
        // of being appended to them.
        mAdapter.data.clear()
        mAdapter.notifyDataSetChanged()
        loadData()
    }

    /**
     * 加载更多
     */
    private fun loadMore() {
        // The page advances before the request; a failure moves it back.
        page++
        loadData()
    }


}
