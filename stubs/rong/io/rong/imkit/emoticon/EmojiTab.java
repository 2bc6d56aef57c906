// Stand-in for the RongCloud IM SDK (not served; its server can't be had): a small emoji tab.
package io.rong.imkit.emoticon;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A row of emoji and a delete key; each click goes to the listener. */
public class EmojiTab implements IEmoticonTab {
    /**
     * This stub offers only eight emoji in one scrolling row, whereas RongCloud's EmojiTab pages
     * through a full grid of emoji.
     */
    static final String[] EMOJI = {"\uD83D\uDE00", "\uD83D\uDE02", "\uD83D\uDE0D", "\uD83D\uDE18",
            "\uD83D\uDE2D", "\uD83D\uDE21", "\uD83D\uDC4D", "\uD83C\uDF39"};
    static final String DELETE = "\u232B";

    private IEmojiItemClickListener listener;

    public void setOnItemClickListener(IEmojiItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View obtainTabPager(Context context) {
        LinearLayout row = new LinearLayout(context);
        for (String emoji : EMOJI) {
            row.addView(key(context, emoji));
        }
        row.addView(key(context, DELETE));
        HorizontalScrollView scroll = new HorizontalScrollView(context);
        scroll.addView(row);
        return scroll;
    }

    private View key(Context context, final String text) {
        TextView key = new TextView(context);
        key.setText(text);
        key.setTextSize(24);
        key.setGravity(Gravity.CENTER);
        key.setPadding(16, 16, 16, 16);
        key.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                if (DELETE.equals(text)) {
                    listener.onDeleteClick();
                } else {
                    listener.onEmojiClick(text);
                }
            }
        });
        return key;
    }
}
