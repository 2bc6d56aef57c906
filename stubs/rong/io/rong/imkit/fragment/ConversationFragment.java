// Stand-in for the RongCloud IM SDK (not served; its server can't be had): the screen of one conversation.
package io.rong.imkit.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import io.rong.imkit.R;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.Event;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.imlib.RongCommonDefine;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.util.List;

/**
 * Reads the conversation from the hosting activity's data uri
 * (rong://<package>/conversation/<type>?targetId=..&title=..), lists its stored messages through
 * the adapter from onResolveAdapter and keeps the list current from RongContext's bus (sent,
 * received or posted messages, deletions, clears). Below it, the RongExtension input bar (id
 * rc_extension). While resumed the conversation counts as read.
 */
public class ConversationFragment extends Fragment {
    private Uri uri;
    private Conversation.ConversationType conversationType;
    private String targetId;
    private MessageListAdapter adapter;
    private RongExtension extension;

    private final RongContext.EventBus.Subscriber subscriber = new RongContext.EventBus.Subscriber() {
        @Override
        public void onEvent(Object event) {
            onBusEvent(event);
        }
    };

    /** The hosting activity's data uri. */
    public Uri getUri() {
        if (uri == null && getActivity() != null) {
            uri = getActivity().getIntent().getData();
            if (uri != null) {
                targetId = uri.getQueryParameter("targetId");
                conversationType = Conversation.ConversationType.PRIVATE;
                for (Conversation.ConversationType type : Conversation.ConversationType.values()) {
                    if (type.getName().equalsIgnoreCase(uri.getLastPathSegment())) {
                        conversationType = type;
                    }
                }
            }
        }
        return uri;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getUri();
        View view = inflater.inflate(R.layout.rc_fr_conversation, container, false);
        ListView list = view.findViewById(R.id.rc_message_list);
        adapter = onResolveAdapter(getActivity());
        list.setAdapter(adapter);
        extension = view.findViewById(R.id.rc_extension);
        extension.setFragment(this);
        extension.setConversation(conversationType, targetId);
        if (RongContext.getInstance() != null) {
            RongContext.getInstance().getEventBus().register(subscriber);
        }
        if (targetId != null) {
            // Every stored message is loaded in one call here, with no paging, whereas RongCloud's
            // conversation screen loads history in pages as the user scrolls up.
            RongIMClient.getInstance().getHistoryMessages(conversationType, targetId, null, 0, Integer.MAX_VALUE,
                    RongCommonDefine.GetMessageDirection.FRONT, new RongIMClient.ResultCallback<List<Message>>() {
                        @Override
                        public void onSuccess(List<Message> messages) {
                            for (Message message : messages) {
                                adapter.addOrReplace(UIMessage.obtain(message));
                            }
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {
                        }
                    });
        }
        return view;
    }

    public MessageListAdapter onResolveAdapter(Context context) {
        return new MessageListAdapter(context);
    }

    /** The send button: sends text (if not blank) as a TextMessage through RongIM.sendMessage. */
    public void onSendToggleClick(View v, String text) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(text.trim()) || targetId == null) {
            return;
        }
        RongIM.getInstance().sendMessage(Message.obtain(targetId, conversationType, TextMessage.obtain(text)), null, null, null);
    }

    /** True when it consumed the back press (closing the emoticon panel). */
    public boolean onBackPressed() {
        return extension != null && extension.collapseExtension();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (targetId != null) {
            RongIM.getInstance().markRead(conversationType, targetId);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (extension == null || !extension.onActivityPluginResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroyView() {
        if (RongContext.getInstance() != null) {
            RongContext.getInstance().getEventBus().unregister(subscriber);
        }
        if (extension != null) {
            extension.onDestroy();
        }
        super.onDestroyView();
    }

    private void onBusEvent(Object event) {
        if (adapter == null || targetId == null) {
            return;
        }
        if (event instanceof Message) {
            Message message = (Message) event;
            if (message.getConversationType() == conversationType && targetId.equals(message.getTargetId())) {
                adapter.addOrReplace(UIMessage.obtain(message));
                adapter.notifyDataSetChanged();
                if (message.getMessageDirection() == Message.MessageDirection.RECEIVE && isResumed()) {
                    RongIM.getInstance().markRead(conversationType, targetId);
                }
            }
        } else if (event instanceof Event.MessageDeleteEvent) {
            adapter.removeMessages(((Event.MessageDeleteEvent) event).getMessageIds());
            adapter.notifyDataSetChanged();
        } else if (event instanceof Event.MessagesClearEvent) {
            Event.MessagesClearEvent clear = (Event.MessagesClearEvent) event;
            if (clear.getType() == conversationType && targetId.equals(clear.getTargetId())) {
                adapter.clear();
                adapter.notifyDataSetChanged();
            }
        }
    }
}
