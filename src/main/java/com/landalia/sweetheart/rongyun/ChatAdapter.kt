package com.landalia.sweetheart.rongyun

import android.content.Context
import io.rong.imkit.widget.adapter.MessageListAdapter

/**
 * Message list of the chat screen (ChatFragment.onResolveAdapter). Each row is drawn by the
 * provider registered for its content class in RongYunHelper.initRongyun.
 */
class ChatAdapter(context: Context) : MessageListAdapter(context)
