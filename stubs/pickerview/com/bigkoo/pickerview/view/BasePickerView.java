// Stand-in for Android-PickerView (not served): the members the app calls.
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;

import com.bigkoo.pickerview.configure.PickerOptions;

/** A picker shown as an AlertDialog with a submit and a cancel button. */
public abstract class BasePickerView {
    protected final PickerOptions mPickerOptions;
    protected final Context context;

    protected BasePickerView(PickerOptions options) {
        this.mPickerOptions = options;
        this.context = options.context;
    }

    /** Puts the picker's content (list or date wheel) into the dialog. */
    protected abstract void fillDialog(AlertDialog.Builder builder);

    /** The submit button was pressed; v is that button. */
    protected abstract void returnData(View v);

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        fillDialog(builder);
        builder.setPositiveButton(mPickerOptions.textContentConfirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                returnData(((AlertDialog) dialog).getButton(which));
            }
        });
        builder.setNegativeButton(mPickerOptions.textContentCancel, null);
        AlertDialog dialog = builder.create();
        dialog.show();
        Button submit = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        Button cancel = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (mPickerOptions.textColorConfirm != null && submit != null) submit.setTextColor(mPickerOptions.textColorConfirm);
        if (mPickerOptions.textColorCancel != null && cancel != null) cancel.setTextColor(mPickerOptions.textColorCancel);
        if (mPickerOptions.bgColorTitle != null && submit != null && submit.getParent() instanceof View) {
            // The button bar plays the part of the picker's title bar.
            ((View) submit.getParent()).setBackground(new ColorDrawable(mPickerOptions.bgColorTitle));
        }
    }
}
