/*
 * Renders each row of the conversation list. newView inflates the row layout once and stores a
 * ViewHolder in its tag, and bindView reuses that holder to fill in the content, title, avatar,
 * formatted time and an unread badge. Title and portrait lookups go through the SDK's user info
 * cache, keyed by target id.
 */
package com.landalia.sweetheart.rongyun

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.landalia.sweetheart.R
import com.landalia.sweetheart.helper.GlideHelper
import com.landalia.sweetheart.helper.TimeHelper
import io.rong.imkit.model.ConversationProviderTag
import io.rong.imkit.model.UIConversation
import io.rong.imkit.userInfoCache.RongUserInfoManager
import io.rong.imkit.widget.provider.IContainerItemProvider

@ConversationProviderTag(portraitPosition = 3)
class ConversationProviderImpl : IContainerItemProvider.ConversationProvider<UIConversation> {
    override fun newView(context: Context, parent: ViewGroup): View {
        // No parent is passed, so the row is not attached here.
        val view = LayoutInflater.from(context).inflate(R.layout.layout_conversation, null)
        view.tag = ViewHolder(view)
        return view
    }

    @SuppressLint("SetTextI18n")
    override fun bindView(view: View, position: Int, data: UIConversation) {
        // Relies on every view passed in having come from newView.
        val holder = view.tag as ViewHolder
        // Null or empty content is assigned as it is; any other content is set as its String form.
        if (data.conversationContent.isNullOrEmpty()) {
            holder.tvContent.text = data.conversationContent//设置聊天内容
        } else {
            holder.tvContent.text = data.conversationContent.toString()//设置聊天内容
        }

        holder.tvNick.text = data.uiConversationTitle//设置用户名
        GlideHelper.loadAvatarWithUri(data.iconUrl, holder.ivAvatar)
        holder.tvTime.text = TimeHelper.formatTimeStamp(data.uiConversationTime)//聊天时间

        val unReadMessageCount: Int = data.unReadMessageCount
        // Zero or negative counts hide the badge. A count of 5 shows "5", 99 shows "99", and 100
        // or more shows "99+".
        if (unReadMessageCount > 0) {
            holder.tvUnread.visibility = View.VISIBLE
            var count = unReadMessageCount.toString()
            if (unReadMessageCount > 99) {
                count = "99+"
            }
            holder.tvUnread.text = count//未读数目
        } else {
            holder.tvUnread.visibility = View.GONE
        }
    }

    inner class ViewHolder(view: View) {
        val ivAvatar: ImageView = view.findViewById(R.id.iv_avatar)
        val tvNick: TextView = view.findViewById(R.id.tv_nick)
        val tvContent: TextView = view.findViewById(R.id.tv_content)
        val tvTime: TextView = view.findViewById(R.id.tv_time)
        val tvUnread: TextView = view.findViewById(R.id.tv_unread)
    }


    override fun getTitle(targetId: String): String {
        val userInfo = RongUserInfoManager.getInstance().getUserInfo(targetId)
        // With no cached user info, the raw target id becomes the title.
        return userInfo?.name ?: targetId
    }

    override fun getPortraitUri(targetId: String): Uri? {
        val userInfo = RongUserInfoManager.getInstance().getUserInfo(targetId)
        // Null when the user is not cached or has no portrait.
        return userInfo?.portraitUri
    }
}
