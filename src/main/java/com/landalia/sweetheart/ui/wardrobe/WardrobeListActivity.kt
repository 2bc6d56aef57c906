/*
 * Shows the user's products as a paged list with pull-to-refresh and load-more, 20 items a page.
 * The page field is shared by reload, loadMore and loadData: reload resets it to 1 and clears the
 * adapter, loadMore bumps it, and loadData's handlers read it to decide which refresh indicator to
 * close and to undo a failed bump. Row clicks either confirm and delete an item, move it up one
 * place, or open its detail link. The add button starts AddWardrobeActivity with request 101, and
 * a successful result there triggers reload.
 */
package com.landalia.sweetheart.ui.wardrobe

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.landalia.sweetheart.R
import com.landalia.sweetheart.adapter.ProductAdapter
import com.landalia.sweetheart.app.SweetApp
import com.landalia.sweetheart.base.BaseNetActivity
import com.landalia.sweetheart.dialog.TipsDialog
import com.landalia.sweetheart.entity.ProductModel
import com.landalia.sweetheart.helper.Callback1
import com.landalia.sweetheart.net.SimpleSubscriber
import com.landalia.sweetheart.utils.TaobaoUtils
import kotlinx.android.synthetic.main.activity_wardrobe_list.*
import org.jetbrains.anko.startActivityForResult

class WardrobeListActivity : BaseNetActivity() {
    override fun getLayoutResId() = R.layout.activity_wardrobe_list
    /**
     * The adapter's data list is changed in place by reload, delete and itemMove, each followed by
     * its own notify call.
     */
    val mAdapter: ProductAdapter by lazy { ProductAdapter() }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ct_title.setNavigationOnClickListener { finish() }
        ct_title.setText("商品橱窗")
        with(recycler_view) {
            adapter = mAdapter
            layoutManager = LinearLayoutManager(context)
            // The refresh listener is set before autoRefresh, so the first load of the screen goes
            // through reload and starts at page 1.
            smartRefreshLayout.setOnRefreshListener { reload() }
            smartRefreshLayout.autoRefresh()
            smartRefreshLayout.setOnLoadMoreListener { loadMore() }
        }
        // One listener serves both child views and the row itself, told apart by view.id.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            val product = mAdapter.data[position]
            if (view.id == R.id.iv_del) {
                val dialog = TipsDialog.newInstance("提示", "确认要移除该商品吗？", "取消", "确认")
                dialog.show(supportFragmentManager, "TipsDialog")
                dialog.setCallback(object : Callback1<Int> {
                    override fun run(data: Int) {
                        dialog.dismissAllowingStateLoss()
                        // Only a value of 1 from the dialog leads to removal; any other value just
                        // closes it.
                        if (data == 1) {
                            showLoading()
                            request(SweetApp.instance.apis.removeProduct(product.id!!), SimpleSubscriber<Any>().apply {
                                callback { dismissLoading() }
                                success { _, _ ->
                                    mAdapter.data.removeAt(position)
                                    if (adapter.data.size == 0) {
                                        // Removing the last item reloads page 1 instead of leaving
                                        // an empty list.
                                        reload()
                                    } else {
                                        adapter.notifyItemRemoved(position)
                                        // Rows after the removed one are rebound so their
                                        // positions match again, e.g. removing index 1 from 5
                                        // items rebinds indices 1 to 3.
                                        adapter.notifyItemRangeChanged(position, adapter.data.size - position)
                                    }
                                }
                            })
                        }
                    }
                })
            } else if(view.id==R.id.iv_up_position){
                // At position 0 the target is -1, so itemMove does nothing.
                itemMove(position,position-1)
            } else {
                product.itemDetailUrl?.let {
                    TaobaoUtils.toTaobao(this,it)
                }
            }
        }
        tv_add_product.setOnClickListener {
            startActivityForResult<AddWardrobeActivity>(101)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(resultCode!=Activity.RESULT_OK)return
        when(requestCode){
            101 -> reload()
        }
    }

    /**
     * current and target are read before the move, so the API gets the moved item and the one it
     * displaced. With start 3 and end 2, the item at 3 goes to 2, the old item 2 shifts to 3, and
     * 2 rows from index 2 are rebound.
     */
    fun itemMove(start: Int, end: Int) {
        if (start >= 0 && end >= 0) {
            val currentItems = mAdapter.data
            val current = currentItems[start]
            val target = currentItems[end]
            val moved = currentItems.removeAt(start)
            currentItems.add(end, moved)
            mAdapter.notifyItemMoved(start, end)
            mAdapter.notifyItemRangeChanged(Math.min(start, end), Math.abs(start - end) + 1)
            request(SweetApp.instance.apis.moveProduct(current.id!!, target.id!!), SimpleSubscriber<Any>())
        }
    }

    /**
     * One-based page number, always asked for in pages of 20.
     */
    private var page = 1
    private fun loadData() {
        val observable = SweetApp.instance.apis.getProductModel(page, 20)
        request(observable, SimpleSubscriber<ProductModel>().apply {
            callback {
                // Only page 1 comes from a refresh, so only then is the refresh indicator closed;
                // a later page closes the load-more one.
                if (page == 1) {
                    smartRefreshLayout.finishRefresh()
                } else {
                    smartRefreshLayout.finishLoadMore()
                }

            }
            // A failed later page is asked for again on the next load-more.
            failure { _, _, _ -> if (page > 1) page-- }
            // Items are appended, so reload must clear the list first; a page with fewer than 20
            // items, such as 13, ends load-more for good.
            success { _, data ->
                data?.run { goodsList?.let { mAdapter.addData(it) } }
                val dataSize = data?.goodsList?.size ?: 0
                if (dataSize < 20) {
                    smartRefreshLayout.finishLoadMoreWithNoMoreData()
                }
            }
        })
    }

    private fun loadMore() {
        // The page is bumped before the request, and loadData's failure handler steps it back.
        page++
        loadData()
    }

    fun reload() {
        page = 1
        mAdapter.data.clear()
        mAdapter.notifyDataSetChanged()
        loadData()
    }
}
