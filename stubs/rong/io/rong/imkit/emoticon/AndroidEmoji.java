// Stand-in for the RongCloud IM SDK (not served; its server can't be had): emoji rendering helper.
package io.rong.imkit.emoticon;

import android.text.SpannableStringBuilder;

public class AndroidEmoji {
    /** The text ready for display; the platform font draws emoji, so it is returned unchanged. */
    public static CharSequence ensure(String input) {
        return input == null ? null : new SpannableStringBuilder(input);
    }
}
