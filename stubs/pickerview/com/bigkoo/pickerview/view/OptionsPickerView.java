// Stand-in for Android-PickerView (not served): the members the app calls.
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A single-level options picker: a single-choice list; submit reports (index, 0, 0, button). */
public class OptionsPickerView<T> extends BasePickerView {
    private List<T> items = Collections.emptyList();
    private int selected;

    public OptionsPickerView(PickerOptions options) {
        super(options);
    }

    public void setPicker(List<T> optionsItems) {
        items = optionsItems == null ? Collections.<T>emptyList() : optionsItems;
        selected = 0;
    }

    @Override
    protected void fillDialog(AlertDialog.Builder builder) {
        List<CharSequence> labels = new ArrayList<>(items.size());
        for (T item : items) labels.add(String.valueOf(item));
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(context,
                android.R.layout.simple_list_item_single_choice, android.R.id.text1, labels) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                if (mPickerOptions.textSizeContent > 0 && view instanceof TextView) {
                    ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_SP, mPickerOptions.textSizeContent);
                }
                return view;
            }
        };
        // The library scrolls up to three linked wheels. This stub lists one level only: a tap
        // just stores the index for submit, and an empty list shows nothing checked (-1).
        builder.setSingleChoiceItems(adapter, items.isEmpty() ? -1 : selected, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selected = which;
            }
        });
    }

    @Override
    protected void returnData(View v) {
        if (mPickerOptions.optionsSelectListener != null && !items.isEmpty()) {
            mPickerOptions.optionsSelectListener.onOptionsSelect(selected, 0, 0, v);
        }
    }
}
