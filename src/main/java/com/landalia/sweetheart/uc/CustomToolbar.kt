/*
 * Toolbar that takes its title text, text colour, text size and bottom line colour from XML
 * attributes. It adds a single-line bold TextView centred in the bar and draws a line along the
 * bottom edge. The constructor builds the title view and the paint once. setText later only swaps
 * the TextView's text, and onDraw reuses the same paint on every draw.
 */
package com.landalia.sweetheart.uc

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.support.annotation.StringRes
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.landalia.sweetheart.R
import com.landalia.sweetheart.extension.dp2px

/**
 * 自定义头部
 */
class CustomToolbar : Toolbar {
    private val mText: String?
    private val mTextColor: Int
    private val mTextSize: Int
    private val divColor: Int
    private val titleView: TextView
    private val paint: Paint

    constructor (context: Context) : this(context, null)
    constructor (context: Context, attrs: AttributeSet?) : this(context, attrs, R.attr.toolbarStyle)
    /**
     * The attributes must be read before the title view and paint are built, because both use
     * these fields. With no attrs the text is null, the colour white, the size 16 px and the line
     * transparent, so no line shows.
     */
    constructor (context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
            val array = context.obtainStyledAttributes(attrs, R.styleable.CustomToolbar)
            mText = array.getString(R.styleable.CustomToolbar_android_text)
            mTextColor = array.getColor(R.styleable.CustomToolbar_android_textColor, Color.WHITE)
            mTextSize = array.getDimensionPixelSize(R.styleable.CustomToolbar_android_textSize, 16)
            divColor = array.getColor(R.styleable.CustomToolbar_bottomLineColor, Color.TRANSPARENT)
        array.recycle()
    titleView = TextView(context)
        titleView.text = mText
        titleView.setTextColor(mTextColor)
        // getDimensionPixelSize has already converted the size, so it is passed in pixel units.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize * 1f)
        titleView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD)
        titleView.maxLines = 1
        titleView.ellipsize = TextUtils.TruncateAt.END
        val params = Toolbar.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        params.gravity = Gravity.CENTER
        // The 40 dp margins on each side narrow the room the title may take, so a long title is
        // cut with an end ellipsis on its one line.
        params.leftMargin = context.dp2px(40f)
        params.rightMargin = context.dp2px(40f)
    addView(titleView, params)
        paint = Paint().also {
        it.color = divColor
        it.strokeWidth = context.dp2px(2f).toFloat()
        it.style = Paint.Style.FILL
        }
    }

    fun setText(title: String?) {
        titleView.text = title
    }

    /**
     * Resolves the string resource and passes it to the String overload.
     */
    fun setText(@StringRes title: Int) {
        setText(context.getString(title))
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // The line runs the full measured width at y = measuredHeight, so its 2 dp stroke is
        // centred on the bottom edge.
        canvas?.drawLine(0f, measuredHeight.toFloat(), measuredWidth.toFloat(), measuredHeight.toFloat(), paint)
    }
}
