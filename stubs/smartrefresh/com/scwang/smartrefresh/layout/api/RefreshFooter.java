// Stand-in for SmartRefreshLayout v1 (not served): the members the app calls.
package com.scwang.smartrefresh.layout.api;

/** The view below the content shown while pulling up and loading more. */
public interface RefreshFooter extends RefreshInternal {
    /** Shows (or clears) the no-more-data state. */
    boolean setNoMoreData(boolean noMoreData);
}
