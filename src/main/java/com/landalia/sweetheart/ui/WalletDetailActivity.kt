/*
 * Lists the wallet's gold operation log in pages of 20, with pull-to-refresh and load-more. A
 * shared page counter decides which page loadData fetches: reload resets it to 1 and clears the
 * list, and loadMore increments it. The result handlers then use the counter to choose which
 * refresh state to close.
 */
package com.landalia.sweetheart.ui

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.os.Bundle
import com.landalia.sweetheart.R
import com.landalia.sweetheart.adapter.WalletAdapter
import com.landalia.sweetheart.app.SweetApp
import com.landalia.sweetheart.base.BaseNetActivity
import com.landalia.sweetheart.entity.WalletEntity
import com.landalia.sweetheart.net.SimpleSubscriber
import com.landalia.sweetheart.uc.CustomToolbar
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

class WalletDetailActivity : BaseNetActivity() {
    private val mAdapter: WalletAdapter by lazy {
        WalletAdapter()
    }
    /**
     * 1-based page number sent with each request; it always names the page currently loading.
     */
    private var page = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<CustomToolbar>(R.id.ct_title).setNavigationOnClickListener { finish() }
        // 初始化rv
        findViewById<RecyclerView>(R.id.rv_walletdetail).run {
            adapter = mAdapter
            layoutManager = LinearLayoutManager(context)
        }

        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).run {
            setOnRefreshListener(OnRefreshListener { reload() })
            // autoRefresh fires the refresh listener set just above, so the first page loads
            // through reload.
            autoRefresh()
            setOnLoadMoreListener(OnLoadMoreListener { loadMore() })
        }
    }

    private fun loadData() {
        request(
            SweetApp.instance.apis.myGoldOpLog(page, 20),
            SimpleSubscriber<List<WalletEntity>>().apply {
                callback {
                }
                // A failed later page is asked for again on the next load-more.
                failure { _, _, _ ->
                    if (page == 1) {
                        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
                    } else {
                        page -= 1
                        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
                    }
                }

                success { _, data ->
                    data?.let { mAdapter.addData(it) }
                    // Page 1 only ends the refresh; a short first page does not mark the list as
                    // complete.
                    if (page == 1) {
                        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
                    } else {
                        // A later page with fewer than 20 items, e.g. 12 on page 3, is taken as
                        // the last one, so load-more is disabled; a null body counts as 0 items.
                        if ((data?.size ?: 0) < 20) {
                            findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMoreWithNoMoreData()
                        } else {
                            findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
                        }
                    }
                }
            })
    }

    private fun reload() {
        page = 1
        // Clearing before the request keeps old rows from being duplicated when page 1 is appended
        // again by addData.
        mAdapter.data.clear()
        mAdapter.notifyDataSetChanged()
        loadData()
    }

    private fun loadMore() {
        page += 1
        loadData()
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_wallet_detail
    }
}
