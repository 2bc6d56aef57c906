/*
 * Shows a paged list of invite records in a lazily loaded fragment, with pull-to-refresh and
 * load-more. initPrepare binds the adapter and the refresh layout's listeners, and lazyLoad starts
 * an automatic refresh that runs reload. reload resets page to 1 and clears the adapter; loadMore
 * moves page forward; both then call loadData. The shared page field chooses which API page is
 * requested and whether the refresh or the load-more state is closed.
 */
package com.landalia.sweetheart.ui

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager

import com.landalia.sweetheart.R
import com.landalia.sweetheart.adapter.InviteAdapter
import com.landalia.sweetheart.app.SweetApp
import com.landalia.sweetheart.base.LazyLoadFragment
import com.landalia.sweetheart.entity.InviteEntity
import com.landalia.sweetheart.net.SimpleSubscriber

import kotlinx.android.synthetic.main.fragment_invite_records.view.*

class InvitesFragment : LazyLoadFragment() {

    companion object {
        /**
         * The type travels in the arguments bundle so it is kept when the system recreates the
         * fragment.
         */
        fun newInstance(type: Int) : InvitesFragment {
            val fragment = InvitesFragment()
            val bundle = Bundle()
            bundle.putInt("type", type)
            fragment.arguments = bundle
            return fragment
        }
    }

    private val type: Int by lazy {
        // Throws if the fragment was not built with arguments, as through newInstance.
        arguments!!.getInt("type")
    }

    private val inviteAdapter: InviteAdapter by lazy {
        InviteAdapter(type)
    }

    private var page = 1

    override fun initPrepare() {
        view!!.run {
            rv_records.adapter = inviteAdapter
            rv_records.layoutManager = LinearLayoutManager(rv_records.context)

            smartRefreshLayout.setOnRefreshListener {
                reload()
            }

            smartRefreshLayout.setOnLoadMoreListener {
                loadMore()
            }
        }
    }

    override fun lazyLoad() {
        view!!.smartRefreshLayout.autoRefresh()
    }

    private fun loadData() {
        // type 0 lists invited users, any other type lists invited and certified users
        val observable = if(type == 0) SweetApp.instance.apis.invited(page,20)
            else SweetApp.instance.apis.invitedAndCertified(page,20)
        val subscriber = SimpleSubscriber<List<InviteEntity>>()
        subscriber.callback { view!!.smartRefreshLayout.run { if (page == 1) finishRefresh() else finishLoadMore() } }
        // A failed later page is asked for again on the next load-more.
        subscriber.failure { _, _, _ -> if (page > 1) page-- }
        subscriber.success { _, data ->
                    data?.let { inviteAdapter.addData(it) }

                    if (page == 1){
                        view!!.smartRefreshLayout.finishRefresh()
                    } else {
                        // a page shorter than the page size means there is nothing more to load
                        if (data?.size ?: 0 < 20){
                            view!!.smartRefreshLayout.finishLoadMoreWithNoMoreData()
                        } else {
                            view!!.smartRefreshLayout.finishLoadMore()
                        }
                    }
                }
        request(observable,subscriber)
    }

    private fun reload(){
        page = 1
        // Clearing before the fetch stops first-page rows being appended after old rows.
        inviteAdapter.data.clear()
        inviteAdapter.notifyDataSetChanged()
        loadData()
    }

    private fun loadMore(){
        // Raised before the request so loadData asks for the next page.
        page++
        loadData()
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_invite_records
    }
}
