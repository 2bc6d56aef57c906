package com.landalia.sweetheart.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import com.landalia.sweetheart.entity.TabTag

/**
 * One page a fragment, titled by the tag at the same index.
 */
class TabAdapter(fm: FragmentManager, private val fragments: ArrayList<out Fragment>, private val tags: ArrayList<TabTag>) :
    FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount() = fragments.size

    override fun getPageTitle(position: Int): CharSequence = tags[position].title
}
