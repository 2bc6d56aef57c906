package com.landalia.sweetheart.net

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File
import java.net.URLConnection

object RequestBodyFactory {

    /**
     * A multipart form holding the file at [path] under the part [name], plus any [params] as plain fields.
     */
    @JvmStatic
    fun createUploadBody(params: Map<String, String>?, name: String, path: String): RequestBody {
        val file = File(path)
        val type = URLConnection.guessContentTypeFromName(file.name) ?: "application/octet-stream"
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
        params?.forEach { (key, value) -> builder.addFormDataPart(key, value) }
        builder.addFormDataPart(name, file.name, RequestBody.create(MediaType.parse(type), file))
        return builder.build()
    }
}
