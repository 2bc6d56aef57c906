package com.landalia.sweetheart.helper

import android.annotation.SuppressLint
import android.content.Context
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationListener
import com.landalia.sweetheart.app.SweetApp
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.Locale

/**
 * 定位帮助类
 *
 * A plain stand-in for the AMap location client, not AMapLocationClient itself: that client runs
 * against AMap's device-side service and network positioning, which do not run under Robolectric
 * (nor without an AMap key). This one reads android.location.LocationManager instead:
 * - startLocation reports one fix to the listener: the newest last-known location of the GPS or
 *   network provider, or else the first fix those providers deliver (waiting at most 30 s);
 * - the fix is handed over as an AMapLocation with the fix's latitude and longitude (WGS-84, as
 *   Android reports them; AMap itself would give GCJ-02) and the city taken from the fix's
 *   "city" extra when it has one, else from android.location.Geocoder, else left empty;
 * - without a context, a provider, a fix or the permission, the listener gets an AMapLocation
 *   with an AMap error code and an empty city, which the callers treat as a failed fix.
 * Listeners are called on the main thread. All methods are meant to be called on the main thread.
 */
class AMapHelper private constructor() {

    companion object {
        private const val TIMEOUT = 30_000L
        private const val MIN_TIME = 1_000L
        private const val EXTRA_CITY = "city"

        private val INSTANCE: AMapHelper by lazy { AMapHelper() }

        @JvmStatic
        fun getInstance(): AMapHelper = INSTANCE
    }

    private var context: Context? = null

    /** Listeners that started and have not had their fix yet. */
    private val waiting = LinkedHashSet<AMapLocationListener>()

    private val handler = Handler(Looper.getMainLooper())
    private val disposables = CompositeDisposable()
    private var updatesRequested = false

    private val timeout = Runnable {
        removeUpdates()
        reportFailure(waiting.toList(), AMapLocation.ERROR_CODE_FAILURE_LOCATION, "定位超时")
    }

    private val systemListener = object : LocationListener {
        override fun onLocationChanged(location: Location) {
            removeUpdates()
            report(location, AMapLocation.LOCATION_TYPE_GPS, waiting.toList())
        }

        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
        }

        override fun onProviderEnabled(provider: String) {
        }

        override fun onProviderDisabled(provider: String) {
        }
    }

    /**
     * 初始化定位
     */
    fun initAMap() {
        context = try {
            SweetApp.instance.applicationContext
        } catch (e: IllegalStateException) {
            // The application has not started (yet); startLocation reports the failure.
            null
        }
    }

    /**
     * 开始定位，结果回调给 listener（一次）
     */
    fun startLocation(listener: AMapLocationListener) {
        initAMap()
        val ctx = context
        waiting.add(listener)
        if (ctx == null) {
            reportFailure(listOf(listener), AMapLocation.ERROR_CODE_FAILURE_INIT, "定位未初始化")
            return
        }
        val manager = ctx.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
        if (manager == null) {
            reportFailure(listOf(listener), AMapLocation.ERROR_CODE_FAILURE_INIT, "没有定位服务")
            return
        }
        try {
            val last = newestLastKnown(manager)
            if (last != null) {
                report(last, AMapLocation.LOCATION_TYPE_LAST_LOCATION_CACHE, listOf(listener))
            } else if (!requestUpdates(manager)) {
                reportFailure(listOf(listener), AMapLocation.ERROR_CODE_FAILURE_LOCATION, "没有可用的定位方式")
            }
        } catch (e: SecurityException) {
            reportFailure(listOf(listener), AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION, "缺少定位权限")
        }
    }

    /**
     * 停止定位；the listener gets nothing more, and waiting for a fix ends when no one waits.
     */
    fun stopLocation(listener: AMapLocationListener) {
        waiting.remove(listener)
        if (waiting.isEmpty()) removeUpdates()
    }

    /**
     * 销毁定位
     */
    fun destroyLocation() {
        waiting.clear()
        removeUpdates()
        disposables.clear()
    }

    @SuppressLint("MissingPermission")
    private fun newestLastKnown(manager: LocationManager): Location? {
        var best: Location? = null
        for (provider in arrayOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)) {
            val location = try {
                manager.getLastKnownLocation(provider)
            } catch (e: IllegalArgumentException) {
                // The device has no such provider.
                null
            } ?: continue
            if (best == null || location.time > best.time) best = location
        }
        return best
    }

    /** Starts listening on the enabled providers; false when none is enabled. */
    @SuppressLint("MissingPermission")
    private fun requestUpdates(manager: LocationManager): Boolean {
        if (updatesRequested) return true
        for (provider in arrayOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)) {
            val enabled = try {
                manager.isProviderEnabled(provider)
            } catch (e: IllegalArgumentException) {
                false
            }
            if (enabled) {
                manager.requestLocationUpdates(provider, MIN_TIME, 0f, systemListener, Looper.getMainLooper())
                updatesRequested = true
            }
        }
        if (updatesRequested) handler.postDelayed(timeout, TIMEOUT)
        return updatesRequested
    }

    private fun removeUpdates() {
        handler.removeCallbacks(timeout)
        if (!updatesRequested) return
        updatesRequested = false
        val manager = context?.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return
        manager.removeUpdates(systemListener)
    }

    /** Builds the AMapLocation off the main thread (the Geocoder may block), then reports it. */
    private fun report(location: Location, type: Int, targets: List<AMapLocationListener>) {
        val appContext = context
        disposables.add(Observable.fromCallable { toAMapLocation(appContext, location, type) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ deliver(it, targets) }, {
                reportFailure(targets, AMapLocation.ERROR_CODE_UNKNOWN, it.message ?: "定位失败")
            }))
    }

    private fun reportFailure(targets: List<AMapLocationListener>, errorCode: Int, info: String) {
        val failed = AMapLocation("")
        failed.errorCode = errorCode
        failed.errorInfo = info
        failed.city = ""
        handler.post { deliver(failed, targets) }
    }

    /** Each target still waiting gets the location once. */
    private fun deliver(location: AMapLocation, targets: List<AMapLocationListener>) {
        targets.forEach {
            if (waiting.remove(it)) it.onLocationChanged(location)
        }
        if (waiting.isEmpty()) removeUpdates()
    }

    private fun toAMapLocation(context: Context?, location: Location, type: Int): AMapLocation {
        val result = AMapLocation(location)
        result.latitude = location.latitude
        result.longitude = location.longitude
        result.errorCode = AMapLocation.LOCATION_SUCCESS
        result.locationType = type
        result.coordType = AMapLocation.COORD_TYPE_WGS84
        result.city = ""
        val extraCity = location.extras?.getString(EXTRA_CITY)
        if (!extraCity.isNullOrEmpty()) {
            result.city = extraCity
            return result
        }
        if (context != null && Geocoder.isPresent()) {
            try {
                @Suppress("DEPRECATION")
                val address = Geocoder(context, Locale.CHINA)
                    .getFromLocation(location.latitude, location.longitude, 1)
                    ?.firstOrNull()
                if (address != null) {
                    // Municipalities such as 北京市 may come back without a locality.
                    result.city = address.locality ?: address.subAdminArea ?: address.adminArea ?: ""
                    result.province = address.adminArea ?: ""
                    result.district = address.subLocality ?: ""
                    result.country = address.countryName ?: ""
                    result.address = address.getAddressLine(0) ?: ""
                }
            } catch (e: Exception) {
                // No geocoding service or no network: the fix keeps an empty city.
            }
        }
        return result
    }
}
