/*
 * Builds the row as a centred text view with double horizontal padding and fills it with the
 * notice text. The same text serves as the conversation list summary, and tapping the row does
 * nothing.
 */
package com.landalia.sweetheart.rongyun;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landalia.sweetheart.extension.DisplayKt;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

/**
 * Draws a TipsMessage as a line of small grey text in the middle of the chat, with no portrait
 * and no bubble.
 */
@ProviderTag(messageContent = TipsMessage.class, showPortrait = false, centerInHorizontal = true)
public class TipsMessageProvider extends IContainerItemProvider.MessageProvider<TipsMessage> {

    @Override
    public View newView(Context context, ViewGroup viewGroup) {
        TextView view = new TextView(context);
        int padding = DisplayKt.dp2px(context, 6f);
        // With dp2px(6) as the unit, that is 6dp top and bottom and 12dp left and right.
        view.setPadding(padding * 2, padding, padding * 2, padding);
        view.setGravity(Gravity.CENTER);
        // The unit is given explicitly as SP, so 12 scales with the user's font size setting.
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        view.setTextColor(Color.parseColor("#999999"));
        return view;
    }

    /**
     * setText with a null content shows an empty line, because TextView treats null as empty text.
     */
    @Override
    public void bindView(View view, int i, TipsMessage model, UIMessage uiMessage) {
        ((TextView) view).setText(model.getContent());
    }

    @Override
    public Spannable getContentSummary(TipsMessage model) {
        // A missing message or missing text gives no summary rather than an empty string.
        if (model == null || model.getContent() == null) {
            return null;
        }
        return new SpannableString(model.getContent());
    }

    @Override
    public void onItemClick(View view, int i, TipsMessage model, UIMessage uiMessage) {

    }
}
