// Stand-in for CityPicker (not served): the members the app calls.
package com.zaaach.citypicker.adapter;

import com.zaaach.citypicker.model.City;

/** Told what the user did in a city picker. */
public interface OnPickListener {
    void onPick(int position, City data);

    void onLocate();

    void onCancel();
}
