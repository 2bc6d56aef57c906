// Stand-in for SmartRefreshLayout v1 (not served): the members the app calls.
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.internal.ClassicsAbstract;

/** The classic pull-up footer: a spinner and a status line, or the no-more-data notice. */
public class ClassicsFooter extends ClassicsAbstract<ClassicsFooter> implements RefreshFooter {
    private static final String REFRESH_FOOTER_PULLING = "上拉加载更多";
    private static final String REFRESH_FOOTER_RELEASE = "释放立即加载";
    private static final String REFRESH_FOOTER_LOADING = "正在加载...";
    private static final String REFRESH_FOOTER_FINISH = "加载完成";
    private static final String REFRESH_FOOTER_FAILED = "加载失败";
    private static final String REFRESH_FOOTER_NOTHING = "没有更多数据了";

    private boolean mNoMoreData;

    /**
     * Unlike the library's ClassicsFooter, this stub has no arrow, so in the pull and release
     * states only the text changes, and the spinner shows only while Loading.
     */
    public ClassicsFooter(Context context) {
        super(context, RefreshState.Loading, REFRESH_FOOTER_FINISH, REFRESH_FOOTER_FAILED);
        mStateTexts.put(RefreshState.PullUpToLoad, REFRESH_FOOTER_PULLING);
        mStateTexts.put(RefreshState.ReleaseToLoad, REFRESH_FOOTER_RELEASE);
        mStateTexts.put(RefreshState.Loading, REFRESH_FOOTER_LOADING);
        mTitleText.setText(REFRESH_FOOTER_PULLING);
    }

    @Override
    public boolean setNoMoreData(boolean noMoreData) {
        if (mNoMoreData != noMoreData) {
            mNoMoreData = noMoreData;
            setBusy(false);
            mTitleText.setText(noMoreData ? REFRESH_FOOTER_NOTHING : REFRESH_FOOTER_PULLING);
        }
        return true;
    }

    /** With no more data, the notice stays and the spinner stops. */
    @Override
    public void onStateChanged(RefreshLayout layout, RefreshState oldState, RefreshState newState) {
        if (!mNoMoreData) super.onStateChanged(layout, oldState, newState);
    }

    @Override
    public void onFinish(RefreshLayout layout, boolean success) {
        if (mNoMoreData) setBusy(false);
        else super.onFinish(layout, success);
    }
}
