// Stand-in for PhotoView (not served): the members the app calls.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.widget.ImageView;

/** An ImageView for viewing a photo, shown whole (fit centre). Zooming is not provided. */
public class PhotoView extends ImageView {
    public PhotoView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }
}
