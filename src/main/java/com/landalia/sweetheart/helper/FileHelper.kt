package com.landalia.sweetheart.helper

import android.content.Context
import android.os.Environment
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.jvm.JvmStatic

/**
 * 文件帮助类
 */
object FileHelper {

    /**
     * Path of a new, not yet existing jpg for the camera to write into. The file goes into the
     * app's external pictures dir, or its cache dir when external storage is unavailable, or the
     * JVM temp dir when there is no context at all. The directory is created if needed.
     */
    @JvmStatic
    fun makeImageUrl(context: Context?): String {
        val dir = context?.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
            ?: context?.cacheDir
            ?: File(System.getProperty("java.io.tmpdir") ?: ".")
        if (!dir.exists()) dir.mkdirs()
        val stamp = SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.CHINA).format(Date())
        var file = File(dir, "IMG_$stamp.jpg")
        // Two calls within the same millisecond would otherwise get the same name.
        var index = 1
        while (file.exists()) {
            file = File(dir, "IMG_${stamp}_$index.jpg")
            index++
        }
        return file.absolutePath
    }
}
