/*
 * Posts a local heads-up notification for each received message when the current user's newMsgPush
 * is "开启", and tells the library whether it handled the message. Only that case returns true.
 * "关闭", any other value or no current user all return false.
 */
package com.landalia.sweetheart.rongyun

import com.landalia.sweetheart.app.SweetApp
import com.landalia.sweetheart.extension.userInfo
import com.landalia.sweetheart.helper.NotificationHelper

import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Message
import io.rong.message.ImageMessage
import io.rong.message.RichContentMessage
import io.rong.message.TextMessage

class ReceiveMessageListener : RongIMClient.OnReceiveMessageListener {
    override fun onReceived(message: Message, left: Int): Boolean {
        val user = SweetApp.getInstance().userInfo()
        if (user != null) {
            when (user.newMsgPush) {
                "开启" -> {
                    //发送本地通知
                    val msg = message.content
                    // Stays empty for any type other than text, image or rich content, so the
                    // notification body is then blank.
                    var content = ""
                    if (msg is TextMessage) {
                        content = msg.content
                    } else if (msg is ImageMessage) {
                        content = "图片"
                    } else if (msg is RichContentMessage) {
                        content = "礼物"
                    }
                    // Both title arguments carry the same fixed text; the sender's targetId and
                    // the derived content go along with them.
                    NotificationHelper.getInstance().sendHeadsUp(SweetApp.getInstance(), 0, message.targetId, "您有一条新消息", "您有一条新消息", content)
                    return true
                }
                "关闭" -> {
                    return false
                }
            }
        }
        return false
    }
}
