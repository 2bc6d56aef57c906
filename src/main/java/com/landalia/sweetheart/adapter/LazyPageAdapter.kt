package com.landalia.sweetheart.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

/**
 * One page a fragment; the pages load themselves when first shown (LazyLoadFragment).
 */
class LazyPageAdapter(fm: FragmentManager, private val fragments: Array<out Fragment>) : FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount() = fragments.size
}
