/*
 * View holder that adds image-loading and drawable helpers to the adapter library's
 * BaseViewHolder. Each helper looks up the child view by id, then either hands it to GlideHelper
 * or sets the drawables directly. Every helper returns the holder, so several calls can be chained
 * on one item.
 */
package com.landalia.sweetheart.base

import android.support.annotation.IdRes
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.landalia.sweetheart.helper.GlideHelper

class CustomViewHolder(view: View):BaseViewHolder(view) {
    fun loadAvatar(avatar:String?,@IdRes viewId:Int):CustomViewHolder{
        val view = getView<ImageView>(viewId)
        GlideHelper.loadAvatar(avatar,view)
        return this
    }
    /**
     * dp is passed to GlideHelper unchanged; how it shapes the image is decided there.
     */
    fun loadRoundImage(image:String?,dp:Float,@IdRes viewId:Int):CustomViewHolder{
        val view = getView<ImageView>(viewId)
        GlideHelper.loadRoundImage(image,dp,view)
        return this
    }

    fun loadCornerImage(image:String?,dp:Float,@IdRes viewId: Int):CustomViewHolder{
        val view = getView<ImageView>(viewId)
        GlideHelper.loadCornerImage(image,dp,view)
        return this
    }

    fun loadGift(gift:String?,@IdRes viewId: Int):CustomViewHolder{
        val view = getView<ImageView>(viewId)
        GlideHelper.loadGift(gift,view)
        return this
    }

    /**
     * The four arguments are drawable resource ids for the left, top, right and bottom sides; 0
     * leaves that side empty.
     */
    fun setTextViewDrawable(@IdRes viewId: Int, left:Int, top:Int, right:Int, bottom:Int):CustomViewHolder{
        val textView = getView<TextView>(viewId)
        textView.setCompoundDrawablesWithIntrinsicBounds(left,top,right,bottom)
        return this
    }
}
