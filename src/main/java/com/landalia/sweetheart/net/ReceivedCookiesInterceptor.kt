/*
 * OkHttp interceptor that lets the request run, then stores every Set-Cookie header value of the
 * response as a string set under the key "cookies". It returns the response untouched.
 */
package com.landalia.sweetheart.net

import com.landalia.sweetheart.app.SweetApp
import com.landalia.sweetheart.extension.putStringSet

import okhttp3.Interceptor
import okhttp3.Response

class ReceivedCookiesInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val originResponse = chain.proceed(chain.request())
        if (originResponse.headers("Set-Cookie").isNotEmpty()) {
            val cookies = originResponse.headers("Set-Cookie")
            // The HashSet drops repeated header values.
            val cookieBuffer = HashSet<String>()
            for (cookie in cookies){
                cookieBuffer.add(cookie)
            }
            SweetApp.getInstance().putStringSet("cookies",cookieBuffer)
        }
        return originResponse
    }
}
