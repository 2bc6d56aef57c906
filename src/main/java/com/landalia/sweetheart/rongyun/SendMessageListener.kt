package com.landalia.sweetheart.rongyun

import io.rong.imkit.RongIM
import io.rong.imlib.model.Message
import io.rong.message.TextMessage

/**
 * 发送消息过滤
 */
class SendMessageListener : RongIM.OnSendMessageListener {

    override fun onSend(message: Message): Message {
        if (message.content is TextMessage) {
            var content = (message.content as TextMessage).content
            // Both rules apply, so "微信wx" becomes "****". Matching is case-sensitive, so "WX"
            // passes.
            if (content.contains("微信")) {
                content = content.replace("微信", "**")
            }
            if (content.contains("wx")) {
                content = content.replace("wx", "**")
            }

            // The masked text goes back into the message, which keeps its conversation, extras
            // and mentions.
            (message.content as TextMessage).content = content
            return message
        }

        return message
    }

    override fun onSent(message: Message?, errorCode: RongIM.SentMessageErrorCode?): Boolean {
        return false
    }
}
