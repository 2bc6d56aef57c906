/*
 * Adds the stored user id, cookies and token to every outgoing OkHttp request, then logs the
 * request and response text in debug builds. The user id comes from the "user" JSON in preferences
 * and falls back to "0". Requests without a body get it as a query parameter, and form bodies get
 * it as a field. The response is read through a cloned buffer, so the caller still receives the
 * whole body.
 */
package com.landalia.sweetheart.net

import android.text.TextUtils
import android.util.Log
import com.google.gson.Gson
import com.landalia.sweetheart.BuildConfig
import com.landalia.sweetheart.app.SweetApp
import com.landalia.sweetheart.entity.UserEntity
import com.landalia.sweetheart.extension.getString
import com.landalia.sweetheart.extension.getStringSet
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.Response
import okio.Buffer
import java.io.IOException
import java.nio.charset.Charset
import java.nio.charset.UnsupportedCharsetException
import java.util.HashSet
import java.util.TreeMap

class AddCookiesInterceptor : Interceptor {

    /**
     * Fallback charset when a body declares none.
     */
    private val UTF8 = Charset.forName("UTF-8")

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {

        val request = chain.request()
        var requestBuilder = request.newBuilder()
        var body = request.body()
        val requestUrl = request.url()
        var urlStr = requestUrl.url().toString()
        var requestStr: String? = null
        var responseStr: String? = null
        // Stays "0" when no user is stored or the stored id is empty.
        var userId = "0"
        val userJson = getString(SweetApp.getInstance(), "user", "")
        val user: UserEntity? = if (userJson.isNotEmpty()) {
            Gson().fromJson(userJson, UserEntity::class.java)
        } else {
            null
        }
        if (user != null && user.id.isNotEmpty()) {
            userId = user.id
        }
        if (body == null) {
            // The separator depends on the existing query: "/list" becomes "/list?userId=5", while
            // "/list?page=2" becomes "/list?page=2&userId=5".
            urlStr = if (requestUrl.queryParameterNames().isEmpty()) {
                "$urlStr?userId=$userId"
            } else {
                "$urlStr&userId=$userId"
            }
            // This replaces the builder, so it must run before cookies and token are added, or
            // those headers would be lost.
            requestBuilder = request.newBuilder().url(urlStr)
        }


        //读取cookies
        val cookies = getStringSet(SweetApp.getInstance(), "cookies", HashSet())
        for (cookie in cookies) {
            // addHeader appends, so each stored cookie becomes its own Cookie header.
            requestBuilder.addHeader("Cookie", cookie)
        }
        val token = getString(SweetApp.getInstance(), "token", "")
        if (!TextUtils.isEmpty(token)) {
            // header() replaces any token header the request already had.
            requestBuilder.header("token", token)
        }
        if (body is FormBody) {
            // The TreeMap sorts fields by name and keeps only the last value of a repeated name,
            // so the rebuilt form can differ in order and length; a userId the caller already sent
            // is kept.
            val map = TreeMap<String, String>()
            for (i in 0 until body.size()) {
                val name = body.name(i)
                val value = body.value(i)
                map[name] = value
            }
            if (!map.containsKey("userId")) {
                map["userId"] = userId
            }
            val builder = FormBody.Builder()
            for ((key, value) in map) {
                builder.add(key, value)
            }
            body = builder.build()
        }
        if (body != null) {
            // Writing the body into a separate buffer produces its text for the log while the body
            // object itself is still sent.
            val buffer = Buffer()
            body.writeTo(buffer)
            var charset: Charset? = UTF8
            val contentType = body.contentType()
            if (contentType != null) {
                charset = contentType.charset(UTF8)
            }
            requestStr = buffer.readString(charset!!)
        }
        // Reattaches the possibly rebuilt body under the original method.
        val realRequest = requestBuilder.method(request.method(), body).build()
        val response = chain.proceed(realRequest)
        val responseBody = response.body()
        if (responseBody != null) {
            val source = responseBody.source()
            // Requesting Long.MAX_VALUE makes the source buffer the entire response; reading a
            // clone leaves that buffer unread for the caller.
            source.request(Long.MAX_VALUE)
            val buffer = source.buffer()
            var charset: Charset? = UTF8
            val contentType = responseBody.contentType()
            if (contentType != null) {
                try {
                    charset = contentType.charset(UTF8)
                } catch (e: UnsupportedCharsetException) {
                    e.printStackTrace()
                }

            }
            responseStr = buffer.clone().readString(charset!!)
        }

        // headers and bodies carry cookies, token and credentials; log them only in debug builds
        if (!BuildConfig.DEBUG) return response
        Log.e("request", realRequest.method() + "  " + realRequest.url() + "  " + realRequest.headers() + requestStr)
        Log.e("response", response.code().toString() + responseStr!!)
        return response
    }
}
