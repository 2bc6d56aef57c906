// Stand-in for the RongCloud IM SDK (not served; its server can't be had): clicks on the emoji tab.
package io.rong.imkit.emoticon;

public interface IEmojiItemClickListener {
    void onEmojiClick(String emoji);

    void onDeleteClick();
}
