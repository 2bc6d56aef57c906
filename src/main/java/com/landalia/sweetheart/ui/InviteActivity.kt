/*
 * Shows the user's invitation screen: each pull-to-refresh clears the list, then fetches the
 * invite code, a system config value and the first page of invited users, and each load-more
 * fetches the next page of 20. The page field is shared between the refresh and load-more
 * listeners and the callbacks in loadData, which use it to decide which indicator to close.
 * Tapping the share text or icon first checks storage permission. The share dialog opens either at
 * once or from onRequestPermissionsResult, and every activity result is passed on to UMShareAPI.
 */
package com.landalia.sweetheart.ui

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.text.Spannable
import android.text.SpannableString
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.landalia.sweetheart.R
import com.landalia.sweetheart.adapter.InviteAdapter
import com.landalia.sweetheart.app.SweetApp
import com.landalia.sweetheart.base.BaseNetActivity
import com.landalia.sweetheart.dialog.ShareDialog
import com.landalia.sweetheart.entity.InviteEntity
import com.landalia.sweetheart.entity.SysConfigEntity
import com.landalia.sweetheart.extension.dp2px
import com.landalia.sweetheart.helper.RoundBackgroundColorSpan
import com.landalia.sweetheart.helper.StatusBarHelper
import com.landalia.sweetheart.net.SimpleSubscriber
import com.landalia.sweetheart.utils.DensityUtil
import com.umeng.socialize.UMShareAPI
import kotlinx.android.synthetic.main.activity_invite.*

class InviteActivity : BaseNetActivity(), View.OnClickListener {

    // Page number for the next invited-list request. Refresh resets it to 1, load-more raises it
    // before loadData runs, and a failed later page lowers it again.
    private var page = 1
    private val inviteAdapter by lazy { InviteAdapter(3) }
    // Lets onRequestPermissionsResult tell this storage request apart from any other permission
    // result.
    private val requestCodePermission = 1

    override fun getLayoutResId(): Int = R.layout.activity_invite

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarHelper.statusBarDarkMode(this)
        toolbar.setNavigationOnClickListener { finish() }
        // The cast assumes the toolbar sits in a LinearLayout; its top margin is set to the status
        // bar height.
        val layoutParams = toolbar.layoutParams as LinearLayout.LayoutParams
        layoutParams.topMargin = DensityUtil.getStatusBarHeight(this)

        rv_invites.adapter = inviteAdapter
        rv_invites.layoutManager = LinearLayoutManager(this)
        smartRefreshLayout.setOnLoadMoreListener {
            page++
            loadData()
        }
        smartRefreshLayout.setOnRefreshListener {
            page = 1
            // The list is emptied before loadAll, so the first page's addData does not append to
            // old rows.
            inviteAdapter.data.clear()
            inviteAdapter.notifyDataSetChanged()
            loadAll()
        }
        tv_share.setOnClickListener(this)
        iv_share.setOnClickListener(this)
        // Starts the first load through the refresh listener, so it goes through loadAll with page
        // 1.
        smartRefreshLayout.autoRefresh()
    }

    private fun loadData() {
        // The page size of 20 must match the threshold used in the success callback.
        val observable = SweetApp.instance.apis.simpleInvited(page,20)
        val subscriber = SimpleSubscriber<List<InviteEntity>>()
        subscriber.failure { _, _, msg ->
            Toast.makeText(this@InviteActivity, msg, Toast.LENGTH_SHORT).show()
            // A first-page request came from pull-to-refresh, later pages from load-more, so the
            // matching indicator is closed. A failed later page is asked for again on the next
            // load-more.
            if (page == 1)
                smartRefreshLayout.finishRefresh()
            else {
                page--
                smartRefreshLayout.finishLoadMore()
            }
        }
        subscriber.success { _, data ->
            if (data != null) {
                // The new page is appended to the end of the list.
                inviteAdapter.addData(data)
            }
            if (page == 1)
                smartRefreshLayout.finishRefresh()
            // A page with fewer than 20 rows, or null, counts as the last one. For example, 20
            // rows keep load-more enabled, while 7 rows end it. This also applies to the first
            // page.
            if ((data?.size ?: 0) < 20) {
                smartRefreshLayout.finishLoadMoreWithNoMoreData()
            } else {
                smartRefreshLayout.finishLoadMore()
            }
        }
        request(observable, subscriber)
    }

    private fun loadSysConfig() {
        val observable = SweetApp.instance.apis.sysConfig()
        val subscriber = SimpleSubscriber<SysConfigEntity>()
        // Only success is handled, so a failed request leaves tv_day unchanged.
        subscriber.success { _, entity ->
            tv_day.text = "${entity?.shareVipDay}金币"
        }
        request(observable, subscriber)
    }

    private fun loadAll() {
        // The three requests run independently and may finish in any order; only loadData closes
        // the refresh indicator.
        loadPromoteCode()
        loadSysConfig()
        loadData()
    }

    private fun loadPromoteCode() {
        val observable = SweetApp.instance.apis.invitedCode()
        val subscriber = SimpleSubscriber<String>()
        subscriber.failure { _, _, msg ->
            Toast.makeText(this@InviteActivity, msg, Toast.LENGTH_SHORT).show()
        }
        subscriber.success { _, data ->
            if (!data.isNullOrEmpty()) {
                val spannableStr = SpannableString(data)
                // Each character of the code gets its own rounded background
                for (i in 0 until data!!.length) {
                    // Each span covers the range [i, i+1), so a six-character code gets six
                    // separate spans.
                    spannableStr.setSpan(RoundBackgroundColorSpan(Color.parseColor("#F1F1F1"), Color.parseColor("#FF3441"), this@InviteActivity.dp2px(5f)), i, i + 1,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                // SPANNABLE buffer type keeps the spans on the displayed text.
                tv_invite_code.setText(spannableStr, TextView.BufferType.SPANNABLE);
            }
        }
        request(observable, subscriber)
    }


    override fun onClick(v: View?) {
        // Both tv_share and iv_share call this method, and the view is not checked, so either one
        // opens the same dialog.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            ShareDialog.newInstance("1").showDialog(supportFragmentManager)
        } else {
            // If the user grants the permission, the dialog is opened later from
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), requestCodePermission)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is forwarded to UMShareAPI after the default handling.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == requestCodePermission) {
            // An empty result array means the request was interrupted, so nothing is shown.
            if (grantResults.isNotEmpty()) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ShareDialog.newInstance("1").showDialog(supportFragmentManager)
                } else {
                    Toast.makeText(this, "授权失败", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
