/*
 * Shows a two-column, paged list of users for one relationship kind, which the "type" argument
 * selects, and loads it twenty at a time from the app's API. Pull-to-refresh resets the page
 * counter and clears the adapter before it loads page one. Load-more increments the page and
 * appends the results. initPrepare registers a local broadcast receiver that starts a refresh on
 * login, or on the action matching this fragment's type, and onDestroy unregisters it. A parent
 * calls togglePickMode to show or hide a selection bar with a select-all checkbox.
 */
package com.landalia.sweetheart.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.StaggeredGridLayoutManager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.landalia.sweetheart.R
import com.landalia.sweetheart.adapter.FollowAdapter
import com.landalia.sweetheart.app.SweetApp
import com.landalia.sweetheart.base.LazyLoadFragment
import com.landalia.sweetheart.entity.DiscoverEntity
import com.landalia.sweetheart.net.SimpleSubscriber

import kotlinx.android.synthetic.main.fragment_follow.*

import org.jetbrains.anko.support.v4.startActivity

class FollowFragment : LazyLoadFragment() {

    companion object {
        /**
         * Stores the type under "type" in the arguments, where the lazy `type` property reads it
         * back on first use.
         */
        fun newInstance(type: Int): FollowFragment {
            val fragment = FollowFragment()
            val bundle = Bundle()
            bundle.putInt("type", type)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_follow
    }

    private lateinit var receiver: BroadcastReceiver
    private val followAdapter by lazy { FollowAdapter() }
    /**
     * One-based page index: a refresh sets it to 1, each load-more raises it before the request,
     * and a failed later page lowers it again.
     */
    private var page = 1
    // 0 = followed, 1 = fans, 2 = blocked
    private val type by lazy { arguments!!.getInt("type") }

    override fun initPrepare() {
        rv_follow.run {
            adapter = followAdapter
            layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        }
        // A zero change duration makes item rebinds from notify calls redraw at once, without the
        // default crossfade.
        rv_follow.itemAnimator?.changeDuration = 0
        followAdapter.run {
            setOnItemClickListener { _, _, position ->
                val entity = followAdapter.data[position]
                // Opens the profile screen with the tapped user's id passed under "data".
                startActivity<ProfileActivity>("data" to entity.id)
            }
        }
        tv_del.setOnClickListener { Toast.makeText(activity, followAdapter.getCheckedIds(), Toast.LENGTH_SHORT).show() }
        cb_all.setOnClickListener { followAdapter.checkAll(cb_all.isChecked) }
        // The view is inflated with attachToRoot false, so it gets the RecyclerView parent's
        // layout params without being added to that parent.
        val emptyView = layoutInflater.inflate(R.layout.layout_empty, rv_follow.parent as ViewGroup, false)
        followAdapter.emptyView = emptyView
        val ivEmpty = emptyView.findViewById<ImageView>(R.id.iv_empty)
        val tvEmpty = emptyView.findViewById<TextView>(R.id.tv_empty)
        // Each of the three types gets its own icon and message; any other value leaves the
        // layout's defaults.
        when (type) {
            0 -> {
                ivEmpty.setImageResource(R.mipmap.heart_red)
                tvEmpty.text = "您暂未添加喜欢的哦～"
            }
            1 -> {
                ivEmpty.setImageResource(R.mipmap.heart)
                tvEmpty.text = "暂没有喜欢您的哦～"
            }
            2 -> {
                ivEmpty.setImageResource(R.mipmap.big_shield)
                tvEmpty.text = "您暂未屏蔽任何人哦～"
            }
        }
        smartRefreshLayout.run {
            setOnRefreshListener {
                page = 1
                // Clearing before loadData makes the first-page results added in `success` replace
                // the list rather than append to it.
                followAdapter.data.clear()
                followAdapter.notifyDataSetChanged()
                loadData()
            }
            setOnLoadMoreListener { page++;loadData() }
        }
        // A login refreshes every tab, and each other action refreshes only the tab whose type it
        // matches.
        receiver = (object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                when (intent?.action) {
                    "action_login" -> smartRefreshLayout.autoRefresh()

                    "action_follow" -> if (type == 0) smartRefreshLayout.autoRefresh()
                    "action_attention" -> if (type == 1) smartRefreshLayout.autoRefresh()
                    "action_shield" -> if (type == 2) smartRefreshLayout.autoRefresh()
                    else -> Unit
                }
            }
        })
        val filter = IntentFilter()
        filter.addAction("action_login")
        filter.addAction("action_follow")
        filter.addAction("action_attention")
        filter.addAction("action_shield")
        // Only broadcasts sent through LocalBroadcastManager in this process reach the receiver.
        LocalBroadcastManager.getInstance(context!!).registerReceiver(receiver, filter)
    }

    override fun lazyLoad() {
        // autoRefresh runs the refresh listener, so the first load takes the same path that resets
        // the page and clears the list.
        smartRefreshLayout.autoRefresh()
    }

    private fun loadData() {
        // Type 2, and any value other than 0 or 1, requests the blocked list.
        val call = when (type) {
            0 -> SweetApp.getInstance().apis.follows(page, 20)
            1 -> SweetApp.getInstance().apis.fans(page, 20)
            else -> SweetApp.getInstance().apis.dislikes(page, 20)
        }
        request(call, SimpleSubscriber<List<DiscoverEntity>>().apply {
            callback {
                // Only a first-page request ends the refresh indicator; later pages are ended by
                // the load-more calls in `success` and `failure`.
                if (page == 1) smartRefreshLayout.finishRefresh()
            }
            failure { _, _, msg ->
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
                // A failed later page ends load-more, and the next load-more asks for it again.
                if (page > 1) {
                    page--
                    smartRefreshLayout.finishLoadMore(false)
                }
            }
            success { _, data ->
                data?.run {
                    followAdapter.addData(this)
                }
                // Fewer than 20 items, with null data counted as 0, ends paging. For example, 13
                // items on page 3 stops any further load-more.
                if ((data?.size ?: 0) < 20) smartRefreshLayout.finishLoadMoreWithNoMoreData() else smartRefreshLayout.finishLoadMore()
            }
        })
    }

    private var isOpen = false

    /**
     * Does nothing while the list is empty. Closing pick mode also unchecks select-all, so the
     * next opening starts with it clear.
     */
    fun togglePickMode() {
        if (followAdapter.data.isNotEmpty()) {
            if (isOpen) {
                followAdapter.closePickMode()
                layout_option.visibility = View.GONE
                cb_all.isChecked = false
            } else {
                followAdapter.openPickMode()
                layout_option.visibility = View.VISIBLE
            }
            isOpen = !isOpen
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(context!!).unregisterReceiver(receiver)
    }
}
