/*
 * Places two InvitesFragment pages, created with 0 and 1, in a ViewPager and keeps them in step
 * with a two-button radio group. Checking radio_1 or radio_2 moves the pager to page 0 or 1, and a
 * swipe checks the radio button that matches the page.
 */
package com.landalia.sweetheart.ui

import android.os.Bundle
import android.support.v4.view.ViewPager

import com.landalia.sweetheart.R
import com.landalia.sweetheart.adapter.LazyPageAdapter
import com.landalia.sweetheart.base.BaseNetActivity
import kotlinx.android.synthetic.main.activity_invites.*

class InvitesActivity : BaseNetActivity() {

    // The array order must match the radio order: index 0 goes with radio_1 and index 1 with
    // radio_2.
    private val fragments = arrayOf(InvitesFragment.newInstance(0), InvitesFragment.newInstance(1))

    override fun getLayoutResId(): Int = R.layout.activity_invites

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbar.setNavigationOnClickListener { finish() }
        val adapter = LazyPageAdapter(supportFragmentManager, fragments)
        vp_invite.adapter = adapter
        // Check changes with any other id leave the pager where it is.
        group_invite.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.radio_1 -> {
                    vp_invite.currentItem = 0
                }
                R.id.radio_2 -> {
                    vp_invite.currentItem = 1
                }
            }
        }
        vp_invite.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                when (position) {
                    // Checking a radio button here also fires the group listener, which sets the
                    // pager to the page already selected.
                    0 -> radio_1.isChecked = true
                    1 -> radio_2.isChecked = true
                }

            }
        })
    }
}
