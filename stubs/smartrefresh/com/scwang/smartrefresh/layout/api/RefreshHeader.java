// Stand-in for SmartRefreshLayout v1 (not served): the members the app calls.
package com.scwang.smartrefresh.layout.api;

/** The view above the content shown while pulling down and refreshing. */
public interface RefreshHeader extends RefreshInternal {
}
