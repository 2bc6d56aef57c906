package com.landalia.sweetheart.ui

import android.os.Bundle
import android.support.v4.app.Fragment
import com.google.gson.Gson
import com.landalia.sweetheart.R
import com.landalia.sweetheart.app.SweetApp
import com.landalia.sweetheart.base.BaseNetActivity
import com.landalia.sweetheart.entity.ProfileEntity
import com.landalia.sweetheart.entity.UserEntity
import com.landalia.sweetheart.extension.isGuest
import com.landalia.sweetheart.extension.putString
import com.landalia.sweetheart.helper.Callback1
import com.landalia.sweetheart.jpush.JPushHelper
import com.landalia.sweetheart.net.SimpleSubscriber
import com.landalia.sweetheart.rongyun.RongYunHelper
import io.rong.imkit.RongIM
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
        loadUser()
    }

    /**
     * Keeps the logged-in user for the other screens and connects the IM and push services.
     */
    private fun loadUser() {
        if (isGuest()) return
        request(SweetApp.instance.apis.info(), SimpleSubscriber<UserEntity>().apply {
            success { _, user ->
                user ?: return@success
                putString("user", Gson().toJson(user))
                JPushHelper.setAlias(this@MainActivity, user.id)
                RongYunHelper.setUserInfoProvider(RongIM.UserInfoProvider { id -> loadUserInfo(id); null })
                RongYunHelper.login(user.ryToken, Callback1 { connected ->
                    if (connected) RongYunHelper.setCurrentUserInfo(user.id, user.nickName, user.photo)
                })
                RongYunHelper.unreadCount(Callback1 { rb_msg.text = if (it > 0) "消息($it)" else "消息" })
            }
        })
    }

    /** Asks the server for a chat partner's name and photo; the IM's user cache takes them when they come. */
    private fun loadUserInfo(userId: String) {
        request(SweetApp.instance.apis.getProfileById(userId), SimpleSubscriber<ProfileEntity>().apply {
            success { _, p -> p?.txUserBase?.let { RongYunHelper.refreshUserInfo(userId, it.nickName ?: "", it.photo ?: "") } }
        })
    }

    private fun createTab(tabId: Int): Fragment? = when (tabId) {
        R.id.rb_discover -> DiscoverMainFragment()
        R.id.rb_follow -> FollowMainFragment()
        R.id.rb_mine -> PersonalFragment()
        R.id.rb_msg -> MsgFragment()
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
