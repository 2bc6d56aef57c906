// Stand-in for Android-PickerView (not served): the members the app calls.
package com.bigkoo.pickerview.listener;

import android.view.View;

/** Told the chosen indexes when an options picker is submitted. */
public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
