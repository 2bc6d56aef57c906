/*
 * Wraps a TLS socket factory built on the given trust manager and passes each socket it creates
 * through enableTls before returning it. Every createSocket overload therefore yields a socket
 * with all the platform's TLS protocol versions switched on. Cipher suite queries go straight to
 * the wrapped factory.
 */
package com.landalia.sweetheart.net

import java.net.InetAddress
import java.net.Socket
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager

/**
 * Checks certificates with [trustManager] and turns on every TLS version the platform supports
 * (older Android leaves TLS 1.1 and 1.2 off by default).
 */
class SSLSocketFactoryCompat(trustManager: X509TrustManager) : SSLSocketFactory() {

    /**
     * The null key manager means no client certificate is offered, and the null SecureRandom
     * leaves the platform's default source in use.
     */
    private val delegate: SSLSocketFactory = SSLContext.getInstance("TLS").apply {
        init(null, arrayOf(trustManager), null)
    }.socketFactory

    private fun Socket.enableTls(): Socket {
        if (this is SSLSocket) {
            // Keeps only the names starting with "TLS", so supported {SSLv3, TLSv1, TLSv1.1,
            // TLSv1.2} becomes enabled {TLSv1, TLSv1.1, TLSv1.2}. A socket that is not an
            // SSLSocket passes through unchanged.
            enabledProtocols = supportedProtocols.filter { it.startsWith("TLS") }.toTypedArray()
        }
        return this
    }

    override fun getDefaultCipherSuites(): Array<String> = delegate.defaultCipherSuites

    override fun getSupportedCipherSuites(): Array<String> = delegate.supportedCipherSuites

    override fun createSocket(s: Socket, host: String, port: Int, autoClose: Boolean): Socket =
        delegate.createSocket(s, host, port, autoClose).enableTls()

    override fun createSocket(host: String, port: Int): Socket = delegate.createSocket(host, port).enableTls()

    override fun createSocket(host: String, port: Int, localHost: InetAddress, localPort: Int): Socket =
        delegate.createSocket(host, port, localHost, localPort).enableTls()

    override fun createSocket(host: InetAddress, port: Int): Socket = delegate.createSocket(host, port).enableTls()

    override fun createSocket(address: InetAddress, port: Int, localAddress: InetAddress, localPort: Int): Socket =
        delegate.createSocket(address, port, localAddress, localPort).enableTls()
}
