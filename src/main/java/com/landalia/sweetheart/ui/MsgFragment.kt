/*
 * Shows a messages screen that hosts a conversation-list child fragment, pads its title below the
 * status bar and filters the list as the user types in a search box. On first creation the list is
 * started through RongYunHelper; after a restore the fragment found by tag is reused. A local
 * broadcast receiver, registered in onActivityCreated and unregistered in onDestroy, removes the
 * list on logout, going offline or account removal, and starts a new one half a second after
 * login.
 */
package com.landalia.sweetheart.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import com.landalia.sweetheart.R
import com.landalia.sweetheart.base.BaseFragment
import com.landalia.sweetheart.rongyun.RongYunHelper
import com.landalia.sweetheart.utils.DensityUtil
import org.jetbrains.anko.topPadding
import android.support.v4.content.LocalBroadcastManager

class MsgFragment : BaseFragment() {

    /**
     * Null until a list is started or found by tag; it stays null after a restore when no tagged
     * fragment exists.
     */
    private var conversationList: MConversationListFragment? = null

    private lateinit var receiver: BroadcastReceiver

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Status bar height plus the dp_12 dimension, truncated to whole pixels, so 63 px plus
        // 36.75 px gives 99.
        view!!.findViewById<TextView>(R.id.tv_title).topPadding =
            (DensityUtil.getStatusBarHeight(activity!!) + resources.getDimension(R.dimen.dp_12))
                .toInt()


        if (savedInstanceState == null) {
            conversationList = RongYunHelper.startConversationList(R.id.layout_conversation, childFragmentManager)
        } else {

            // After a restore the child fragment manager holds the earlier list, so look it up by
            // tag instead of starting a second one. There is none when logout or going offline
            // removed it; the next login starts it again.
            conversationList  = childFragmentManager.findFragmentByTag(MConversationListFragment::class.java.simpleName) as MConversationListFragment?

            if (conversationList?.isAdded == true) {
                // commitAllowingStateLoss lets the transaction go through even if state has
                // already been saved.
                childFragmentManager.beginTransaction().show(conversationList!!).commitAllowingStateLoss()
            } else if (conversationList != null) {
                // A tagged fragment that is not attached is put back into the same container.
                childFragmentManager.beginTransaction().add(R.id.layout_conversation, conversationList!!).commitAllowingStateLoss()
            }
        }

        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                when(intent?.action) {
                    "account_remove", "action_offline", "action_logout" -> {
                        RongYunHelper.removeConversationList(childFragmentManager)
                    }

                    "action_login" -> {
                        // The Handler uses this thread's looper, so the start runs 500 ms later,
                        // and replacing the field lets later search queries reach the new list.
                        Handler().postDelayed({
                            conversationList = RongYunHelper.startConversationList(R.id.layout_conversation, childFragmentManager)
                        }, 500)
                    }
                }
            }
        }

        val intentFilter = IntentFilter().apply {
            addAction("action_logout")
            addAction("action_login")
            addAction("action_offline")
            addAction("account_remove")
        }

        // Only in-process broadcasts with the four actions above reach this receiver.
        LocalBroadcastManager.getInstance(context!!).registerReceiver(receiver, intentFilter)

        view!!.findViewById<EditText>(R.id.et_search).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(text: Editable?) {

            }

            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // The whole current text of the field is passed on each change, not only the edited
            // part.
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                conversationList?.query(text)
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(context!!).unregisterReceiver(receiver)
    }

    override fun getLayoutResId() = R.layout.fragment_msg
}
