// Stand-in for Anko Sdk (not served): the view properties the app calls.
@file:JvmName("AnkoViews")

package org.jetbrains.anko

import android.view.View
import android.widget.TextView

private fun noGetter(): Nothing = throw UnsupportedOperationException("Property does not have a getter")

/** Write-only: sets the background to this colour. */
var View.backgroundColor: Int
    @Deprecated("Property does not have a getter", level = DeprecationLevel.ERROR) get() = noGetter()
    set(v) = setBackgroundColor(v)

/** Write-only: sets the text colour. */
var TextView.textColor: Int
    @Deprecated("Property does not have a getter", level = DeprecationLevel.ERROR) get() = noGetter()
    set(v) = setTextColor(v)

/** The top padding; setting it keeps the other three sides. */
var View.topPadding: Int
    get() = paddingTop
    set(v) = setPadding(paddingLeft, v, paddingRight, paddingBottom)
