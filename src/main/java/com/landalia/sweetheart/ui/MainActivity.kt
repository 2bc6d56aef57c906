package com.landalia.sweetheart.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.LocalBroadcastManager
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
import org.jetbrains.anko.startActivity

/**
 * The home screen: a bottom tab bar over discover, follow, messages and me.
 */
class MainActivity : BaseNetActivity() {
    override fun getLayoutResId() = R.layout.activity_main

    /**
     * A login on a screen above this one (a guest's, or after a logout) loads the user as onCreate does; the
     * reset-password notice's 修改密码 opens the change-password screen, the session kept.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                "action_login" -> loadUser()
                "action_reset_pwd" -> startActivity<ModifyPwdActivity>()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A guest stays on discover: the other tabs need a login.
        rg_main.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId != R.id.rb_discover && isGuest(true)) rg_main.check(R.id.rb_discover) else showTab(checkedId)
        }
        if (savedInstanceState == null) rg_main.check(R.id.rb_discover)
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, IntentFilter("action_login").apply { addAction("action_reset_pwd") })
        loadUser()
    }

    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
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
            success { _, profile -> profile?.txUserBase?.let { RongYunHelper.refreshUserInfo(userId, it.nickName ?: "", it.photo ?: "") } }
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
        // Committed at once: checking a tab calls this twice, and the second call must find the first's fragment.
        transaction.commitNowAllowingStateLoss()
    }
}
