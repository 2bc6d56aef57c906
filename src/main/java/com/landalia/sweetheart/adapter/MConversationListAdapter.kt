/*
 * Extends the library conversation list adapter so callers can read its internal mList.
 */
package com.landalia.sweetheart.adapter

import android.content.Context
import io.rong.imkit.model.UIConversation
import io.rong.imkit.widget.adapter.ConversationListAdapter

class MConversationListAdapter(val context: Context) : ConversationListAdapter(context) {
    fun getDataSource(): List<UIConversation> {
        return mList
    }
}
