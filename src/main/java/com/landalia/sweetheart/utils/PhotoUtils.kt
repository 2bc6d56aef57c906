package com.landalia.sweetheart.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.support.v4.app.Fragment
import android.webkit.MimeTypeMap
import android.widget.Toast
import java.io.File
import java.io.FileOutputStream
import kotlin.jvm.JvmStatic

/**
 * 相册、相机
 *
 * Each intent starts from the fragment when one is given, otherwise from the activity, so the
 * result comes back to that fragment's or activity's onActivityResult.
 */
object PhotoUtils {

    /**
     * 从相册选择图片
     */
    @JvmStatic
    fun openPic(activity: Activity?, fragment: Fragment?, requestCode: Int) {
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        start(activity, fragment, intent, requestCode, "没有可用的相册")
    }

    /**
     * 从相册选择视频
     */
    @JvmStatic
    fun openVideo(activity: Activity?, fragment: Fragment?, requestCode: Int) {
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI)
        intent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*")
        start(activity, fragment, intent, requestCode, "没有可用的相册")
    }

    /**
     * 拍照，照片写入 uri
     */
    @JvmStatic
    fun takePicture(activity: Activity?, fragment: Fragment?, uri: Uri?, requestCode: Int) {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (uri != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        }
        start(activity, fragment, intent, requestCode, "没有可用的相机")
    }

    /**
     * 录像，视频写入 uri，最长 maxSeconds 秒
     */
    @JvmStatic
    fun takeVideo(activity: Activity?, fragment: Fragment?, uri: Uri?, requestCode: Int, maxSeconds: Int) {
        val intent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
        if (uri != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        }
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, maxSeconds)
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1)
        start(activity, fragment, intent, requestCode, "没有可用的相机")
    }

    private fun start(activity: Activity?, fragment: Fragment?, intent: Intent, requestCode: Int, missing: String) {
        try {
            when {
                fragment != null -> fragment.startActivityForResult(intent, requestCode)
                activity != null -> activity.startActivityForResult(intent, requestCode)
            }
        } catch (e: ActivityNotFoundException) {
            val context = fragment?.context ?: activity ?: return
            Toast.makeText(context, missing, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * 由 Uri 得到文件路径
     *
     * file:// gives its path. content:// gives the MediaStore DATA column when that names a
     * readable file; otherwise the content is copied into the cache dir and that copy's path is
     * returned.
     * Null when there is nothing to read.
     */
    @JvmStatic
    fun getPath(context: Context?, uri: Uri?): String? {
        if (uri == null) return null
        val scheme = uri.scheme
        if (scheme == null || scheme.equals(ContentResolver.SCHEME_FILE, ignoreCase = true)) {
            return uri.path
        }
        if (context == null || !scheme.equals(ContentResolver.SCHEME_CONTENT, ignoreCase = true)) {
            return null
        }
        readableData(context, uri)?.let { return it }
        return copyToCache(context, uri)
    }

    /** The MediaStore DATA column of the first row, when it names a file this app can read. */
    private fun readableData(context: Context, uri: Uri): String? {
        @Suppress("DEPRECATION")
        val column = MediaStore.MediaColumns.DATA
        val path = try {
            context.contentResolver.query(uri, arrayOf(column), null, null, null)?.use { cursor ->
                val index = cursor.getColumnIndex(column)
                if (index >= 0 && cursor.moveToFirst()) cursor.getString(index) else null
            }
        } catch (e: Exception) {
            // The provider has no DATA column or refuses the query.
            null
        }
        if (path.isNullOrEmpty()) return null
        return if (File(path).canRead()) path else null
    }

    private fun copyToCache(context: Context, uri: Uri): String? {
        val resolver = context.contentResolver
        val name = displayName(context, uri) ?: run {
            val extension = resolver.getType(uri)?.let { MimeTypeMap.getSingleton().getExtensionFromMimeType(it) }
            "pick_${System.currentTimeMillis()}" + if (extension.isNullOrEmpty()) "" else ".$extension"
        }
        val dir = File(context.cacheDir, "picked")
        if (!dir.exists()) dir.mkdirs()
        // Keep only the last path segment of the name, so it cannot point outside the dir.
        val file = File(dir, File(name).name)
        return try {
            val input = resolver.openInputStream(uri) ?: return null
            input.use { source -> FileOutputStream(file).use { source.copyTo(it) } }
            file.absolutePath
        } catch (e: Exception) {
            file.delete()
            null
        }
    }

    private fun displayName(context: Context, uri: Uri): String? = try {
        context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
            val index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            if (index >= 0 && cursor.moveToFirst()) cursor.getString(index) else null
        }?.takeIf { it.isNotBlank() }
    } catch (e: Exception) {
        null
    }
}
