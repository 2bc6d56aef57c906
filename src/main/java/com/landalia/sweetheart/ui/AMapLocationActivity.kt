/*
 * Starts location updates on creation and shows each successful fix's address, keeping the latest
 * fix. Send is enabled only after a fix and returns that fix's coordinates together with the text
 * currently shown. A failed or null update shows an error but keeps any earlier fix and leaves
 * send as it was. Updates are stopped in onDestroy, before the base teardown.
 */
package com.landalia.sweetheart.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationListener
import com.landalia.sweetheart.R
import com.landalia.sweetheart.base.BaseActivity
import com.landalia.sweetheart.helper.AMapHelper
import kotlinx.android.synthetic.main.activity_amap_location.*

/**
 * Picks the current location for the chat's location plugin: RESULT_OK with "lat", "lng" and "poi".
 */
class AMapLocationActivity : BaseActivity(), AMapLocationListener {
    override fun getLayoutResId() = R.layout.activity_amap_location

    private var location: AMapLocation? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbar.setNavigationOnClickListener { finish() }
        // Send stays disabled until onLocationChanged stores a fix, so the null guard in the click
        // handler is a second check.
        tv_send.isEnabled = false
        tv_send.setOnClickListener {
            val loc = location ?: return@setOnClickListener
            setResult(Activity.RESULT_OK, Intent().putExtra("lat", loc.latitude).putExtra("lng", loc.longitude)
                .putExtra("poi", tv_address.text.toString()))
            finish()
        }
        AMapHelper.getInstance().startLocation(this)
    }

    override fun onLocationChanged(loc: AMapLocation?) {
        if (loc == null || loc.errorCode != 0) {
            tv_address.text = "定位失败，请检查定位权限"
            return
        }
        location = loc
        // With no address, the text falls back to the city plus the coordinates in brackets. This
        // text is what send returns as poi.
        tv_address.text = if (loc.address.isNullOrEmpty()) "${loc.city} (${loc.latitude}, ${loc.longitude})" else loc.address
        tv_send.isEnabled = true
    }

    override fun onDestroy() {
        AMapHelper.getInstance().stopLocation(this)
        super.onDestroy()
    }
}
