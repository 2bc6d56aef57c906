/*
 * Observer for responses wrapped in an HttpResult envelope. onNext reports completion through
 * onCallback, then maps the envelope status onto onSuccess or onFailure. Stream errors go through
 * handleError, and parse failures recover status and msg from the raw JSON.
 */
package com.landalia.sweetheart.net

import com.landalia.sweetheart.entity.HttpResult

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import org.json.JSONObject

abstract class RxSubscriber<T> : BaseSubscriber<T>(),
        Observer<HttpResult<out T>> {

    companion object {
        const val UNAUTHORIZED_REQUEST_ERROR = "UNAUTHORIZED_REQUEST_ERROR"
    }

    override fun onSubscribe(d: Disposable) {
        /*以下保留但是可调用 ,通常情况下请求执行逻辑都在subscribeOn线程中 无需该回调---暂时无场景可用*/
    }

    override fun onNext(value: HttpResult<out T>) {
        onCallback()
        // Status 0 means success; 201, 401, 403 and 404 get a fixed message and no data.
        when (value.status) {
            0 -> {
                onSuccess(value.msg ?: "", value.data)
            }
            201 -> {
                onFailure(201, null, "Created")
            }
            401 -> {
                onFailure(401, null, "Unauthorized")
            }
            403 -> {
                onFailure(403, null, "Forbidden")
            }
            404 -> {
                onFailure(404, null, "Not Found")
            }
            else -> {
                // Other statuses keep the data; with msg null and data 7, the message becomes "7".
                onFailure(value.status, value.data, value.msg ?: "${value.data}")
            }
        }
    }

    override fun onComplete() {
        /*以下保留但是可调用
          通常情况下请求流程都在subscribeOn线程中 subscribe 线程是主线程，onCallBack()是否执行在onNext方法之前
          需要根据接口判断 */
    }

    override fun onTypeCastException(originalData: String, cause: Throwable) {
        // The JSONObject constructor throws JSONException if the raw text is not a JSON object.
        val json = JSONObject(originalData)
        // optInt yields 0 when status is absent, and optString yields an empty message, which then
        // falls back to the cause's message.
        val code: Int = json.optInt("status")
        var msg: String = json.optString("msg")
        if (msg.isEmpty()) {
            msg = cause.localizedMessage ?: ""
        }
        onFailure(code, null, msg)
    }


    override fun onError(e: Throwable) {
        handleError(e)
    }

}
