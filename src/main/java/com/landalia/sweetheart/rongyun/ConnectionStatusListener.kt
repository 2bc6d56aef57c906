/*
 * Reacts to the IM connection status only when this account is kicked offline by a login on
 * another client, in which case it opens OfflineActivity; every other status is ignored.
 */
package com.landalia.sweetheart.rongyun

import android.content.Intent
import com.landalia.sweetheart.app.SweetApp
import com.landalia.sweetheart.ui.OfflineActivity
import io.rong.imlib.RongIMClient

/**
 * 在应用运行期间，登录平台其他设备，会被踢下线
 */
@Suppress("DEPRECATION")
class ConnectionStatusListener : RongIMClient.ConnectionStatusListener {
    override fun onChanged(connectionStatus: RongIMClient.ConnectionStatusListener.ConnectionStatus) {
        when (connectionStatus) {
            RongIMClient.ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT -> {
                val intent = Intent(SweetApp.instance, OfflineActivity::class.java)
                // Needed because the activity is started from the application context rather than
                // from an activity.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.putExtra("action", "action_offline")
                SweetApp.instance.startActivity(intent)
            }
            else -> {
            }
        }
    }
}
