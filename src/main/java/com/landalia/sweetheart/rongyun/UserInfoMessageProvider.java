/*
 * Shows UserInfoMessage items in the chat list. newView inflates the item layout once and stores
 * its child views in a ViewHolder kept in the view's tag, and bindView reads that tag to fill in
 * the image, title and a generated sentence. The sentence lists each comma-separated desc entry,
 * with each entry colored at random. getContentSummary supplies the preview text, and tapping an
 * item opens ProfileActivity for the sender.
 */
package com.landalia.sweetheart.rongyun;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.landalia.sweetheart.R;
import com.landalia.sweetheart.helper.GlideHelper;
import com.landalia.sweetheart.ui.ProfileActivity;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * Links this provider to UserInfoMessage; the sender portrait is shown and the bubble is not
 * centered.
 */
@ProviderTag(messageContent = UserInfoMessage.class, showPortrait = true, centerInHorizontal = false)
public class UserInfoMessageProvider extends IContainerItemProvider.MessageProvider<UserInfoMessage> {
    /**
     * Four highlight colors; bindView picks one at random for each listed entry.
     */
    private int[]    colorList = {Color.parseColor("#FF7F2ED1"), Color.parseColor("#FFF50B0B"), Color.parseColor("#FF18F100"), Color.parseColor("#FFFF9A04")};

    @Override
    public void bindView(View view, int i, UserInfoMessage model, UIMessage uiMessage) {
        // The cast assumes the view came from newView, which set this tag.
        ViewHolder viewHolder = (ViewHolder) view.getTag();

        int type = model.getType();
        String desc = model.getDesc();

        // Sent messages get a right-side bubble and a rounded top-left image corner, while
        // received ones get a left bubble, a top-right corner and swapped text colors. When image
        // is empty, the sender's portrait URI is used instead, which needs user info with a
        // portrait to be present.
        if (uiMessage.getMessageDirection() == Message.MessageDirection.SEND) {
            view.setBackgroundResource(R.drawable.shape_white_right);
            viewHolder.tv_msg.setTextColor(Color.parseColor("#333333"));
            viewHolder.tv_title.setTextColor(Color.parseColor("#666666"));
            GlideHelper.loadRoundImage(TextUtils.isEmpty(model.getImage()) ? model.getUserInfo().getPortraitUri().toString() : model.getImage(), 10, RoundedCornersTransformation.CornerType.TOP_LEFT, viewHolder.rc_img);
        } else {
            viewHolder.tv_title.setTextColor(Color.parseColor("#333333"));
            viewHolder.tv_msg.setTextColor(Color.parseColor("#666666"));
            view.setBackgroundResource(R.drawable.shape_bubble_left);
            GlideHelper.loadRoundImage(TextUtils.isEmpty(model.getImage()) ? model.getUserInfo().getPortraitUri().toString() : model.getImage(), 10, RoundedCornersTransformation.CornerType.TOP_RIGHT, viewHolder.rc_img);
        }


        // With an empty desc, items stays empty and the sentence is just the opening phrase plus
        // the closing "吧。".
        String[] items = new String[]{};
        if (!TextUtils.isEmpty(desc)) {
            items = desc.split(",");
        }
        List<int[]> ranges = new ArrayList<>();
        StringBuilder builder = new StringBuilder();
        // Type 2 uses one opening phrase and every other type uses another. Both then list the
        // entries and close the same way.
        if (type == 2) {
            builder.append("谢谢你喜欢我！咱们一起聊聊");
            if (items.length > 0) {
                for (String item : items) {
                    // Offsets are taken before appending, so the span covers only the entry and
                    // not its separator. Example: the 13-character opening with desc "a,bc" gives
                    // [13,14], then [15,17]; the length becomes 18, and 17 after the trailing
                    // separator is removed.
                    int[] range = new int[]{builder.length(), builder.length() + item.length()};
                    ranges.add(range);
                    builder.append(item + "、");
                }
                // Drops the separator left after the last entry.
                builder.delete(builder.length() - 1, builder.length());
            }
            builder.append("吧。");
        } else {
            builder.append("这么巧啊，我发现我们有很多相同的爱好，一起聊聊");
            if (items.length > 0) {
                for (String item : items) {
                    int[] range = new int[]{builder.length(), builder.length() + item.length()};
                    ranges.add(range);
                    builder.append(item + "、");
                }
                builder.delete(builder.length() - 1, builder.length());
            }
            builder.append("吧。");
        }

        viewHolder.tv_title.setText(model.getTitle());
        SpannableStringBuilder ps = new SpannableStringBuilder(builder);
        for (int[] range : ranges) {
            // A new Random is drawn for each entry, so colors can differ every time the same
            // message is bound.
            ps.setSpan(new ForegroundColorSpan(colorList[new Random().nextInt(4)]), range[0], range[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        viewHolder.tv_msg.setText(ps);
    }

    @Override
    public Spannable getContentSummary(UserInfoMessage model) {
        if (model == null) {
            return null;
        }

        // An empty title falls back to a fixed bracketed label.
        return new SpannableString(TextUtils.isEmpty(model.getTitle()) ? "[用户介绍]" : model.getTitle());
    }

    @Override
    public void onItemClick(View view, int i, UserInfoMessage userInfoMessage, UIMessage uiMessage) {
        Intent intent = new Intent(view.getContext(), ProfileActivity.class);
        // The sender's user id goes under the "data" extra that ProfileActivity reads.
        intent.putExtra("data", uiMessage.getSenderUserId());
        view.getContext().startActivity(intent);
    }

    @Override
    public void onItemLongClick(View view, int i, UserInfoMessage userInfoMessage, UIMessage uiMessage) {
        super.onItemLongClick(view, i, userInfoMessage, uiMessage);
    }

    @Override
    public View newView(Context context, ViewGroup viewGroup) {
        // Inflating with a null parent means the root layout parameters from the XML are not
        // applied.
        View view = LayoutInflater.from(context).inflate(R.layout.rc_item_useinfo_message, null);
        ViewHolder holder = new ViewHolder();
        holder.rc_img = view.findViewById(R.id.rc_img);
        holder.tv_title = view.findViewById(R.id.tv_title);
        holder.tv_msg = view.findViewById(R.id.tv_msg);
        view.setTag(holder);
        return view;
    }

    /**
     * Holds the three child views, looked up once in newView so bindView avoids repeated
     * findViewById calls.
     */
    private class ViewHolder {
        ImageView rc_img;
        TextView  tv_title;
        TextView  tv_msg;
    }
}
