// Stand-in for the RongCloud IM SDK (not served; its server can't be had): the rows of the conversation list.
package io.rong.imkit.widget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.provider.IContainerItemProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Each row is drawn by the ConversationProvider registered for its type; without one, title and summary as text. */
public class ConversationListAdapter extends BaseAdapter {
    private final Context mContext;
    protected List<UIConversation> mList = new ArrayList<>();

    public ConversationListAdapter(Context context) {
        mContext = context;
    }

    public void add(UIConversation conversation) {
        mList.add(conversation);
    }

    public void addCollection(Collection<UIConversation> conversations) {
        mList.addAll(conversations);
    }

    public void clear() {
        mList.clear();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public UIConversation getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public View getView(int position, View convertView, ViewGroup parent) {
        UIConversation item = mList.get(position);
        IContainerItemProvider.ConversationProvider provider = RongIM.getInstance().getConversationProvider(item.getConversationType());
        if (provider == null) {
            TextView text = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
            text.setPadding(24, 24, 24, 24);
            text.setText(item.getUIConversationTitle() + "\n" + (item.getConversationContent() == null ? "" : item.getConversationContent()));
            return text;
        }
        View view = convertView != null && convertView.getTag(io.rong.imkit.R.id.rc_item_provider) == provider
                ? convertView : provider.newView(mContext, parent);
        view.setTag(io.rong.imkit.R.id.rc_item_provider, provider);
        provider.bindView(view, position, item);
        return view;
    }
}
