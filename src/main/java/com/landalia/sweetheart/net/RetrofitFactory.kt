/*
 * Builds one Retrofit instance from the settings collected by the nested Builder and hands out
 * service proxies from it. The private constructor configures an OkHttp client with the timeout,
 * the default trust manager wrapped in SSLSocketFactoryCompat, and the added interceptors. It then
 * attaches HttpConvertFactory and the RxJava2 call adapter, so every service from createClazz
 * shares that client and those converters.
 */
package com.landalia.sweetheart.net

import android.support.annotation.NonNull

import java.util.ArrayList
import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

class RetrofitFactory private constructor(builder: Builder) {
    class Builder {
        var baseUrl: String = ""
        /**
         * In seconds; the same value is applied to connect, read and write, so the default gives
         * 30 s for each.
         */
        var timeOut: Long = 30
        var enableLog: Boolean = false
        var enableCustomSSL: Boolean = false
        var interceptors: ArrayList<Interceptor> = ArrayList()

        /**
         * Retrofit parses this in the constructor and throws IllegalArgumentException if it is not
         * a valid HTTP URL, so set it before create().
         */
        fun baseUrl(@NonNull url: String): Builder {
            baseUrl = url
            return this
        }

        fun timeOut(time: Long): Builder {
            timeOut = time
            return this
        }

        fun enableLog(enable: Boolean): Builder {
            enableLog = enable
            return this
        }

        fun enableCustomSSL(enable: Boolean): Builder {
            enableCustomSSL = enable
            return this
        }

        fun addInterceptor(interceptor: Interceptor): Builder {
            interceptors.add(interceptor)
            return this
        }

        fun create(): RetrofitFactory {
            return RetrofitFactory(this)
        }
    }

    private val retrofit: Retrofit

    init {
        val trustManager = DefaultX509Factory.getX509TrustManager()
        val httpBuilder = OkHttpClient.Builder()
                .connectTimeout(builder.timeOut, TimeUnit.SECONDS)
                .readTimeout(builder.timeOut, TimeUnit.SECONDS)
                .writeTimeout(builder.timeOut, TimeUnit.SECONDS)
                .sslSocketFactory(SSLSocketFactoryCompat(trustManager), trustManager)
        // Interceptors are added in the order they were given and run in that order.
        for (interceptor in builder.interceptors) {
            httpBuilder.addInterceptor(interceptor)
        }
        retrofit = Retrofit.Builder()
                .baseUrl(builder.baseUrl)
                .addConverterFactory(HttpConvertFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(httpBuilder.build())
                .build()
    }

    fun <T> createClazz(clazz: Class<T>): T = retrofit.create(clazz)
}
