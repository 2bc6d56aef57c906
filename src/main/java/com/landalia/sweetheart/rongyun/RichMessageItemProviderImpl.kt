/*
 * Shows a RichContentMessage as a gift bubble, half of which is visible. newView inflates the
 * layout and stores a ViewHolder in the view's tag. bindView reads that holder back, picks the
 * right or left half by message direction, loads the image, sets the text and wires a tap that
 * opens ViewGiftDialog with the message's url. getContentSummary builds a short Spannable preview
 * from the text.
 */
package com.landalia.sweetheart.rongyun

import android.content.Context
import android.graphics.Paint
import android.support.v4.app.FragmentActivity
import android.text.Spannable
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.landalia.sweetheart.R
import com.landalia.sweetheart.dialog.ViewGiftDialog
import com.landalia.sweetheart.helper.GlideHelper

import io.rong.imkit.emoticon.AndroidEmoji
import io.rong.imkit.model.ProviderTag
import io.rong.imkit.model.UIMessage
import io.rong.imkit.widget.provider.IContainerItemProvider
import io.rong.imlib.model.Message
import io.rong.message.RichContentMessage

/**
 * 自定义图文消息
 */
@ProviderTag(messageContent = RichContentMessage::class)
class RichMessageItemProviderImpl : IContainerItemProvider.MessageProvider<RichContentMessage>() {

    override fun newView(context: Context, group: ViewGroup): View {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_rich_message_item, null)
        // bindView casts the tag back, so every view it binds must have been created here.
        view.tag = ViewHolder(view)
        return view
    }

    override fun bindView(view: View, position: Int, content: RichContentMessage, message: UIMessage) {
        val holder = view.tag as ViewHolder

        // Only SEND takes the right-hand branch; every other direction shows the left-hand layout.
        if (message.messageDirection == Message.MessageDirection.SEND) {//消息方向，自己发送的
            // Each branch sets the background and both visibilities, so a view bound earlier for
            // the other direction keeps none of its settings.
            holder.layoutGift.setBackgroundResource(R.drawable.shape_bubble_right)
            holder.layoutLeft.visibility = View.GONE
            holder.layoutRight.visibility = View.VISIBLE
            GlideHelper.loadImage(content.imgUrl, holder.ivGiftRight)

            // A content of "玫瑰" shows "送TA玫瑰".
            holder.tvGiftRight.text = "送TA${content.content}"
            holder.ivGiftRight.setOnClickListener {
                // Needs the view's context to be a FragmentActivity, or the cast throws.
                ViewGiftDialog.newInstance(content.url).showDialog((view.context as FragmentActivity).supportFragmentManager)
            }
        } else {
            holder.layoutGift.setBackgroundResource(R.drawable.shape_bubble_left)
            holder.layoutLeft.visibility = View.VISIBLE
            holder.layoutRight.visibility = View.GONE
            GlideHelper.loadImage(content.imgUrl, holder.ivGiftLeft)

            holder.tvGiftLeft.text = "对方送你1个${content.content}"

            //给文字加下划线
            holder.tvView.paint.flags = holder.tvView.paint.flags or Paint.UNDERLINE_TEXT_FLAG

            // On the received side only the underlined text opens the dialog, not the image.
            holder.tvView.setOnClickListener {
                ViewGiftDialog.newInstance(content.url).showDialog((view.context as FragmentActivity).supportFragmentManager)
            }
        }
    }

    override fun getContentSummary(data: RichContentMessage?): Spannable? {
        //会话列表上显示的内容
        if (data != null) {
            var content = data.content
            if (content != null) {
                // A 150-character text keeps its first 100 characters; 100 or fewer stay
                // unchanged.
                if (content.length > 100) {
                    content = content.substring(0, 100)
                }
                return SpannableString(AndroidEmoji.ensure(content))
            }
        }
        // Reached when either the message or its text is null.
        return null
    }

    /**
     * Taps are handled by the listeners set in bindView.
     */
    override fun onItemClick(view: View, position: Int, content: RichContentMessage, message: UIMessage) {

    }

    override fun onItemLongClick(view: View, position: Int, content: RichContentMessage, message: UIMessage) {

    }

    /**
     * Each view is looked up once, and !! throws if the layout lacks any of these ids.
     */
    inner class ViewHolder(view: View) {
        val tvGiftLeft: TextView = view.findViewById<TextView>(R.id.tv_gift_name_left)!!
        val ivGiftLeft: ImageView = view.findViewById<ImageView>(R.id.iv_gift_left)!!
        val tvView: TextView = view.findViewById<TextView>(R.id.tv_view)!!
        val tvGiftRight: TextView = view.findViewById<TextView>(R.id.tv_gift_name_right)!!
        val ivGiftRight: ImageView = view.findViewById<ImageView>(R.id.iv_gift_right)!!
        val layoutLeft: View = view.findViewById<View>(R.id.layout_left)!!
        val layoutRight: View = view.findViewById<View>(R.id.layout_right)!!
        val layoutGift: View = view.findViewById<View>(R.id.layout_gift)!!
    }
}
