/*
 * Sets the two push switches from the stored user. Each toggle is sent to the server, and on
 * success the new value is written back into the stored user JSON. On failure the switch is
 * reverted without sending again. Logout calls the server, clears the app session, broadcasts
 * action_logout and starts the login screen in a cleared task.
 */
package com.landalia.sweetheart.ui

import android.content.Intent
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import android.widget.CompoundButton
import com.google.gson.Gson
import com.landalia.sweetheart.R
import com.landalia.sweetheart.app.SweetApp
import com.landalia.sweetheart.base.BaseNetActivity
import com.landalia.sweetheart.extension.putString
import com.landalia.sweetheart.extension.userInfo
import com.landalia.sweetheart.net.SimpleSubscriber
import kotlinx.android.synthetic.main.activity_my_setting.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

/**
 * Settings: the new-follower and new-message push switches (mine/turn), the safety centre and logout.
 */
class MySettingActivity : BaseNetActivity() {
    override fun getLayoutResId() = R.layout.activity_my_setting

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbar.setNavigationOnClickListener { finish() }
        val user = userInfo()
        // Any value other than 关闭, including a missing user or field, shows the switch as on.
        sw_follow_push.isChecked = user?.newFollowPush != "关闭"
        sw_msg_push.isChecked = user?.newMsgPush != "关闭"
        // The listeners are attached after the initial isChecked, so restoring the stored state
        // sends no request.
        sw_follow_push.setOnCheckedChangeListener { button, on -> turn(button, on, "newFollowPush") }
        sw_msg_push.setOnCheckedChangeListener { button, on -> turn(button, on, "newMsgPush") }
        tv_safe.setOnClickListener { startActivity<SafeCenterActivity>() }
        tv_chat_money.setOnClickListener { startActivity<ChatMoneySetActivity>() }
        tv_logout.setOnClickListener { logout() }
    }

    private fun turn(button: CompoundButton, on: Boolean, turnType: String) {
        // value is the string sent to the server and also stored; turnType names the user field it
        // changes, newFollowPush or newMsgPush.
        val value = if (on) "开启" else "关闭"
        request(SweetApp.instance.apis.turn(value, turnType), SimpleSubscriber<String>().apply {
            failure { _, _, msg ->
                toast(msg)
                // The listener is removed while reverting, because setting isChecked would
                // otherwise call turn and send the opposite value. It is then attached again with
                // the same turnType.
                button.setOnCheckedChangeListener(null)
                button.isChecked = !on
                button.setOnCheckedChangeListener { b, checked -> turn(b, checked, turnType) }
            }
            success { _, _ ->
                val user = userInfo() ?: return@success
                if (turnType == "newFollowPush") user.newFollowPush = value else user.newMsgPush = value
                putString("user", Gson().toJson(user))
            }
        })
    }

    private fun logout() {
        showLoading()
        request(SweetApp.instance.apis.optLogout(HashMap()), SimpleSubscriber<Any>().apply {
            callback { dismissLoading() }
            failure { _, _, msg -> toast(msg) }
            success { _, _ ->
                SweetApp.instance.logout()
                LocalBroadcastManager.getInstance(this@MySettingActivity).sendBroadcast(Intent("action_logout"))
                // NEW_TASK with CLEAR_TASK removes every activity in the task, so back cannot
                // return to the logged-in screens.
                startActivity(Intent(this@MySettingActivity, LoginActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                finish()
            }
        })
    }
}
