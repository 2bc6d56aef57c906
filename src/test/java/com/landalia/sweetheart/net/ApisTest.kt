/*
 * Checks how the Apis client built by RetrofitFactory reports three failures: an unauthorized
 * reply, a response whose data has the wrong shape, and a refused connection. Each test builds a
 * fresh client for a base URL and subscribes a SimpleSubscriber whose failure callback records
 * what it receives.
 */
package com.landalia.sweetheart.net

import android.os.Looper
import com.landalia.sweetheart.utils.observer.Observer
import com.landalia.sweetheart.utils.observer.ObserverManager
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.server.SweetServer

@RunWith(RobolectricTestRunner::class)
class ApisTest {
    private lateinit var server: SweetServer

    @Before
    fun setUp() {
        // A new server for every test, stopped in tearDown.
        server = SweetServer.start(0)
    }

    @After
    fun tearDown() = server.stop()

    private fun apis(baseUrl: String): Apis = RetrofitFactory.Builder().baseUrl(baseUrl).create().createClazz(Apis::class.java)

    @Test
    fun unauthorizedGoesToTheObserversNotTheFailureCallback() {
        val events = ArrayList<Int?>()
        // Unauthorized replies are announced under RxSubscriber.UNAUTHORIZED_REQUEST_ERROR, with
        // the status code as the value.
        ObserverManager.getInstance().registerObserver(RxSubscriber.UNAUTHORIZED_REQUEST_ERROR, object : Observer<Int> {
            override fun onEvent(key: String?, value: Int?) {
                events.add(value)
            }
        })
        var failed = false
        apis(server.baseUrl()).info().subscribe(SimpleSubscriber<Any>().apply { failure { _, _, _ -> failed = true } })
        // Runs what is queued on the main looper, so the observer event arrives before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf<Int?>(401), events)
        assertTrue(!failed)
    }

    @Test
    fun badlyShapedDataReachesOnTypeCastException() {
        val mock = MockWebServer()
        // data is a list where html expects a string, so conversion fails and the failure callback
        // receives the envelope's status 0 and its msg.
        mock.enqueue(MockResponse().setBody("""{"status":0,"msg":"data was a list","data":[1,2]}"""))
        mock.start()
        var failure: Pair<Int, String>? = null
        apis(mock.url("/admin/api/").toString()).html("用户协议").subscribe(SimpleSubscriber<String>().apply {
            failure { code, _, msg -> failure = code to msg }
        })
        mock.shutdown()
        assertEquals(0 to "data was a list", failure)
    }

    @Test
    fun aRefusedConnectionIsReportedAsAConnectFailure() {
        val url = server.baseUrl()
        // Stopping the server first leaves the URL with nothing listening.
        server.stop()
        var code = 0
        apis(url).info().subscribe(SimpleSubscriber<Any>().apply { failure { c, _, _ -> code = c } })
        assertEquals(HttpExceptionCode.CONNECT_EXCEPTION, code)
    }
}
