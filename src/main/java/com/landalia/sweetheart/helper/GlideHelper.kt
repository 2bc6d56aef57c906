/*
 * Wraps Glide requests in static helpers so Java and Kotlin callers can load an image into an
 * ImageView with one call. Every loader starts from the view's own context and picks a model: a
 * URL string, a Uri or a resource id. It may add a placeholder, a disk cache rule or a bitmap
 * transformation. All loaders but loadGift then finish with into(view), which binds the request to
 * that view. The rounded variants chain CenterCrop ahead of a corner rounding, so the radius is
 * cut on the already cropped bitmap. The two cache helpers at the end act on the app-wide Glide
 * instance.
 */
package com.landalia.sweetheart.helper

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.support.annotation.DrawableRes
import android.widget.ImageView
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.landalia.sweetheart.R
import com.landalia.sweetheart.extension.dp2px
import com.landalia.sweetheart.glide.GlideApp
import jp.wasabeef.glide.transformations.RoundedCornersTransformation
import kotlin.jvm.JvmStatic

object GlideHelper {
    /**
     * The circle crop is applied to the decoded bitmap, so a rectangular source ends up as a
     * circle inscribed in its shorter side. The default avatar mipmap is shown while the request
     * runs.
     */
    @JvmStatic
    fun loadAvatar(avatar: String?, view: ImageView) {
        GlideApp.with(view.context)
            .load(avatar)
            .placeholder(R.mipmap.ic_default_avatar)
            .transform(CircleCrop())
            .into(view)
    }

    /**
     * Gives the same circular result as loadAvatar, but takes a Uri as the model and uses the oval
     * shape drawable as its placeholder.
     */
    @JvmStatic
    fun loadAvatarWithUri(uri: Uri?, view: ImageView) {
        GlideApp.with(view.context)
            .load(uri)
            .placeholder(R.drawable.shape_oval)
            .transform(CircleCrop())
            .into(view)
    }

    @JvmStatic
    fun loadAvatar(avatar: Int, view: ImageView) {
        GlideApp.with(view.context)
            .load(avatar)
            .placeholder(R.drawable.shape_oval)
            .transform(CircleCrop())
            .into(view)
    }

    @JvmStatic
    fun loadAvatarNoPlaceholder(avatar: String?, view: ImageView) {
        GlideApp.with(view.context)
            .load(avatar)
            .transform(CircleCrop())
            .into(view)
    }

    /**
     * Example: dp = 8 rounds all four corners with a radius of view.context.dp2px(8). The margin
     * argument 0 keeps the rounded shape flush with the bitmap edges. DiskCacheStrategy.RESOURCE
     * stores only the decoded, transformed result on disk, so the same URL with another radius is
     * cached as a separate entry.
     */
    @JvmStatic
    fun loadRoundImage(imageUrl: String?, dp: Float, view: ImageView) {
        val options = RequestOptions()
            .fitCenter()
            .placeholder(R.mipmap.default_place_holder)
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
        // CenterCrop runs first, so the bitmap already has the view's aspect ratio when the
        // corners are cut. With the order reversed, cropping would cut away part of the rounded
        // corners.
        val transformation =
            MultiTransformation<Bitmap>(CenterCrop(),
                RoundedCornersTransformation(view.context.dp2px(dp),
                    0,
                    RoundedCornersTransformation.CornerType.ALL))
        GlideApp.with(view.context)
            .load(imageUrl)
            .apply(options)
            .transform(transformation)
            .into(view)
    }

    /**
     * Same as the previous overload, except that the caller supplies the placeholder resource id.
     */
    @JvmStatic
    fun loadRoundImage(imageUrl: String?, dp: Float, view: ImageView, placeholder: Int) {
        val options = RequestOptions()
            .fitCenter()
            .placeholder(placeholder)
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
        val transformation =
            MultiTransformation<Bitmap>(CenterCrop(),
                RoundedCornersTransformation(view.context.dp2px(dp),
                    0,
                    RoundedCornersTransformation.CornerType.ALL))
        GlideApp.with(view.context)
            .load(imageUrl)
            .apply(options)
            .transform(transformation)
            .into(view)
    }

    /**
     * Resource-id overload. The nullable id is passed to Glide unchanged as the model.
     */
    @JvmStatic
    fun loadRoundImage(imageUrl: Int?, dp: Float, view: ImageView) {
        val options = RequestOptions()
            .fitCenter()
            .placeholder(R.mipmap.default_place_holder)
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
        val transformation =
            MultiTransformation<Bitmap>(CenterCrop(),
                RoundedCornersTransformation(view.context.dp2px(dp),
                    0,
                    RoundedCornersTransformation.CornerType.ALL))
        GlideApp.with(view.context)
            .load(imageUrl)
            .apply(options)
            .transform(transformation)
            .into(view)
    }

    /**
     * Lets the caller choose which corners are rounded. This overload sets no placeholder and
     * keeps Glide's default disk cache strategy instead of RESOURCE.
     */
    @JvmStatic
    fun loadRoundImage(imageUrl: String?, dp: Float, cornerType: RoundedCornersTransformation.CornerType, view: ImageView) {
        val transformation =
            MultiTransformation<Bitmap>(CenterCrop(),
                RoundedCornersTransformation(view.context.dp2px(dp), 0, cornerType))
        GlideApp.with(view.context)
            .load(imageUrl)
            .transform(transformation)
            .into(view)
    }

    /**
     * Rounds only the top two corners, using the same CenterCrop-then-round order as
     * loadRoundImage.
     */
    @JvmStatic
    fun loadCornerImage(imageUrl: String?, dp: Float, view: ImageView) {
        val transformation =
            MultiTransformation<Bitmap>(CenterCrop(),
                RoundedCornersTransformation(view.context.dp2px(dp),
                    0,
                    RoundedCornersTransformation.CornerType.TOP))
        GlideApp.with(view.context)
            .load(imageUrl)
            .centerCrop()
            .transform(transformation)
            .into(view)
    }

    /**
     * Untransformed load: Glide's default downsampling and the ImageView's scale type decide how
     * the result fits.
     */
    @JvmStatic
    fun loadImage(imageUrl: String?, view: ImageView) {
        GlideApp.with(view.context)
            .load(imageUrl)
            .into(view)
    }

    @JvmStatic
    fun loadImage(@DrawableRes image: Int, view: ImageView) {
        GlideApp.with(view.context)
            .load(image)
            .into(view)
    }

    /**
     * The listener sees each success or failure before Glide sets the drawable. Returning true
     * from it stops Glide from putting the resource into the view.
     */
    @JvmStatic
    fun loadImage(imageUrl: String?, view: ImageView, listener: RequestListener<Drawable>) {
        GlideApp.with(view.context)
            .load(imageUrl)
            .listener(listener)
            .into(view)
    }


    /**
     * Uses a SimpleTarget instead of into(view) so an animated result can be set up before
     * display. setLoopCount(1) makes a GIF play once and stop, and start() runs after
     * setImageDrawable so playback begins inside the view. Any other drawable is shown unchanged.
     */
    @JvmStatic
    fun loadGift(imageUrl: String?, view: ImageView) {
        GlideApp.with(view.context)
            .load(imageUrl)
            .into(object : SimpleTarget<Drawable>() {
                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    if (resource is GifDrawable) {
                        resource.setLoopCount(1)
                        view.setImageDrawable(resource)
                        resource.start()
                    } else {
                        view.setImageDrawable(resource)
                    }
                }
            })
    }

    /**
     * Plain into(view) counterpart of loadGift, so an animated GIF keeps Glide's default looping
     * instead of stopping after one pass.
     */
    @JvmStatic
    fun loadGift2(imageUrl: String?, view: ImageView) {
        GlideApp.with(view.context)
            .load(imageUrl)
            .into(view)
    }


    /**
     * Glide requires this call on the main thread. It empties the memory caches but leaves the
     * disk cache intact.
     */
    @JvmStatic
    fun clearMemory(context: Context) =
        GlideApp.get(context).clearMemory()

    /**
     * Glide requires this call off the main thread, because it deletes the on-disk cache files.
     */
    @JvmStatic
    fun clearDiskCache(context: Context) =
        GlideApp.get(context).clearDiskCache()
}
