/*
 * Handles taps in conversation screens. Tapping a user's portrait opens ProfileActivity with that
 * user's id, while long presses, message taps and link taps all return false.
 */
package com.landalia.sweetheart.rongyun

import android.content.Context
import android.text.TextUtils
import android.view.View
import com.landalia.sweetheart.ui.ProfileActivity
import io.rong.imkit.RongIM
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.imlib.model.UserInfo
import org.jetbrains.anko.startActivity

class ConversationClickListener : RongIM.ConversationBehaviorListener {
    override fun onUserPortraitLongClick(
        context: Context?,
        conversationType: Conversation.ConversationType?,
        userInfo: UserInfo?
    ): Boolean {
        return false
    }

    override fun onMessageLongClick(
        context: Context?,
        view: View?,
        message: Message?
    ): Boolean {
        return false
    }

    override fun onMessageLinkClick(context: Context?, link: String?): Boolean {
        return false
    }

    override fun onUserPortraitClick(
        context: Context?,
        conversationType: Conversation.ConversationType?,
        userInfo: UserInfo?
    ): Boolean {
        val userId = userInfo?.userId
        // An empty or missing user id, or a missing context, opens nothing.
        if (!TextUtils.isEmpty(userId) && context != null) {
            // The user id is passed in the "data" extra.
            context.startActivity<ProfileActivity>("data" to userId)
        }
        // Returns true even when no profile was started.
        return true
    }

    override fun onMessageClick(
        context: Context?,
        view: View?,
        message: Message?
    ): Boolean {
        return false
    }
}
