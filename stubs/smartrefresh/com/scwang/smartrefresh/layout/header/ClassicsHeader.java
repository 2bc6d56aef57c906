// Stand-in for SmartRefreshLayout v1 (not served): the members the app calls.
package com.scwang.smartrefresh.layout.header;

import android.content.Context;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.internal.ClassicsAbstract;

/** The classic pull-down header: a spinner and a status line. */
public class ClassicsHeader extends ClassicsAbstract<ClassicsHeader> implements RefreshHeader {
    private static final String REFRESH_HEADER_PULLING = "下拉可以刷新";
    private static final String REFRESH_HEADER_RELEASE = "释放立即刷新";
    private static final String REFRESH_HEADER_REFRESHING = "正在刷新...";
    private static final String REFRESH_HEADER_FINISH = "刷新完成";
    private static final String REFRESH_HEADER_FAILED = "刷新失败";

    /**
     * Unlike the library's ClassicsHeader, this stub shows no arrow and no last-update time line,
     * only a spinner and the status text.
     */
    public ClassicsHeader(Context context) {
        super(context, RefreshState.Refreshing, REFRESH_HEADER_FINISH, REFRESH_HEADER_FAILED);
        mStateTexts.put(RefreshState.PullDownToRefresh, REFRESH_HEADER_PULLING);
        mStateTexts.put(RefreshState.ReleaseToRefresh, REFRESH_HEADER_RELEASE);
        mStateTexts.put(RefreshState.Refreshing, REFRESH_HEADER_REFRESHING);
        mTitleText.setText(REFRESH_HEADER_PULLING);
    }
}
