// Stand-in for SmartRefreshLayout v1 (not served): the members the app calls.
package com.scwang.smartrefresh.layout.api;

import android.content.Context;

/** Makes the footer for every SmartRefreshLayout that has none of its own. */
public interface DefaultRefreshFooterCreator {
    RefreshFooter createRefreshFooter(Context context, RefreshLayout layout);
}
