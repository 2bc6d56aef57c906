/*
 * Receives push notification callbacks for arrival and click. Both return false and do nothing
 * else, so neither event is marked as handled here.
 */
package com.landalia.sweetheart.rongyun

import android.content.Context

import io.rong.push.PushType
import io.rong.push.notification.PushMessageReceiver
import io.rong.push.notification.PushNotificationMessage

/**
 * 融云推送
 */
class RongPushMessageReceiver : PushMessageReceiver() {

    override fun onNotificationMessageArrived(context: Context?, pushType: PushType?, message: PushNotificationMessage?): Boolean {
        return false
    }

    override fun onNotificationMessageClicked(context: Context?, pushType: PushType?, message: PushNotificationMessage?): Boolean {
        return false
    }


}
