/*
 * Reacts to JPush broadcasts, acting only on notification-received intents and only when the user
 * is not a guest. The notification's extra JSON carries an action code. Codes 1 and 2 open
 * OfflineActivity with a reset-password or frozen reason and the alert text. Codes 4 and 5 are
 * passed on as local broadcasts for screens inside the app. Unknown codes, missing extras and
 * other intent actions are ignored.
 */
package com.landalia.sweetheart.jpush

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.support.v4.content.LocalBroadcastManager
import android.text.TextUtils
import cn.jpush.android.api.JPushInterface
import com.landalia.sweetheart.app.SweetApp
import com.landalia.sweetheart.extension.isGuest
import com.landalia.sweetheart.ui.OfflineActivity
import org.json.JSONObject

class PushMessageReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            JPushInterface.ACTION_NOTIFICATION_RECEIVED -> {
                val app = SweetApp.getInstance()
                if (isGuest(app)) {
                    // 游客，不处理
                    return
                }
                val extraStr = intent.getStringExtra(JPushInterface.EXTRA_EXTRA)
                if (TextUtils.isEmpty(extraStr)) {
                    return
                }
                // extraStr is non-empty here; its "action" field picks the branch, for example
                // {"action":"2"} opens the frozen-account screen.
                val json = JSONObject(extraStr)
                val action = json.optString("action") ?: return
                when (action) {
                    "1" -> {
                        val offlineIntent = Intent(context, OfflineActivity::class.java)
                        // A receiver's context is not an activity, so starting an activity from it
                        // needs NEW_TASK.
                        offlineIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        offlineIntent.putExtra("action", "action_reset_pwd")
                        offlineIntent.putExtra("message", intent.getStringExtra(JPushInterface.EXTRA_ALERT))
                        context.startActivity(offlineIntent)
                    }

                    "2" -> {
                        val offlineIntent = Intent(context, OfflineActivity::class.java)
                        offlineIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        offlineIntent.putExtra("action", "action_frozen")
                        offlineIntent.putExtra("message", intent.getStringExtra(JPushInterface.EXTRA_ALERT))
                        context.startActivity(offlineIntent)
                    }

                    "4" -> {
                        // optString yields an empty string when userId is absent, so the check
                        // below sends the broadcast without an id in that case.
                        val id = json.optString("userId")
                        // A new follower: the 喜欢我的 list refreshes.
                        val broadcast = Intent("action_attention")
                        if (!id.isNullOrEmpty()) {
                            broadcast.putExtra("id", id)
                        }
                        // A LocalBroadcastManager broadcast reaches only receivers registered with
                        // it inside this app's process.
                        LocalBroadcastManager.getInstance(context).sendBroadcast(broadcast)
                    }
                    "5" -> {
                        val broadcast = Intent("account_remove")
                        LocalBroadcastManager.getInstance(context).sendBroadcast(broadcast)
                    }
                }
            }
            else -> {
            }
        }
    }
}
