/*
 * Adapts RxSubscriber's callbacks to optional lambdas registered through chained calls, each
 * returning the subscriber itself. onFailure swaps in fixed messages for timeout and connection
 * codes, and sends REQUEST_EXCEPTION to an app-wide observer instead of the failure lambda.
 */
package com.landalia.sweetheart.net

import com.landalia.sweetheart.utils.observer.ObserverManager

class SimpleSubscriber<T> : RxSubscriber<T>() {
    private var mCallback: (() -> Unit)? = null
    private var mSuccess: ((message: String, result: T?) -> Unit)? = null
    private var mFailure: ((errorCode: Int, result: T?, message: String) -> Unit)? = null

    /**
     * A lambda left unset is simply skipped when its event fires.
     */
    fun callback(callback: () -> Unit) = apply {
        mCallback = callback
    }

    fun success(success: (message: String, result: T?) -> Unit) = apply {
        mSuccess = success
    }

    fun failure(fail: (errorCode: Int, result: T?, message: String) -> Unit) = apply {
        mFailure = fail
    }

    override fun onCallback() {
        mCallback?.invoke()
    }

    override fun onSuccess(msg: String, data: T?) {
        mSuccess?.invoke(msg, data)
    }

    override fun onFailure(code: Int, t: T?, msg: String) {
        when (code) {
            HttpExceptionCode.REQUEST_EXCEPTION, HttpExceptionCode.SOCKET_EXCEPTION,
            HttpExceptionCode.CONNECT_EXCEPTION, HttpExceptionCode.UNKNOWN_SERVICE_EXCEPTION -> {
                // Unauthorized and connection errors are handled below
            }
            HttpExceptionCode.SOCKET_TIMEOUT_EXCEPTION -> {
                mFailure?.invoke(code, t, "请求超时")
            }
            else -> {
                mFailure?.invoke(code, t, msg)
            }
        }
        // For REQUEST_EXCEPTION the failure lambda is never called; only observers of
        // UNAUTHORIZED_REQUEST_ERROR learn of it, receiving the code.
        if (code == HttpExceptionCode.REQUEST_EXCEPTION) {
            ObserverManager.getInstance()
                .notifyObserver(UNAUTHORIZED_REQUEST_ERROR, code)
        } else if (code == HttpExceptionCode.SOCKET_EXCEPTION || code == HttpExceptionCode.CONNECT_EXCEPTION ||
            code == HttpExceptionCode.UNKNOWN_SERVICE_EXCEPTION) {
            // These three codes reach the failure lambda exactly once, with a fixed message
            // replacing msg.
            mFailure?.invoke(code, t, "网络连接异常")
        }
    }
}
