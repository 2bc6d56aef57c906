// Stand-in for the RongCloud IM SDK (not served; its server can't be had): an emoticon tab of the input bar.
package io.rong.imkit.emoticon;

import android.content.Context;
import android.view.View;

public interface IEmoticonTab {
    /** The tab's content, shown in the input bar's emoticon panel. */
    View obtainTabPager(Context context);
}
