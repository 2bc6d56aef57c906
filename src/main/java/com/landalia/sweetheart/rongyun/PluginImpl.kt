/*
 * A plugin base built from a drawable resource id and a fixed title. Its click and result handlers
 * do nothing, so subclasses such as the camera and gift buttons override only onClick.
 */
package com.landalia.sweetheart.rongyun

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.support.annotation.DrawableRes
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat

import com.landalia.sweetheart.app.SweetApp

import io.rong.imkit.RongExtension
import io.rong.imkit.plugin.IPluginModule

open class PluginImpl(@DrawableRes val icon: Int, val title: String) : IPluginModule {
    override fun obtainTitle(context: Context?): String {
        return title
    }

    /**
     * Loads from the SweetApp instance and ignores the passed context, so a null context still
     * yields the icon.
     */
    override fun obtainDrawable(context: Context?): Drawable? {
        return ContextCompat.getDrawable(SweetApp.getInstance(), icon)
    }

    override fun onClick(currentFragment: Fragment?, extension: RongExtension?) {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

    }

}
