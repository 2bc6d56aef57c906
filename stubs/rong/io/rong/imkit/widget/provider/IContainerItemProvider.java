// Stand-in for the RongCloud IM SDK (not served; its server can't be had): row providers of the conversation and the conversation list.
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.net.Uri;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;

import io.rong.imkit.model.UIMessage;
import io.rong.imlib.model.MessageContent;

public interface IContainerItemProvider<T> {
    View newView(Context context, ViewGroup group);

    /** Draws conversation-list rows; registered with RongIM.registerConversationTemplate. */
    interface ConversationProvider<T> extends IContainerItemProvider<T> {
        void bindView(View view, int position, T data);

        String getTitle(String targetId);

        Uri getPortraitUri(String targetId);
    }

    /** Draws the messages of one content class (its @ProviderTag); registered with RongIM.registerMessageTemplate. */
    abstract class MessageProvider<T extends MessageContent> implements IContainerItemProvider<MessageContent> {
        public abstract void bindView(View view, int position, T content, UIMessage message);

        /** The text shown for this message in the conversation list. */
        public abstract Spannable getContentSummary(T data);

        public abstract void onItemClick(View view, int position, T content, UIMessage message);

        public void onItemLongClick(View view, int position, T content, UIMessage message) {
        }
    }
}
