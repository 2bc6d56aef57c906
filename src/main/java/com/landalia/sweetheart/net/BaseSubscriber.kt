/*
 * Shared error path for the Rx subscribers. handleError first signals through onCallback that the
 * request finished, then turns the throwable into exactly one callback. A DataThrowable goes to
 * onTypeCastException with the raw body. Network and HTTP errors become onFailure with a code from
 * HttpExceptionCode, null data, and the exception message or an empty string.
 */
package com.landalia.sweetheart.net

import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownServiceException

import retrofit2.HttpException

abstract class BaseSubscriber<T> : HttpCallback<T> {

    /**
     * 统一异常处理
     */
    protected fun handleError(e: Throwable) {
        onCallback()
        when (e) {
            is DataThrowable -> {
                onTypeCastException(e.originalData, e.reason)
            }
            is ConnectException -> {
                onFailure(HttpExceptionCode.CONNECT_EXCEPTION, null, msg = e.message ?: "")
            }
            is SocketException -> {
                onFailure(HttpExceptionCode.SOCKET_EXCEPTION, null, msg = e.message ?: "")
            }
            is SocketTimeoutException -> {
                onFailure(HttpExceptionCode.SOCKET_TIMEOUT_EXCEPTION, null, msg = e.message ?: "")
            }
            is UnknownServiceException -> {
                onFailure(HttpExceptionCode.UNKNOWN_SERVICE_EXCEPTION, null, msg = e.message ?: "")
            }
            is HttpException -> {
                when (e.code()) {
                    HttpExceptionCode.RESOURCE_NOT_FUND_EXCEPTION -> {
                        onFailure(HttpExceptionCode.RESOURCE_NOT_FUND_EXCEPTION, null, e.message ?: "")
                    }
                    HttpExceptionCode.SERVICE_EXCEPTION -> {
                        onFailure(HttpExceptionCode.SERVICE_EXCEPTION, null, e.message ?: "")
                    }
                    else -> {
                        // Any other HTTP status collapses to 401; a 503 response, for example, is
                        // reported as REQUEST_EXCEPTION.
                        onFailure(HttpExceptionCode.REQUEST_EXCEPTION, null, e.message ?: "")
                    }
                }
            }
            else -> {
                onFailure(HttpExceptionCode.REQUEST_EXCEPTION, null, e.message ?: "")
            }
        }
    }
}
