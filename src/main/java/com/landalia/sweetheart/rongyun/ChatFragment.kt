/*
 * Customises the conversation screen, whose message list uses ChatAdapter. Pressing send first
 * checks the text against the app-wide sensitive word list, then lets the hosting ChatActivity
 * decide through a callback whether the SDK's normal send goes ahead. The extension bar view is
 * captured when the fragment's view is created.
 */
package com.landalia.sweetheart.rongyun

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.landalia.sweetheart.R
import com.landalia.sweetheart.app.SweetApp
import io.rong.imkit.RongExtension
import io.rong.imkit.fragment.ConversationFragment
import io.rong.imkit.widget.adapter.MessageListAdapter

class ChatFragment : ConversationFragment() {
    /**
     * Only set in onCreateView; reading it before the view exists throws.
     */
    lateinit var mRongExtension: RongExtension
    override fun onResolveAdapter(context: Context): MessageListAdapter {
        return ChatAdapter(context)
    }

    override fun onSendToggleClick(v: View, text: String) {
        getSensitiveText(text)
        if (hasSensitiveText(text)){
            //含有敏感词时提示并拦截发送
            Toast.makeText(activity, "你发送的信息涉及敏感词！", Toast.LENGTH_SHORT).show()
            return
        }
        //由ChatActivity判断是否允许发送
        (activity as ChatActivity).checkHasSendMessage {
            if (it) {
                super.onSendToggleClick(v, text)
            }
        }

    }

    private fun getSensitiveText(content: String): String {
        var result: String = content
        for (sensitiveWord in SweetApp.sensitiveWordList) {
            // Words are plain text, as in hasSensitiveText; a null word is skipped.
            val regex = sensitiveWord.word?.let { Regex.fromLiteral(it) } ?: continue
            result = regex.replace(result, "***")
        }
        return result

    }

    private fun hasSensitiveText(content: String): Boolean{
        var isContain = false
        for (sensitiveWord in SweetApp.sensitiveWordList) {
            if (!sensitiveWord.word.isNullOrEmpty()){
                // This is a case-sensitive substring test: with the word "abc", the text "xabcy"
                // is blocked. Null or empty words are skipped, and the first match ends the loop.
                if (content.contains(sensitiveWord.word!!)){
                    isContain = true
                    break
                }
            }
        }
        return isContain
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        //保存扩展栏的引用
        val view = super.onCreateView(inflater, container, savedInstanceState)!!
        mRongExtension = view.findViewById(R.id.rc_extension)
        return view
    }

}
