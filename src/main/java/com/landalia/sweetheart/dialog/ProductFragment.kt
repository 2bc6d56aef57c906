/*
 * Shows a user's products in a full-width dialog anchored to the bottom of the screen, loading
 * them 20 at a time through the app's API with RxJava. When the view opens, an automatic refresh
 * resets to page 1, clears the list and loads it. Loading more increments the page and appends the
 * results. Each response updates the refresh layout's header or footer and the item-count label.
 * Every subscription goes into one shared CompositeDisposable, which is disposed when the fragment
 * is destroyed.
 */
package com.landalia.sweetheart.dialog

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.landalia.sweetheart.R
import com.landalia.sweetheart.adapter.Product1Adapter
import com.landalia.sweetheart.app.SweetApp
import com.landalia.sweetheart.entity.HttpResult
import com.landalia.sweetheart.entity.ProductModel
import com.landalia.sweetheart.net.RxSubscriber
import com.landalia.sweetheart.net.SimpleSubscriber
import com.landalia.sweetheart.utils.TaobaoUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class ProductFragment : DialogFragment() {
    /**
     * One-based page index: loadMore raises it before requesting, and a failed later page lowers
     * it again.
     */
    private var page = 1
    /**
     * loadData forces this non-null, so the fragment must be created with a "userId" argument.
     */
    private var userId: String? = ""
    private val mAdapter by lazy { Product1Adapter() }
    val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)
        userId = arguments?.getString("userId")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_product, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The dialog window is configured here rather than in onCreate: full width, height that
        // fits the content, and pinned to the bottom.
        dialog.window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        );
        dialog.window?.setGravity(Gravity.BOTTOM);
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.view!!.findViewById<RecyclerView>(R.id.recycler_view).run {
            adapter = mAdapter
            layoutManager = LinearLayoutManager(context)
        }
        this.view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
            .setOnRefreshListener { reload() }
        // The refresh listener is registered just above, so the refresh started here reaches
        // reload and loads the first page.
        this.view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoRefresh()
        this.view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
            .setOnLoadMoreListener { loadMore() }
        this.view!!.findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismissAllowingStateLoss()
        }
        // The position indexes straight into the adapter's data, and an item with a null detail
        // URL does nothing when tapped.
        mAdapter.setOnItemClickListener { _, _, i ->
            val itemDetailUrl = mAdapter.data[i].itemDetailUrl
            itemDetailUrl?.run {
                TaobaoUtils.toTaobao(activity!!, itemDetailUrl)
            }
        }
    }

    private fun loadData() {
        // The page size of 20 must match the threshold below, which decides that the last page has
        // been reached.
        val observable = SweetApp.getInstance().apis.getProductModel(page, 20, userId!!)
        val simpleSubscriber = SimpleSubscriber<ProductModel>().apply {
            // Only a first-page request closes the pull-to-refresh header; later pages close the
            // footer in the success or failure branch.
            callback {
                if (page == 1) this@ProductFragment.view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
                    .finishRefresh()
            }
            success { _, response ->
                response?.run {
                    goodsList?.let {
                        mAdapter.addData(it)
                    }
                }
                // The total comes from the server, not from the rows shown so far; for example, a
                // count of 45 gives "共45件商品".
                this@ProductFragment.view!!.findViewById<TextView>(R.id.tv_count).text =
                    java.lang.String.format("共%d件商品", response?.count)
                // A short page, such as 13 items, or a missing list (counted as 0), shows the
                // footer's no-more-data state.
                if ((response?.goodsList?.size ?: 0) < 20) this@ProductFragment.view!!.findViewById<SmartRefreshLayout>(
                    R.id.smartRefreshLayout
                ).finishLoadMoreWithNoMoreData()
                else this@ProductFragment.view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
            }
            failure { _, _, _ ->
                // A failed later page ends the footer and is asked for again by the next load-more.
                if (page > 1) {
                    page--
                    this@ProductFragment.view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore(false)
                }
            }
        }
        request(observable, simpleSubscriber)
    }

    private fun loadMore() {
        page++
        loadData()
    }

    private fun reload() {
        page = 1
        // The old rows are cleared before the request so that the new page 1 doesn't append to
        // them.
        mAdapter.data.clear()
        mAdapter.notifyDataSetChanged()
        loadData()
    }

    fun <T> request(
        observable: Observable<HttpResult<T>>,
        rxSubscriber: RxSubscriber<T>
    ) {
        // The work runs on the io scheduler and the results arrive on the main thread, so the
        // callbacks can touch views; each subscription is collected for disposal.
        observable.compose {
            it.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { disposables.add(it) }
        }.subscribe(
            rxSubscriber
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing cancels requests still in flight, and once the CompositeDisposable is
        // disposed, anything added to it later is disposed immediately.
        if (!disposables.isDisposed) disposables.dispose()
    }
}
