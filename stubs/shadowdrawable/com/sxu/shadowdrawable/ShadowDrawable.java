// Stand-in for ShadowDrawable (not served): the members the app calls.
package com.sxu.shadowdrawable;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

/** Gives a view a rounded background; the shadow is approximated by a thin outline of its colour. */
public class ShadowDrawable {
    private ShadowDrawable() {
    }

    public static void setShadowDrawable(View view, int bgColor, int shapeRadius, int shadowColor,
                                         int shadowRadius, int offsetX, int offsetY) {
        setShadowDrawable(view, new int[]{bgColor, bgColor}, shapeRadius, shadowColor, shadowRadius, offsetX, offsetY);
    }

    /** The background as a left-to-right gradient of bgColors. */
    public static void setShadowDrawable(View view, int[] bgColors, int shapeRadius, int shadowColor,
                                         int shadowRadius, int offsetX, int offsetY) {
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, bgColors);
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(shapeRadius);
        if (shadowRadius > 0) drawable.setStroke(1, shadowColor);
        view.setBackground(drawable);
    }
}
