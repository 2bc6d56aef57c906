// Stand-in for Android-PickerView (not served): the members the app calls.
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

/** Told the chosen date when a time picker is submitted. */
public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
