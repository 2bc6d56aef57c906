// Stand-in for SmartRefreshLayout v1 (not served): the members the app calls.
package com.scwang.smartrefresh.layout.internal;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshInternal;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;

import java.util.EnumMap;
import java.util.Map;

/** Shared body of the classic header and footer: a spinner beside a status text. */
public abstract class ClassicsAbstract<T extends ClassicsAbstract<T>> extends LinearLayout implements RefreshInternal {
    private final ProgressBar mProgressView;
    protected final TextView mTitleText;
    /** The status line of each of this part's own states. */
    protected final Map<RefreshState, String> mStateTexts = new EnumMap<>(RefreshState.class);
    private final RefreshState mBusyState;
    private final String mFinishText;
    private final String mFailedText;

    /** The spinner turns while the layout is in busyState; the finish or failed text shows when it ends. */
    protected ClassicsAbstract(Context context, RefreshState busyState, String finishText, String failedText) {
        super(context);
        mBusyState = busyState;
        mFinishText = finishText;
        mFailedText = failedText;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int pad = dp(14);
        setPadding(0, pad, 0, pad);
        mProgressView = new ProgressBar(context);
        mProgressView.setIndeterminate(true);
        mProgressView.setVisibility(GONE);
        LayoutParams lp = new LayoutParams(dp(20), dp(20));
        lp.rightMargin = dp(10);
        addView(mProgressView, lp);
        mTitleText = new TextView(context);
        mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mTitleText.setTextColor(0xff666666);
        addView(mTitleText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    protected int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    protected void setBusy(boolean busy) {
        mProgressView.setVisibility(busy ? VISIBLE : GONE);
    }

    @SuppressWarnings("unchecked")
    public T setDrawableSize(float dp) {
        LayoutParams lp = (LayoutParams) mProgressView.getLayoutParams();
        lp.width = lp.height = dp(dp);
        mProgressView.setLayoutParams(lp);
        return (T) this;
    }

    @Override
    public void onStateChanged(RefreshLayout layout, RefreshState oldState, RefreshState newState) {
        String text = mStateTexts.get(newState);
        if (text != null) mTitleText.setText(text);
        setBusy(newState == mBusyState);
    }

    @Override
    public void onFinish(RefreshLayout layout, boolean success) {
        setBusy(false);
        mTitleText.setText(success ? mFinishText : mFailedText);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setPrimaryColors(int... colors) {
        if (colors.length > 0) setBackgroundColor(colors[0]);
        if (colors.length > 1) mTitleText.setTextColor(colors[1]);
    }
}
