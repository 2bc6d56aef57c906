package com.landalia.sweetheart.ui

import com.landalia.sweetheart.app.SweetApp
import com.landalia.sweetheart.entity.HttpResult
import io.reactivex.Observable
import io.reactivex.functions.Function

/**
 * 上传图片信息到服务器
 */
class UploadImageMapper(val type: Int) : Function<HttpResult<String>, Observable<HttpResult<String>>> {
    override fun apply(result: HttpResult<String>): Observable<HttpResult<String>> {
        // A non-zero status fails the chain with the server's message. On success, null data is
        // sent as an empty string.
        if (result.status != 0) {
            return Observable.error(Throwable(result.msg))
        }
        return SweetApp.instance.apis.addImage(result.data ?: "", type)
    }
}
