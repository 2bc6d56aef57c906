/*
 * Hosts three DiscoverFragment pages (indexes 0, 1 and 2) in a tabbed pager, plus a filter button
 * that opens FilterActivity with the current search. The filter's result is stored here and passed
 * to all three pages, so they share one search. isGuest stops guests before the filter opens.
 */
package com.landalia.sweetheart.ui

import android.content.Intent
import android.os.Bundle
import com.landalia.sweetheart.R
import com.landalia.sweetheart.adapter.LazyPageAdapter
import com.landalia.sweetheart.base.BaseFragment
import com.landalia.sweetheart.entity.SearchEntity
import com.landalia.sweetheart.extension.isGuest
import com.landalia.sweetheart.utils.DensityUtil
import kotlinx.android.synthetic.main.fragment_discover_main.*
import org.jetbrains.anko.topPadding

/**
 * The discover tab: the nearby, online and new lists under tabs, and the filter, whose result
 * goes to all three lists.
 */
class DiscoverMainFragment : BaseFragment() {
    private val requestCodeForFilter = 1
    private var search: SearchEntity? = null
    /**
     * Lazy and kept here, so onActivityResult reaches the same instances the pager adapter was
     * given.
     */
    private val fragments by lazy { arrayOf(DiscoverFragment.newInstance(0), DiscoverFragment.newInstance(1), DiscoverFragment.newInstance(2)) }

    override fun getLayoutResId() = R.layout.fragment_discover_main

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        top_layout.topPadding = DensityUtil.getStatusBarHeight(activity)
        vp_discover.adapter = LazyPageAdapter(childFragmentManager, fragments)
        tab_discover.setViewPager(vp_discover, arrayOf("我附近的", "在线的", "新加入的"))
        tv_filter.setOnClickListener {
            if (!isGuest(context!!, true)) startActivityForResult(Intent(context, FilterActivity::class.java).putExtra("data", search), requestCodeForFilter)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only two result codes count: 256 carries a new search in the data extra, and 257 clears
        // the search to null. Any other code, such as a cancel, leaves the search and the pages
        // unchanged.
        if (requestCode != requestCodeForFilter || (resultCode != 256 && resultCode != 257)) return
        search = if (resultCode == 256) data?.getParcelableExtra("data") else null
        fragments.forEach { it.startSearch(search) }
    }
}
