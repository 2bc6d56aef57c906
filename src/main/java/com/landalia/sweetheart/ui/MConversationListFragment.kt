/*
 * Shows a chat-library conversation list that can be narrowed by a text query matched against
 * cached user names. query() stores the query, clears the adapter, reloads the list through the
 * parent's non-public loader by reflection, and swaps the empty-view image and text depending on
 * whether a query is set. shouldFilterConversation reads the same query field to decide which
 * targets to hide. onResolveAdapter and onViewCreated must both run before query(), so that the
 * adapter and the empty views exist.
 */
package com.landalia.sweetheart.ui

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import com.landalia.sweetheart.R
import com.landalia.sweetheart.adapter.MConversationListAdapter

import io.rong.imkit.fragment.ConversationListFragment
import io.rong.imkit.model.UIConversation
import io.rong.imkit.userInfoCache.RongUserInfoManager
import io.rong.imkit.widget.adapter.ConversationListAdapter
import io.rong.imlib.model.Conversation

import java.lang.reflect.Method

/**
 * @Description 自定义搜索会话
 */
class MConversationListFragment : ConversationListFragment() {

    /**
     * Set only in onResolveAdapter, so calling query() before the parent resolves its adapter
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var conversationListAdapter: MConversationListAdapter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<ListView>(io.rong.imkit.R.id.rc_list).apply {
            // The !! throws NullPointerException if the list has no empty view attached.
            emptyView!!.let {
                emptyIv = it.findViewById(io.rong.imkit.R.id.rc_empty_iv)
                emptyTv = it.findViewById(io.rong.imkit.R.id.rc_empty_tv)
            }
        }

    }

    private var emptyIv: ImageView? = null
    private var emptyTv: TextView? = null
    override fun onResolveAdapter(context: Context?): ConversationListAdapter {
        conversationListAdapter = MConversationListAdapter(context!!)
        return conversationListAdapter
    }

    private var adapterConversationList: MutableList<UIConversation> = mutableListOf()

    /**
     * A null or empty value means no filtering, both here and in shouldFilterConversation.
     */
    var query: CharSequence? = ""

    fun query(query: CharSequence?) {
        this.query = query
        // Clearing first stops rows from an earlier query from staying in the list.
        conversationListAdapter.clear()
        adapterConversationList.clear()
        if (query == null || query.isEmpty()) {
            emptyIv?.setImageResource(R.drawable.rc_conversation_list_empty)
            getConversationList()
            emptyTv?.setText(io.rong.imkit.R.string.rc_conversation_list_empty_prompt)
        } else {
            getConversationList()
            if (adapterConversationList.isEmpty()) {
                emptyIv?.setImageResource(R.mipmap.ic_empty)
                emptyTv?.text = "抱歉，没有发现相关内容"
            }
            conversationListAdapter.addCollection(adapterConversationList)
        }
        conversationListAdapter.notifyDataSetChanged()
    }

    /**
     * Returning true hides a conversation. With a query set, only targets whose user name contains
     * it, case-sensitively, are kept; a target whose user info is not cached yet is hidden.
     */
    override fun shouldFilterConversation(type: Conversation.ConversationType?, targetId: String?): Boolean {
        if (query != null && query!!.isNotEmpty()) {
            val userInfo = RongUserInfoManager.getInstance().getUserInfo(targetId)
            // With `!= true`, a missing user or a null name counts as no match; for example, query
            // "an" keeps "Dan" but hides "DAN".
            return userInfo?.name?.contains(query.toString(), false) != true
        }
        return false
    }

    /**
     * 反射调用父类方法
     */
    private fun getConversationList() {
        // getDeclaredMethod finds these methods by exact name and parameter types and throws
        // NoSuchMethodException if they are absent.
        val configConversationTypes: Method =
            ConversationListFragment::class.java.getDeclaredMethod("getConfigConversationTypes")
        val getConversationList: Method = ConversationListFragment::class.java.getDeclaredMethod(
            "getConversationList",
            Array<Conversation.ConversationType>::class.java,
            Boolean::class.java
        )
        configConversationTypes.isAccessible = true
        getConversationList.isAccessible = true
        // The result of getConfigConversationTypes is passed straight in as the type array.
        getConversationList.invoke(this, configConversationTypes.invoke(this), false)
    }
}
