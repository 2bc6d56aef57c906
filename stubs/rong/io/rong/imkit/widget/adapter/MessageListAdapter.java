// Stand-in for the RongCloud IM SDK (not served; its server can't be had): the rows of an open conversation.
package io.rong.imkit.widget.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Each row is the sender's portrait (when the provider's @ProviderTag asks for it; right for SEND,
 * left for RECEIVE) beside the view of the provider registered for the content class. A content
 * with no provider is shown as plain text. Row clicks go to the ConversationBehaviorListener first,
 * then to the provider.
 */
public class MessageListAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<UIMessage> mList = new ArrayList<>();

    public MessageListAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public UIMessage getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** Adds the message, or replaces the row with the same message id, keeping rows in sent-time order. */
    public void addOrReplace(UIMessage message) {
        int id = message.getMessageId();
        for (int i = 0; i < mList.size(); i++) {
            if (id > 0 && mList.get(i).getMessageId() == id) {
                mList.set(i, message);
                return;
            }
        }
        mList.add(message);
        Collections.sort(mList, new Comparator<UIMessage>() {
            @Override
            public int compare(UIMessage a, UIMessage b) {
                return Long.compare(a.getSentTime(), b.getSentTime());
            }
        });
    }

    public void removeMessages(int[] messageIds) {
        for (int id : messageIds) {
            for (int i = mList.size() - 1; i >= 0; i--) {
                if (mList.get(i).getMessageId() == id) {
                    mList.remove(i);
                }
            }
        }
    }

    public void clear() {
        mList.clear();
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public View getView(final int position, View convertView, ViewGroup parent) {
        final UIMessage ui = mList.get(position);
        final MessageContent content = ui.getContent();
        IContainerItemProvider.MessageProvider provider = content == null ? null
                : RongIM.getInstance().getMessageProvider(content.getClass());
        Row row = convertView != null && convertView.getTag() instanceof Row
                && ((Row) convertView.getTag()).provider == provider ? (Row) convertView.getTag() : new Row(provider);

        ProviderTag tag = provider == null ? null : provider.getClass().getAnnotation(ProviderTag.class);
        boolean center = tag != null && tag.centerInHorizontal();
        boolean portrait = !center && (tag == null || tag.showPortrait());
        boolean send = ui.getMessageDirection() == Message.MessageDirection.SEND;
        row.layout.setGravity(center ? Gravity.CENTER_HORIZONTAL : send ? Gravity.END : Gravity.START);
        final UserInfo sender = RongUserInfoManager.getInstance().getUserInfo(ui.getSenderUserId());
        bindPortrait(row.left, portrait && !send, sender, ui);
        bindPortrait(row.right, portrait && send, sender, ui);

        if (provider != null) {
            provider.bindView(row.content, position, content, ui);
        } else {
            ((TextView) row.content).setText(content instanceof TextMessage ? ((TextMessage) content).getContent()
                    : "[" + (TextUtils.isEmpty(ui.getMessage().getObjectName()) ? "消息" : ui.getMessage().getObjectName()) + "]");
        }
        final IContainerItemProvider.MessageProvider rowProvider = provider;
        row.content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RongIM.ConversationBehaviorListener listener = RongIM.getConversationBehaviorListener();
                if ((listener == null || !listener.onMessageClick(v.getContext(), v, ui.getMessage())) && rowProvider != null) {
                    rowProvider.onItemClick(v, position, content, ui);
                }
            }
        });
        row.content.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                RongIM.ConversationBehaviorListener listener = RongIM.getConversationBehaviorListener();
                if ((listener == null || !listener.onMessageLongClick(v.getContext(), v, ui.getMessage())) && rowProvider != null) {
                    rowProvider.onItemLongClick(v, position, content, ui);
                }
                return true;
            }
        });
        return row.layout;
    }

    private void bindPortrait(ImageView view, boolean show, final UserInfo sender, final UIMessage ui) {
        view.setVisibility(show ? View.VISIBLE : View.GONE);
        if (!show) {
            return;
        }
        Uri uri = sender == null ? null : sender.getPortraitUri();
        // Only file and content portrait uris are shown here; an http or https portrait leaves the
        // view blank in this stub, while RongCloud's conversation screen loads network portraits.
        if (uri != null && ("file".equals(uri.getScheme()) || "content".equals(uri.getScheme()))) {
            view.setImageURI(uri);
        } else {
            view.setImageDrawable(null);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RongIM.ConversationBehaviorListener listener = RongIM.getConversationBehaviorListener();
                UserInfo user = sender != null ? sender : new UserInfo(ui.getSenderUserId(), null, null);
                if (listener != null) {
                    listener.onUserPortraitClick(v.getContext(), ui.getConversationType(), user);
                }
            }
        });
    }

    /** One row: portrait, provider view, portrait. */
    private final class Row {
        final IContainerItemProvider.MessageProvider<?> provider;
        final LinearLayout layout;
        final ImageView left;
        final ImageView right;
        final View content;

        Row(IContainerItemProvider.MessageProvider<?> provider) {
            this.provider = provider;
            int pad = dp(8);
            layout = new LinearLayout(mContext);
            layout.setPadding(pad, pad, pad, pad);
            layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            left = portrait();
            right = portrait();
            FrameLayout box = new FrameLayout(mContext);
            box.setPadding(pad, 0, pad, 0);
            if (provider != null) {
                content = provider.newView(mContext, box);
            } else {
                TextView text = new TextView(mContext);
                text.setPadding(pad, pad, pad, pad);
                content = text;
            }
            box.addView(content);
            layout.addView(left);
            layout.addView(box);
            layout.addView(right);
            layout.setTag(this);
        }

        private ImageView portrait() {
            ImageView view = new ImageView(mContext);
            view.setLayoutParams(new LinearLayout.LayoutParams(dp(40), dp(40)));
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setBackgroundColor(Color.LTGRAY);
            return view;
        }

        private int dp(int dp) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, mContext.getResources().getDisplayMetrics());
        }
    }
}
