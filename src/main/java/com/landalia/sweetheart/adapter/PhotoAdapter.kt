/*
 * Grid adapter with three row kinds: an add tile, a photo and a video. An optional size forces
 * each row to a square of that many pixels. Video rows get a thumbnail from an AsyncTask that
 * grabs the first frame, caches it as a JPEG named by the URL's MD5 in the app's external pictures
 * directory, and then loads that file with Glide on the main thread. Each video view stores its
 * running task as a tag, so rebinding can cancel the older task.
 */
package com.landalia.sweetheart.adapter

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.media.ThumbnailUtils
import android.os.AsyncTask
import android.os.Environment
import android.support.v7.widget.RecyclerView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.landalia.sweetheart.R
import com.landalia.sweetheart.base.CustomViewHolder
import com.landalia.sweetheart.entity.PhotoEntity
import com.landalia.sweetheart.helper.GlideHelper
import com.landalia.sweetheart.utils.ShapeImageView
import io.rong.imlib.MD5
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.Hashtable

/**
 * @Description: 照片、视频适配器
 */
class PhotoAdapter(val size: Int? = 0) : BaseMultiItemQuickAdapter<PhotoEntity, CustomViewHolder>(null) {

    /**
     * Each PhotoEntity's item type picks the layout: 0 is the add tile, 1 is a photo and 2 is a
     * video.
     */
    init {
        addItemType(0, R.layout.layout_photo_add_item)
        addItemType(1, R.layout.layout_photo_item)
        addItemType(2, R.layout.layout_video_item)
    }

    override fun convert(helper: CustomViewHolder, item: PhotoEntity) {

        // With the default 0 the layout's own size is kept. A size of 200, for example, makes each
        // row 200 by 200 pixels.
        if (size != 0) {
            helper.itemView.let {
                val params = it.layoutParams as RecyclerView.LayoutParams
                params.width = size ?: 0
                params.height = size ?: 0
            }
        }

        when (helper.itemViewType) {
            // The add tile has nothing to bind.
            0 -> {
            }
            1 -> helper.loadRoundImage(item.photo, 4.0F, R.id.iv_photo)
            2 -> {
                val iconView = helper.itemView.findViewById<ShapeImageView?>(R.id.iv_photo)
                // Weak references keep the task from holding the view or the Activity alive after
                // the row or screen is gone.
                val imageLoader = ImageLoader(WeakReference(iconView), WeakReference(mContext))
                // A recycled row cancels its earlier task, so that task cannot write into this row.
                (iconView?.getTag(R.id.iv_photo) as? ImageLoader)?.cancel(false)
                iconView?.setTag(R.id.iv_photo, imageLoader)
                imageLoader.execute(item.photo)
            }
        }
    }

    class ImageLoader(
            var imageView: WeakReference<ShapeImageView>, var context: WeakReference<Context>) : AsyncTask<String, Void, String>() {

        override fun doInBackground(vararg params: String?): String? {
            val url = params[0]
            val dir = context.get()?.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
            // 已缓存的缩略图直接返回本地路径
            val file = File(dir, MD5.encrypt(url!!) + ".jpg")
            return if (!file.exists()) getPreViewImg(url, 1) else file.absolutePath
        }

        /**
         * @param url 视频地址（网络地址或本地地址）
         * @param kind 缩略图类型：1 最长边缩放至不超过512，3 为96x96缩略图
         * @return 缩略图本地路径
         */
        private fun getPreViewImg(url: String, kind: Int = 1): String? {
            // The flow is to extract a frame, scale it by kind, write it as a JPEG and return its
            // path. It returns null when no frame could be read.
            var bitmap: Bitmap? = null
            val retriever = MediaMetadataRetriever()
            try {
                if (url.startsWith("http")) {
                    // HTTP(S) sources use the overload that takes headers, here an empty table.
                    // Anything else is treated as a local path.
                    retriever.setDataSource(url, Hashtable<String, String>())
                } else {
                    retriever.setDataSource(url)
                }
                // This takes the sync frame closest to time 0. Any exception is only printed,
                // which leaves the bitmap null.
                bitmap = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
            } catch (ex: Exception) {
                ex.printStackTrace()
            } finally {
                retriever.release()
            }

            if (bitmap == null) {
                return null
            }

            if (kind == 1) {
                val dw = bitmap.width
                val dh = bitmap.height
                val max = Math.max(dw, dh)
                if (max > 512) {
                    // Example: a 1920x1080 frame gives scale 512/1920 ≈ 0.2667, so it is resized
                    // to 512x288. Frames whose longest side is 512 or less are kept as they are.
                    val scale = 512f / max
                    val w = Math.round(scale * dw)
                    val h = Math.round(scale * dh)
                    bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true)
                }
            } else if (kind == 3) {
                // This crops and scales the frame to 96x96 and recycles the full frame.
                bitmap = ThumbnailUtils.extractThumbnail(bitmap,
                        96, 96, ThumbnailUtils.OPTIONS_RECYCLE_INPUT)
            }

            val file = File(context.get()?.getExternalFilesDir(Environment.DIRECTORY_PICTURES), MD5.encrypt(url) + ".jpg")

            if (bitmap != null) {
                // A stale file is deleted before the rewrite. Otherwise missing parent directories
                // are created first.
                if (!file.exists()) {
                    val parent = file.parentFile
                    if (parent != null && !parent.exists()) {
                        parent.mkdirs()
                    }
                } else {
                    file.delete()
                }

                try {
                    val fos = FileOutputStream(file)
                    // JPEG at quality 100. A failed write drops the file and returns no path.
                    val written = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                    fos.flush()
                    fos.close()
                    if (!written) throw IOException("thumbnail not written")
                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                    return null
                } catch (e: IOException) {
                    e.printStackTrace()
                    file.delete()
                    return null
                }

            }
            // The path is returned only when the write succeeded.
            return file.absolutePath
        }


        /**
         * AsyncTask runs this on the main thread, and only for tasks that were not cancelled, so a
         * row that has been rebound never gets an old thumbnail.
         */
        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
            // The context must be an Activity, or this cast throws. Loading is skipped when it is
            // null or destroyed.
            if (!isDestroy(context.get() as Activity?)) {
                val iconView = imageView.get()
                // The result is null when frame extraction or the write failed.
                GlideHelper.loadRoundImage(result, 4.0F, iconView!!)
            }
        }

        private fun isDestroy(activity: Activity?): Boolean {
            return activity == null || activity.isFinishing || activity.isDestroyed
        }
    }
}
