package com.landalia.sweetheart.net

/**
 * T is only consumed, so a callback for a supertype can serve a subtype's request.
 */
interface HttpCallback<in T> {
    /**
     * 网络请求正常返回数据  通常返回 data 还有string message
     */
    fun onSuccess(msg: String = "", data: T?)

    /**
     * 网络请求发生错误
     */
    fun onFailure(code: Int, t: T?, msg: String)

    /**
     * json解析异常类型回调处理 ,method is open
     */
    fun onTypeCastException(originalData: String, cause: Throwable)

    /**
     * 网络请求结束
     */
    fun onCallback()
}
