/*
 * Integer codes passed to HttpCallback.onFailure. 404 and 500 mirror HTTP statuses, while 101 and
 * 102 are local codes for socket and connection failures. 401 is also the catch-all for unmapped
 * errors.
 */
package com.landalia.sweetheart.net

object HttpExceptionCode {
    /**
     * 请求未授权  401
     */
    const val REQUEST_EXCEPTION: Int = 401

    /**
     * 资源不存在 404
     */
    const val RESOURCE_NOT_FUND_EXCEPTION: Int = 404

    /**
     * service不正常 500
     */
    const val SERVICE_EXCEPTION: Int = 500


    /**
     * IO异常  101
     */
    const val SOCKET_EXCEPTION: Int = 101

    /**
     * Socket超时异常  408
     */
    const val SOCKET_TIMEOUT_EXCEPTION: Int = 408

    /**
     * 连接异常  102
     */
    const val CONNECT_EXCEPTION: Int = 102

    /**
     * 未知服务异常  502
     */
    const val UNKNOWN_SERVICE_EXCEPTION: Int = 502

}
