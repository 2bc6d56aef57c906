/*
 * Shows a GIF message in the chat as a fixed 120dp square filled by Glide. In the conversation
 * list it shows "[图片]", and tapping it does nothing.
 */
package com.landalia.sweetheart.rongyun

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.landalia.sweetheart.extension.dp2px
import com.landalia.sweetheart.helper.GlideHelper

import io.rong.imkit.model.ProviderTag
import io.rong.imkit.model.UIMessage
import io.rong.imkit.widget.provider.IContainerItemProvider
import io.rong.message.GIFMessage

/**
 * GIF 图片消息
 */
@ProviderTag(messageContent = GIFMessage::class)
class GIFMessageItemProvider : IContainerItemProvider.MessageProvider<GIFMessage>() {

    override fun newView(context: Context, group: ViewGroup): View {
        val view = ImageView(context)
        val size = context.dp2px(120f)
        view.layoutParams = ViewGroup.LayoutParams(size, size)
        // CENTER_CROP fills the square without stretching, cutting off the longer side of a GIF
        // that is not square.
        view.scaleType = ImageView.ScaleType.CENTER_CROP
        return view
    }

    override fun bindView(view: View, position: Int, content: GIFMessage, message: UIMessage) {
        // The uploaded copy when there is one, else the sender's own file. Glide plays the GIF
        // with its default looping.
        val uri = content.remoteUri ?: content.localUri
        GlideHelper.loadGift2(uri?.toString(), view as ImageView)
    }

    /**
     * The summary ignores data, so the same text appears even when data is null.
     */
    override fun getContentSummary(data: GIFMessage?): Spannable? {
        //会话列表上显示的内容
        return SpannableString("[图片]")
    }

    override fun onItemClick(view: View, position: Int, content: GIFMessage, message: UIMessage) {

    }
}
