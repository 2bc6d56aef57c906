/*
 * Hosts three FollowFragment tabs in a ViewPager, with tab titles taken from the follow_titles
 * array, and pads the top bar by the status-bar height. The edit control switches its label and
 * toggles pick mode in whichever tab is showing.
 */
package com.landalia.sweetheart.ui

import android.os.Bundle

import com.landalia.sweetheart.R
import com.landalia.sweetheart.adapter.LazyPageAdapter
import com.landalia.sweetheart.base.BaseFragment
import com.landalia.sweetheart.utils.DensityUtil

import kotlinx.android.synthetic.main.fragment_follow_main.*

import org.jetbrains.anko.topPadding

class FollowMainFragment : BaseFragment() {

    override fun getLayoutResId(): Int {
        return R.layout.fragment_follow_main
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        top_layout.topPadding = DensityUtil.getStatusBarHeight(activity)
        val titles = resources.getStringArray(R.array.follow_titles)
        // Each array index matches its pager position, so currentItem picks the visible fragment,
        // and each fragment's type equals its index.
        val fragments = arrayOf(FollowFragment.newInstance(0),
            FollowFragment.newInstance(1),
            FollowFragment.newInstance(2))
        val adapter = LazyPageAdapter(childFragmentManager, fragments)
        vp_follow.adapter = adapter
        tab_follow.setViewPager(vp_follow, titles)
        tv_modify.setOnClickListener {
            // The label follows the checked state, and the toggle goes only to the current tab.
            tv_modify.text = if (tv_modify.isChecked) "完成" else "编辑"
            fragments[vp_follow.currentItem].togglePickMode()
        }
    }
}
