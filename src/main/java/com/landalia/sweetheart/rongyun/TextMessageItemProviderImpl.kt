/*
 * Shows a plain text message as a padded text view whose width is capped. The bubble background
 * depends on whether the message was sent or received, and the text goes through AndroidEmoji
 * before display. In the conversation list it shows the raw text, and tapping it does nothing.
 */
package com.landalia.sweetheart.rongyun

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.landalia.sweetheart.R
import com.landalia.sweetheart.extension.dp2px

import io.rong.imkit.emoticon.AndroidEmoji
import io.rong.imkit.model.ProviderTag
import io.rong.imkit.model.UIMessage
import io.rong.imkit.widget.provider.IContainerItemProvider
import io.rong.imlib.model.Message
import io.rong.message.TextMessage

/**
 * 文本消息
 */
@ProviderTag(messageContent = TextMessage::class)
class TextMessageItemProviderImpl : IContainerItemProvider.MessageProvider<TextMessage>() {

    override fun newView(context: Context, group: ViewGroup): View {
        val view = TextView(context)
        val padding = context.dp2px(10f)
        view.setPadding(padding, padding, padding, padding)
        // The textSize property takes scaled pixels, so 15 follows the user's font size setting.
        view.textSize = 15f
        // Long texts wrap instead of pushing the portrait off the row.
        view.maxWidth = context.dp2px(240f)
        return view
    }

    override fun bindView(v: View, position: Int, content: TextMessage, message: UIMessage) {
        val view = v as TextView
        // Each bind sets the bubble, so a reused view keeps nothing from its previous message.
        if (message.messageDirection == Message.MessageDirection.SEND) {//消息方向，自己发送的
            view.setBackgroundResource(R.drawable.shape_bubble_right)
        } else {
            view.setBackgroundResource(R.drawable.shape_bubble_left)
        }
        // A null content is bound as an empty string, so a reused view is cleared rather than
        // keeping the previous message's text.
        view.text = AndroidEmoji.ensure(content.content ?: "")
    }

    override fun getContentSummary(data: TextMessage?): Spannable? {
        //会话列表上显示的内容
        val content = data?.content ?: return null
        return SpannableString(content)
    }

    override fun onItemClick(view: View, position: Int, content: TextMessage, message: UIMessage) {

    }
}
