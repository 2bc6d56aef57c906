package com.landalia.sweetheart.rongyun

import io.rong.imkit.RongIM
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.message.TextMessage

/**
 * 发送消息过滤
 */
class SendMessageListener : RongIM.OnSendMessageListener {

    override fun onSend(message: Message): Message {
        if (message.content is TextMessage) {
            var content = (message.content as TextMessage).content
            // Only the first rule applies, so "微信wx" becomes "**wx". Matching is case-sensitive,
            // so "WX" passes.
            if (content.contains("微信")) {
                content = content.replace("微信", "**")
            } else if (content.contains("wx")) {
                content = content.replace("wx", "**")
            }

            // Every text message is rebuilt as PRIVATE from targetId and the text alone, even if
            // nothing changed.
            return Message.obtain(message.targetId, Conversation.ConversationType.PRIVATE, TextMessage.obtain(content))
        }

        return message
    }

    override fun onSent(message: Message?, errorCode: RongIM.SentMessageErrorCode?): Boolean {
        return false
    }
}
