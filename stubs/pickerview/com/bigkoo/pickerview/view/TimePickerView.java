// Stand-in for Android-PickerView (not served): the members the app calls.
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.view.View;
import android.widget.DatePicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.Calendar;

/** A date picker (year, month, day) within the builder's range; submit reports the Date. */
public class TimePickerView extends BasePickerView {
    private DatePicker datePicker;

    public TimePickerView(PickerOptions options) {
        super(options);
    }

    @Override
    protected void fillDialog(AlertDialog.Builder builder) {
        datePicker = new DatePicker(context);
        Calendar start = mPickerOptions.startDate;
        Calendar end = mPickerOptions.endDate;
        if (start != null) datePicker.setMinDate(start.getTimeInMillis());
        if (end != null) datePicker.setMaxDate(end.getTimeInMillis());
        Calendar date = mPickerOptions.date != null ? (Calendar) mPickerOptions.date.clone() : Calendar.getInstance();
        if (start != null && date.before(start)) date = (Calendar) start.clone();
        if (end != null && date.after(end)) date = (Calendar) end.clone();
        datePicker.init(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH), null);
        builder.setView(datePicker);
    }

    @Override
    protected void returnData(View v) {
        if (mPickerOptions.timeSelectListener == null) return;
        Calendar picked = Calendar.getInstance();
        // The library can add hour, minute and second wheels. Here clear() zeroes the time, so the
        // Date is local midnight of the chosen day.
        picked.clear();
        picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        mPickerOptions.timeSelectListener.onTimeSelect(picked.getTime(), v);
    }
}
