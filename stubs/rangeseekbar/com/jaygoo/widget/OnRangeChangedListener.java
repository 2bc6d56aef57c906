// Stand-in for RangeSeekBar (not served): the members the app calls.
package com.jaygoo.widget;

/** Told when a RangeSeekBar's values change and when a thumb drag starts and stops. */
public interface OnRangeChangedListener {
    void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser);

    void onStartTrackingTouch(RangeSeekBar view, boolean isLeft);

    void onStopTrackingTouch(RangeSeekBar view, boolean isLeft);
}
