/*
 * Shows a paged user list for one of three tabs chosen by the "type" argument: 0 lists nearby
 * users and needs a location fix, 1 lists online users and also serves guests after they pick a
 * gender, and any other value lists newly added users. A SmartRefreshLayout refresh runs
 * reloadData, which picks the guest, search or plain loader; load-more bumps page and calls a
 * loader again, and each loader appends to DiscoverAdapter. The location flow for tab 0 is
 * requestLocation, then onRequestPermissionsResult, then onLocationChanged, which fills lat/lng
 * and starts the reload. checkUserInfo chains several requests to decide which single banner tip,
 * if any, goes into tips_container. Local broadcasts about login, logout, guest mode, profile,
 * auth and payment trigger reloads or banner rechecks, all sharing page, search, lat/lng and
 * requestLocationSuccess.
 */
package com.landalia.sweetheart.ui

import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.LinearLayoutManager
import android.text.Spannable
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.View
import android.view.ViewGroup

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationListener
import com.landalia.sweetheart.R
import com.landalia.sweetheart.adapter.DiscoverAdapter
import com.landalia.sweetheart.app.SweetApp
import com.landalia.sweetheart.base.LazyLoadFragment
import com.landalia.sweetheart.dialog.GenderDialog
import com.landalia.sweetheart.entity.BankCardEntity
import com.landalia.sweetheart.entity.DiscoverEntity
import com.landalia.sweetheart.entity.SearchEntity
import com.landalia.sweetheart.entity.Supplement
import com.landalia.sweetheart.entity.SysConfigEntity
import com.landalia.sweetheart.entity.UserEntity
import com.landalia.sweetheart.extension.getString
import com.landalia.sweetheart.extension.isGuest
import com.landalia.sweetheart.extension.putString
import com.landalia.sweetheart.helper.AMapHelper
import com.landalia.sweetheart.helper.Callback1
import com.landalia.sweetheart.helper.TimeHelper
import com.landalia.sweetheart.net.RxZipSubscriber
import com.landalia.sweetheart.net.SimpleSubscriber
import com.scwang.smartrefresh.layout.constant.RefreshState

import java.text.DecimalFormat

import kotlinx.android.synthetic.main.fragment_discover.*
import org.jetbrains.anko.support.v4.startActivity
import org.jetbrains.anko.support.v4.toast

/**
 * Implements AMapLocationListener so AMapHelper can deliver a fix to onLocationChanged; create
 * instances through newInstance, since type is read from arguments with !!.
 */
class DiscoverFragment : LazyLoadFragment(), AMapLocationListener {

    /**
     * Assigned and registered in initPrepare, unregistered in onDestroy.
     */
    private lateinit var receiver: BroadcastReceiver

    /**
     * Null means the plain tab listing; when startSearch sets it, refreshes and load-more go
     * through loadDataForSearch instead. Logout and guest broadcasts clear it.
     */
    private var search: SearchEntity? = null

    /**
     * Separate codes let onRequestPermissionsResult and onActivityResult tell the permission
     * dialog apart from the return from the settings screen.
     */
    private val requestLocationCode = 1
    private val requestGpsCode = 2
    /**
     * 0 selects nearby, 1 online, anything else new-added, both in loadData's request choice and
     * in the searchType search parameter.
     */
    private val type: Int by lazy { arguments!!.getInt("type") }

    /**
     * Inflated against the list's parent only to get layout params, without attaching; it becomes
     * the adapter footer, is hidden on every reload and is shown only after the guest list loads.
     */
    private val fuzzyView: View by lazy {
        layoutInflater.inflate(R.layout.layout_gauss_fuzzy, rv_discover.parent as ViewGroup, false)
    }

    private var genderDialog: GenderDialog? = null
    /**
     * Sent to the guest discover request; the dialog choice replaces the "男" default and is saved
     * under "gender", and logout restores it from that preference.
     */
    private var gender = "男"
    /**
     * Empty means no location result yet, so loadData returns early on tab 0; "NULL" marks a
     * failed or denied location; otherwise a seven-decimal string from onLocationChanged.
     */
    private var lat = ""
    private var lng = ""

    /**
     * 1-based; the loader callbacks use page == 1 to tell a refresh from a load-more.
     */
    private var page = 1

    private val discoverAdapter: DiscoverAdapter by lazy { DiscoverAdapter(type) }

    /**
     * Gates checkUserInfo; tab 0 sets it false in lazyLoad until a location result or a granted
     * permission, so banner checks wait and do not overwrite the location-permission tip.
     */
    private var requestLocationSuccess = true

    override fun getLayoutResId(): Int = R.layout.fragment_discover

    override fun initPrepare() {

        rv_discover.adapter = discoverAdapter
        rv_discover.layoutManager = LinearLayoutManager(rv_discover.context)
        discoverAdapter.setFooterView(fuzzyView)

        fuzzyView.findViewById<View>(R.id.tv_login).setOnClickListener {
            startActivity<LoginActivity>()
        }

        // Only users that isGuest does not report as guests open ProfileActivity, which receives
        // the tapped entry's id.
        discoverAdapter.setOnItemClickListener { _, _, position ->
            if (!isGuest(context!!, true)) {
                startActivity<ProfileActivity>(
                    "data" to discoverAdapter.data[position].id
                )
            }
        }

        discoverAdapter.setOnItemChildClickListener { _, view, _ ->
            if (view.id == R.id.tv_login) startActivity<LoginActivity>()
        }

        // Refresh resets to page 1 through reloadData; load-more increments page first, so the
        // callbacks see page > 1 and finish load-more instead of refresh.
        smartRefreshLayout.setOnRefreshListener { reloadData() }
        smartRefreshLayout.setOnLoadMoreListener {
            page += 1
            if (search != null) loadDataForSearch(false) else loadData()
        }

        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                when (intent?.action) {
                    "action_login" -> {
                        // On login a gender dialog still showing on the online tab is closed, the
                        // banner is rechecked, and the refresh reloads the list through the
                        // logged-in path.
                        if (type == 1 && genderDialog != null && genderDialog!!.isAdded) genderDialog?.dismissDialog()
                        checkUserInfo()
                        smartRefreshLayout.autoRefresh()
                    }

                    "action_logout" -> {
                        // Logout hides the banner and drops the search; only the online tab
                        // reloads, using the gender restored from preferences.
                        tips_container.visibility = View.GONE
                        search = null
                        if (type == 1) {
                            gender = getString(context!!, "gender", "男")
                            smartRefreshLayout.autoRefresh()
                        }
                    }

                    "action_guest" -> {
                        tips_container.visibility = View.GONE
                        search = null
                        if (type == 1) {
                            // Any dialog still added is dismissed before showGenderDialog creates
                            // a new one, so two never stack.
                            if (genderDialog != null && genderDialog!!.isAdded) {
                                genderDialog?.dismissDialog()
                            }
                            showGenderDialog()
                        }
                    }

                    "action_profile_complete",
                    "action_auth_complete",
                    "action_pay_ok",
                    "action_convert_vip" -> checkUserInfo()

                    else -> {
                    }
                }
            }
        }

        val filter = IntentFilter()
        filter.addAction("action_login")
        filter.addAction("action_logout")
        filter.addAction("action_profile_complete")
        filter.addAction("action_auth_complete")
        filter.addAction("action_guest")
        filter.addAction("action_pay_ok")
        filter.addAction("action_convert_vip")
        // Registered with LocalBroadcastManager, so only broadcasts sent through it inside the app
        // reach this receiver.
        LocalBroadcastManager.getInstance(context!!).registerReceiver(receiver, filter)
    }

    /**
     * Runs on first visibility. For tab 0 the autoRefresh reaches loadData, which returns early
     * while lat/lng are empty, so the refresh stays running until onLocationChanged sees
     * Refreshing and calls reloadData itself. Its checkUserInfo call also returns early because
     * the flag is false.
     */
    override fun lazyLoad() {
        if (type == 0) {
            AMapHelper.getInstance().initAMap()
            requestLocation()
            requestLocationSuccess = false
            smartRefreshLayout.autoRefresh()
        } else if (type == 1) {
            // A guest on the online tab gets the gender dialog instead of a refresh; the dialog
            // callback starts the refresh once a gender is chosen.
            if (isGuest(context!!)) {
                showGenderDialog()
            } else {
                smartRefreshLayout.autoRefresh()
                checkUserInfo()
            }
        } else {
            smartRefreshLayout.autoRefresh()
            checkUserInfo()
        }
    }

    /**
     * A dialog result of 1 maps to "男" and any other value to "女"; the choice is saved, then
     * autoRefresh leads through reloadData to loadDataForGuest. Backing out of the dialog opens
     * LoginActivity.
     */
    private fun showGenderDialog() {
        genderDialog = GenderDialog().apply {
            setCallback(object : Callback1<Int> {
                override fun run(data: Int) {
                    gender = if (data == 1) "男" else "女"
                    context?.putString("gender", gender)
                    this@DiscoverFragment.smartRefreshLayout.autoRefresh()
                }
            })
            setBackCallback { startActivity<LoginActivity>() }
        }
        genderDialog?.showDialog(childFragmentManager)
    }

    /**
     * Clears the list, resets page to 1 and hides the login footer before loading. For guests only
     * the online tab requests data; other tabs request nothing.
     */
    private fun reloadData() {
        discoverAdapter.data.clear()
        discoverAdapter.notifyDataSetChanged()
        page = 1
        fuzzyView.visibility = View.GONE
        if (isGuest(context!!)) {
            if (type == 1) loadDataForGuest()
        } else {
            if (search != null) loadDataForSearch() else loadData()
            checkUserInfo()
        }
    }

    /**
     * Guests get a single unpaged list for the chosen gender; load-more is switched off with
     * finishLoadMoreWithNoMoreData, and the footer inviting login is shown below the results.
     */
    private fun loadDataForGuest() {
        val call = SweetApp.getInstance().apis.discover(gender)
        request(call, SimpleSubscriber<List<DiscoverEntity>>().apply {
            callback {
                smartRefreshLayout.finishRefresh()
            }
            failure { _, _, msg ->
                toast(msg)
            }
            success { _, data ->
                discoverAdapter.addData(data ?: ArrayList())
                smartRefreshLayout.finishRefresh()
                if (discoverAdapter.data.isEmpty()) {
                    tv_error_tips.text = "抱歉，没有符合条件的用户"
                    tv_error_tips.visibility = View.VISIBLE
                } else {
                    tv_error_tips.visibility = View.GONE
                }
                fuzzyView.visibility = View.VISIBLE
                smartRefreshLayout.finishLoadMoreWithNoMoreData()
            }
        })
    }

    private fun loadData() {
        // Tab 0 waits for a location result: both fields empty means none has arrived yet.
        if (type == 0 && (lat.isEmpty() && lng.isEmpty())) return
        val call = when (type) {
            0 -> {
                // "NULL" marks a location that could not be obtained
                val params = HashMap<String, Any>().apply {
                    put("page", page)
                    put("size", 20)
                    if (lat != "NULL") put("lat", lat)
                    if (lng != "NULL") put("lon", lng)
                }
                SweetApp.getInstance().apis.nearby(params)
            }

            1 -> SweetApp.getInstance().apis.onLine(page, 20)

            else -> SweetApp.getInstance().apis.newAdd(page, 20)
        }

        request(call, SimpleSubscriber<List<DiscoverEntity>>().apply {
            callback {
            }
            // A first-page failure ends the refresh as failed and shows the message in
            // tv_error_tips; later pages only fail the load-more. Both paths toast the message.
            failure { _, _, msg ->
                if (page == 1) {
                    smartRefreshLayout.finishRefresh(false)
                    tv_error_tips.text = msg
                    tv_error_tips.visibility = View.VISIBLE
                } else smartRefreshLayout.finishLoadMore(false)
                toast(msg)
            }
            success { _, data ->
                discoverAdapter.addData(data ?: ArrayList())
                if (page == 1) {
                    smartRefreshLayout.finishRefresh()
                    if (discoverAdapter.data.isEmpty()) {
                        tv_error_tips.text = "抱歉，没有符合条件的用户"
                        tv_error_tips.visibility = View.VISIBLE
                    } else {
                        tv_error_tips.visibility = View.GONE
                    }
                } else {
                    // A later page with fewer than 20 items, e.g. 13, is the last one and disables
                    // load-more; exactly 20 keeps it on. The first page does not check its size
                    // here.
                    if ((data?.size ?: 0) < 20) smartRefreshLayout.finishLoadMoreWithNoMoreData()
                    else smartRefreshLayout.finishLoadMore()
                }
            }
        })
    }

    /**
     * Picks one banner through chained requests. sysConfig supplies the gold amounts. A
     * checkSupplement failure with code 1 shows the profile tip; other codes hide the banner and
     * toast. On success, info decides between the upgrade and renewal tips; if neither applies,
     * authCheck and banks decide the auth tip.
     */
    private fun checkUserInfo() {
        if (isGuest(context!!)) return
        if (!requestLocationSuccess) return
        val call = SweetApp.getInstance().apis.sysConfig()
        request(call, SimpleSubscriber<SysConfigEntity>().apply {
            // A sysConfig failure leaves the banner as it was.
            failure { _, _, _ -> }
            success { _, config ->
                val supplementCall = SweetApp.getInstance().apis.checkSupplement()
                request(supplementCall, SimpleSubscriber<Supplement>().apply {
                    failure { code, _, msg ->
                        if (code == 1) {
                            val tips = "完善资料将获得${config?.perfectVipDay}金币 完善资料"
                            val spannableString = SpannableString(tips)
                            // The underline covers the last four characters, "完善资料", marking the
                            // tappable part of the tip.
                            spannableString.setSpan(
                                UnderlineSpan(),
                                tips.length - 4,
                                tips.length,
                                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                            )
                            tv_tips.text = spannableString
                            tv_tips.setOnClickListener {
                                if (!isGuest(context!!, true)) {
                                    startActivity<MyProfileActivity>("discovery" to true)
                                }
                            }
                            tips_container.visibility = View.VISIBLE
                        } else {
                            tips_container.visibility = View.GONE
                            toast(msg)
                        }
                    }
                    success { _, _ ->
                        val userCall = SweetApp.getInstance().apis.info()
                        request(userCall, SimpleSubscriber<UserEntity>().apply {
                            failure { _, _, _ -> tips_container.visibility = View.GONE }
                            success { _, user ->
                                val tips = when {
                                    user?.vipEndTime.isNullOrEmpty() -> "升级会员，可以与您喜欢的TA聊天 升级会员"
                                    !TimeHelper.compareTime(user?.vipEndTime!!) -> "升级会员，可以与您喜欢的TA聊天 升级会员"
                                    !TimeHelper.compareVipTime(user.vipEndTime!!) -> {
                                        "您的会员到期时间 ${user.vipEndTime} 续费会员"
                                    }
                                    else -> ""
                                }
                                if (tips.isNotEmpty()) {
                                    val spannableString = SpannableString(tips)
                                    spannableString.setSpan(
                                        UnderlineSpan(),
                                        tips.length - 4,
                                        tips.length,
                                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                                    )
                                    tv_tips.text = spannableString
                                    tv_tips.setOnClickListener {
                                        if (!isGuest(context!!, true)) {
                                            startActivity<MemberActivity>()
                                        }
                                    }
                                    tips_container.visibility = View.VISIBLE
                                } else {
                                    // The auth check and bank-card list are combined, so
                                    // onZipSuccess sees both results together; failure and
                                    // completion handlers are empty, leaving the banner unchanged.
                                    zip(SweetApp.getInstance().apis.authCheck(),
                                        SweetApp.getInstance().apis.banks(),
                                        object : RxZipSubscriber<String, List<BankCardEntity>>() {
                                            override fun onFailure(code: Int, t: String?, msg: String) {

                                            }

                                            override fun onZipSuccess(
                                                t1: String?,
                                                t2: List<BankCardEntity>?
                                            ) {
                                                // Either an empty auth result or no bank cards shows
                                                // the auth tip; its last three characters, "去认证",
                                                // are underlined.
                                                if (t1.isNullOrEmpty() || t2.isNullOrEmpty()) {
                                                    val etips =
                                                        "认证通过将会获得${config?.authVipDay}金币 去认证"
                                                    val es = SpannableString(etips)
                                                    es.setSpan(
                                                        UnderlineSpan(),
                                                        etips.length - 3,
                                                        etips.length,
                                                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                                                    )
                                                    tv_tips.text = es
                                                    tv_tips.setOnClickListener {
                                                        if (!isGuest(context!!, true)) {
                                                            startActivity<MyAuthenticationActivity>()
                                                        }
                                                    }
                                                    tips_container.visibility = View.VISIBLE
                                                } else tips_container.visibility = View.GONE
                                            }

                                            override fun onCallback() {

                                            }
                                        })
                                }
                            }
                        })
                    }
                })
            }
        })
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Results for other request codes are ignored, as are empty permission arrays. Only
        // grantResults[0], the fine-location entry, decides.
        if (requestCode != requestLocationCode) return
        if (permissions.isNotEmpty()) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Granted: locating starts and the banner is hidden; a refresh started here still
                // waits in loadData until the fix fills lat/lng.
                AMapHelper.getInstance().startLocation(this@DiscoverFragment)
                tips_container.visibility = View.GONE
                requestLocationSuccess = true
                if (smartRefreshLayout.state != RefreshState.Refreshing) {
                    smartRefreshLayout.autoRefresh()
                }
            } else {
                requestLocationSuccess = false
                // The tip is 20 characters long, so the span from 16 to 20 underlines its last
                // four, "开启定位".
                val tips = "未开启定位，将无法为您精确推荐 开启定位"
                val spannableString = SpannableString(tips)
                spannableString.setSpan(
                    UnderlineSpan(),
                    16,
                    20,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
                tv_tips.text = spannableString
                tv_tips.setOnClickListener {
                    // Opens location settings, or general settings when no activity handles that
                    // action; only the first path uses requestGpsCode, so only it makes
                    // onActivityResult retry location.
                    val intent = Intent()
                    intent.action = android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS
                    try {
                        startActivityForResult(intent, requestGpsCode)
                    } catch (ex: ActivityNotFoundException) {
                        intent.action = android.provider.Settings.ACTION_SETTINGS
                        startActivity(intent)
                    }
                }
                tips_container.visibility = View.VISIBLE
                // The "NULL" marker lets loadData proceed without coordinates; a refresh still
                // waiting for location is reloaded directly, otherwise a new one starts.
                lat = "NULL"
                lng = "NULL"
                if (smartRefreshLayout.state == RefreshState.Refreshing) {
                    reloadData()
                } else {
                    smartRefreshLayout.autoRefresh()
                }
            }
        }
    }

    /**
     * Passing null returns to the plain listing. The null check on smartRefreshLayout skips the
     * refresh when no view exists; page and search are still set for the next load.
     */
    fun startSearch(entity: SearchEntity?) {
        search = entity
        page = 1
        if (smartRefreshLayout != null) smartRefreshLayout.autoRefresh()
    }

    /**
     * The default refresh clears the list; load-more passes false to append. search must be
     * non-null, and the callers only reach here when it is.
     */
    private fun loadDataForSearch(refresh: Boolean = true) {
        if (refresh) {
            discoverAdapter.data.clear()
            discoverAdapter.notifyDataSetChanged()
        }
        val params = HashMap<String, Any>()
        // Address filters apply only to the online and new-added tabs, not to nearby.
        if (type != 0) if (search!!.address.isNotEmpty()) params["address"] = search!!.address
        // Any age limit above 65 is sent as 1000, e.g. 70 becomes 1000 while 40 stays 40.
        params["ageMax"] = if (search!!.ageMax > 65) 1000 else search!!.ageMax
        params["ageMin"] = search!!.ageMin
        params["distanceMax"] = search!!.distanceMax
        params["distanceMin"] = search!!.distanceMin
        if (search!!.edu.isNotEmpty()) params["edu"] = search!!.edu
        if (search!!.height.isNotEmpty()) params["height"] = search!!.height
        if (search!!.income.isNotEmpty()) params["income"] = search!!.income
        if (search!!.shape.isNotEmpty()) params["shape"] = search!!.shape
        // Coordinates are sent only when both are non-empty and not the "NULL" failure marker.
        if (lat.isNotEmpty() && lng.isNotEmpty() && lat != "NULL" && lng != "NULL") {
            params["lat"] = lat
            params["lon"] = lng
        }
        params["page"] = page
        val searchType = when (type) {
            0 -> "我附近的"
            1 -> "在线的"
            else -> "新加入的"
        }
        params["searchType"] = searchType
        params["size"] = 20
        val call = SweetApp.getInstance().apis.search(params)
        request(call, SimpleSubscriber<List<DiscoverEntity>>().apply {
            callback {
            }
            failure { _, _, msg ->
                if (page == 1) {
                    smartRefreshLayout.finishRefresh(false)
                    tv_error_tips.text = msg
                    tv_error_tips.visibility = View.VISIBLE
                } else smartRefreshLayout.finishLoadMore(false)
                toast(msg)
            }
            success { _, data ->
                discoverAdapter.addData(data ?: ArrayList())
                if (page == 1) {
                    smartRefreshLayout.finishRefresh()
                    if (discoverAdapter.data.isEmpty()) {
                        tv_error_tips.text = "抱歉，没有符合条件的用户"
                        tv_error_tips.visibility = View.VISIBLE
                    } else {
                        tv_error_tips.visibility = View.GONE
                    }
                } else smartRefreshLayout.finishLoadMore()
                // Unlike loadData, this check also runs on page 1, so a first page of 8 results
                // already disables load-more.
                if ((data?.size ?: 0) < 20) {
                    smartRefreshLayout.finishLoadMoreWithNoMoreData()
                }
            }
        })
    }

    /**
     * With both location permissions granted, locating starts right away; otherwise both are
     * requested under requestLocationCode and onRequestPermissionsResult continues.
     */
    private fun requestLocation() {
        if (ContextCompat.checkSelfPermission(
                context!!,
                android.Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(
                context!!,
                android.Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            AMapHelper.getInstance().startLocation(this)
        } else {
            requestPermissions(
                arrayOf(
                    android.Manifest.permission.ACCESS_FINE_LOCATION,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION
                ), requestLocationCode
            )
        }
    }

    /**
     * A fix with a city sets seven-decimal coordinates, e.g. 31.2304 becomes "31.2304000", and
     * saves the city without handling the reply. An empty city sets the "NULL" markers. Either way
     * locating stops after this one result, banner checks are unblocked, and the list reloads.
     */
    override fun onLocationChanged(loc: AMapLocation) {
        if (loc.city.isNotEmpty()) {
            lat = DecimalFormat("0.0000000").format(loc.latitude)
            lng = DecimalFormat("0.0000000").format(loc.longitude)
            val saveCityCall = SweetApp.getInstance().apis.saveGpsCity(loc.city)
            request(saveCityCall, SimpleSubscriber<Any>())
        } else {
            lat = "NULL"
            lng = "NULL"
            toast("获取位置失败，请检查gps或相关权限开关")
        }
        AMapHelper.getInstance().stopLocation(this)
        requestLocationSuccess = true
        if (smartRefreshLayout.state == RefreshState.Refreshing) reloadData()
        else smartRefreshLayout.autoRefresh()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Returning from the location settings screen retries location, but only on the nearby
        // tab.
        if (requestCode == requestGpsCode && type == 0) {
            requestLocation()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Location is torn down only for tab 0, the only tab that initialises AMapHelper in
        // lazyLoad.
        LocalBroadcastManager.getInstance(context!!).unregisterReceiver(receiver)
        if (type == 0) AMapHelper.getInstance().destroyLocation()
    }

    companion object {
        /**
         * Stores type in the arguments Bundle, where the lazy type property reads it.
         */
        fun newInstance(type: Int) = DiscoverFragment().apply {
            arguments = Bundle().apply { putInt("type", type) }
        }
    }
}
