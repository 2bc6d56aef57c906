/*
 * Supplies the platform's default X.509 trust manager; passing a null KeyStore to init makes the
 * factory use the system trust store.
 */
package com.landalia.sweetheart.net

import java.security.KeyStore

import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

import kotlin.jvm.JvmStatic

object DefaultX509Factory {

    @JvmStatic
    fun getX509TrustManager(): X509TrustManager {
        // 使用系统默认的证书校验
        val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        factory.init(null as KeyStore?)
        // first throws NoSuchElementException if no returned manager is an X509TrustManager.
        return factory.trustManagers.first { it is X509TrustManager } as X509TrustManager
    }
}
