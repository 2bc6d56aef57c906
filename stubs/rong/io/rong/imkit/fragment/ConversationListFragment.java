// Stand-in for the RongCloud IM SDK (not served; its server can't be had): the list of the connected user's conversations.
package io.rong.imkit.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import io.rong.imkit.R;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.adapter.ConversationListAdapter;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the conversations of the types named in the uri's query (rong://<package>/conversationlist?private=false)
 * in a ListView (id rc_list) whose empty view holds rc_empty_iv and rc_empty_tv. It reloads on
 * resume and on every RongContext bus event; a row tap opens the conversation.
 */
public class ConversationListFragment extends Fragment {
    private Uri uri;
    private ConversationListAdapter adapter;

    private final RongContext.EventBus.Subscriber subscriber = new RongContext.EventBus.Subscriber() {
        @Override
        public void onEvent(Object event) {
            if (adapter != null) {
                getConversationList(getConfigConversationTypes(), false);
            }
        }
    };

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rc_fr_conversationlist, container, false);
        ListView list = view.findViewById(R.id.rc_list);
        list.setEmptyView(view.findViewById(R.id.rc_empty));
        adapter = onResolveAdapter(getActivity());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                UIConversation item = adapter.getItem(position);
                RongIM.getInstance().startConversation(getActivity(), item.getConversationType(),
                        item.getConversationTargetId(), item.getUIConversationTitle());
            }
        });
        if (RongContext.getInstance() != null) {
            RongContext.getInstance().getEventBus().register(subscriber);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        getConversationList(getConfigConversationTypes(), false);
    }

    @Override
    public void onDestroyView() {
        if (RongContext.getInstance() != null) {
            RongContext.getInstance().getEventBus().unregister(subscriber);
        }
        super.onDestroyView();
    }

    public ConversationListAdapter onResolveAdapter(Context context) {
        return new ConversationListAdapter(context);
    }

    /** True hides the conversation from the list. */
    public boolean shouldFilterConversation(Conversation.ConversationType type, String targetId) {
        return false;
    }

    /** The types the uri names as query parameters. (The app calls this by reflection.) */
    private Conversation.ConversationType[] getConfigConversationTypes() {
        List<Conversation.ConversationType> types = new ArrayList<>();
        for (Conversation.ConversationType type : Conversation.ConversationType.values()) {
            // Only the parameter's presence counts in this stub, and any value puts each
            // conversation on its own row, whereas RongCloud's list folds a type whose value is
            // "true" into one aggregated row.
            if (uri != null && uri.getQueryParameter(type.getName()) != null) {
                types.add(type);
            }
        }
        return types.toArray(new Conversation.ConversationType[0]);
    }

    /**
     * Fills the adapter with the connected user's conversations of these types that
     * shouldFilterConversation keeps, at once; isLoadMore false replaces the rows. (The app calls
     * this by reflection.)
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void getConversationList(Conversation.ConversationType[] types, boolean isLoadMore) {
        if (adapter == null) {
            return;
        }
        if (!isLoadMore) {
            adapter.clear();
        }
        // This stub reads the conversations synchronously on the calling thread, whereas
        // RongCloud's list fetches them through an asynchronous callback.
        for (Conversation c : RongIMClient.getInstance().getConversationList(types)) {
            if (shouldFilterConversation(c.getConversationType(), c.getTargetId())) {
                continue;
            }
            IContainerItemProvider.ConversationProvider provider = RongIM.getInstance().getConversationProvider(c.getConversationType());
            String title;
            Uri portrait;
            if (provider != null) {
                title = provider.getTitle(c.getTargetId());
                portrait = provider.getPortraitUri(c.getTargetId());
            } else {
                UserInfo user = RongUserInfoManager.getInstance().getUserInfo(c.getTargetId());
                title = user == null || user.getName() == null ? c.getTargetId() : user.getName();
                portrait = user == null ? null : user.getPortraitUri();
            }
            adapter.add(new UIConversation(c.getConversationType(), c.getTargetId(), title, portrait,
                    summary(c.getLatestMessage()), c.getSentTime(), c.getUnreadMessageCount()));
        }
        adapter.notifyDataSetChanged();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Spannable summary(MessageContent content) {
        if (content == null) {
            return new SpannableString("");
        }
        IContainerItemProvider.MessageProvider provider = RongIM.getInstance().getMessageProvider(content.getClass());
        if (provider != null) {
            return provider.getContentSummary(content);
        }
        return new SpannableString(content instanceof TextMessage ? ((TextMessage) content).getContent() : "");
    }
}
