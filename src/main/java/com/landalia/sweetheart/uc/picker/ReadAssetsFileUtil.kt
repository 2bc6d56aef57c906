package com.landalia.sweetheart.uc.picker

import android.content.Context
import kotlin.jvm.JvmStatic

/**
 * 读取 assets 文件
 */
object ReadAssetsFileUtil {

    /**
     * The whole text of the asset [fileName], read as UTF-8. A missing or unreadable asset throws
     * its IOException to the caller.
     */
    @JvmStatic
    fun getJson(context: Context, fileName: String): String {
        return context.assets.open(fileName).bufferedReader(Charsets.UTF_8).use { it.readText() }
    }
}
