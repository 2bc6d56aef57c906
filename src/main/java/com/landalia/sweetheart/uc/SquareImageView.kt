/*
 * ImageView that skips super.onMeasure and reports the incoming width spec as both measured width
 * and height, so height follows width.
 */
package com.landalia.sweetheart.uc

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

/**
 * 正方形ImageView，高度=宽度
 */
class SquareImageView : ImageView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet)
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(widthMeasureSpec, widthMeasureSpec)
    }
}
