package com.landalia.sweetheart.ui

import android.os.Bundle
import android.support.v4.app.Fragment
import com.landalia.sweetheart.R
import com.landalia.sweetheart.base.BaseNetActivity
import kotlinx.android.synthetic.main.activity_main.*

/**
 * The home screen: a bottom tab bar over discover, follow, messages and me.
 */
class MainActivity : BaseNetActivity() {
    override fun getLayoutResId() = R.layout.activity_main

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        rg_main.setOnCheckedChangeListener { _, checkedId -> showTab(checkedId) }
        if (savedInstanceState == null) rg_main.check(R.id.rb_discover)
    }

    private fun createTab(tabId: Int): Fragment? = when (tabId) {
        else -> null
    }

    /**
     * Shows the tab's fragment, made on its first showing, and hides the others.
     */
    private fun showTab(tabId: Int) {
        val tag = tabId.toString()
        val transaction = supportFragmentManager.beginTransaction()
        supportFragmentManager.fragments.forEach { transaction.hide(it) }
        val fragment = supportFragmentManager.findFragmentByTag(tag)
            ?: createTab(tabId)?.also { transaction.add(R.id.layout_main, it, tag) }
        fragment?.let { transaction.show(it) }
        transaction.commitAllowingStateLoss()
    }
}
