/*
 * Shows a promotion screen where a user can apply to become a promoter or, once approved, share an
 * invite code. On creation it asks the server whether the user is a promoter, and only on the
 * result "t" does it fetch the promo code. Whether that code is present decides whether the main
 * button offers sharing or shows that review is pending. The button's current text is the screen's
 * only state: network callbacks and onActivityResult rewrite it, and the click handler branches on
 * it. A separate request loads the reward amount, and sharing first needs the storage-write
 * permission.
 */
package com.landalia.sweetheart.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.Toast

import com.landalia.sweetheart.R
import com.landalia.sweetheart.app.SweetApp
import com.landalia.sweetheart.base.BaseNetActivity
import com.landalia.sweetheart.dialog.ShareDialog
import com.landalia.sweetheart.entity.SysConfigEntity
import com.landalia.sweetheart.net.SimpleSubscriber
import com.umeng.socialize.UMShareAPI

import kotlinx.android.synthetic.main.activity_promote.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class PromoteActivity : BaseNetActivity() {
    /**
     * Distinct request codes let onActivityResult and onRequestPermissionsResult tell the apply
     * flow and the permission prompt apart.
     */
    private val requestCodeApply = 1
    private val requestCodePermission = 2

    override fun getLayoutResId(): Int {
        return R.layout.activity_promote
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        toolbar.setNavigationOnClickListener { finish() }

        tv_records.setOnClickListener { startActivity<InvitesActivity>() }

        tv_next.setOnClickListener {
            // With the share label the button shares, and with the apply label it opens
            // ApplyActivity. Any other text, such as the pending-review label, makes the click do
            // nothing.
            if (tv_next.text.toString() == "立即分享") {
                if (ContextCompat.checkSelfPermission(this@PromoteActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                    ShareDialog.newInstance("2").showDialog(supportFragmentManager)
                } else {
                    // When permission is missing, the share dialog is opened later from
                    // onRequestPermissionsResult if the user grants it.
                    ActivityCompat.requestPermissions(this@PromoteActivity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), requestCodePermission)
                }
            } else if (tv_next.text.toString() == "申请成为热声推广大使") {
                startActivityForResult<ApplyActivity>(requestCodeApply)
            }
        }

        showLoading()
        val promote = SweetApp.instance.apis.promoteCheck()
        val promoteTask = SimpleSubscriber<String>().also {
            it.callback { dismissLoading() }
            it.failure { _, _, message -> Toast.makeText(this, message, Toast.LENGTH_SHORT).show() }
            it.success { _, result ->
                if ("t" == result) {
                    // Loading is shown again because the outer callback has already dismissed it,
                    // or will dismiss it, for the first request.
                    showLoading()
                    val promoteCode = SweetApp.instance.apis.promoCode()
                    val promoteCodeTask = SimpleSubscriber<String>().also {
                        it.callback { dismissLoading() }
                        it.failure { _, _, message -> Toast.makeText(this, message, Toast.LENGTH_SHORT).show() }
                        it.success { _, code ->
                            if (!code.isNullOrEmpty()) {
                                tv_code.text = "邀请码：$code"
                                tv_next.text = "立即分享"
                            } else {
                                tv_next.text = "等待审核中"
                            }
                        }
                    }
                    request(promoteCode, promoteCodeTask)
                }
            }
        }
        request(promote, promoteTask)

        val api = SweetApp.instance.apis.sysConfig()
        val task = SimpleSubscriber<SysConfigEntity?>().also {
            it.success { _, entity ->
                val string = "用户注册成功\n" +
                        "并通过认证你将获得${entity?.money}元的奖励金额"
                val spannable = SpannableString(string)
                val span = ForegroundColorSpan(Color.parseColor("#ff3441"))
                // The span covers the amount's digits just before "元". For money "50", the start
                // is indexOf("元") minus 2 and the end is indexOf("元"), so only "50" is coloured. A
                // null amount gives length 0 and so an empty span.
                spannable.setSpan(span, string.indexOf("元") - (entity?.money?.length ?: 0),
                    string.indexOf("元"), Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                tv_commission.text = spannable
            }
        }
        request(api, task)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is forwarded to the Umeng share SDK, whatever its request code, before the
        // apply result is checked.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
        if (requestCode == requestCodeApply && resultCode == Activity.RESULT_OK) {
            // After a successful application, the label moves off the apply text, so further taps
            // no longer reopen ApplyActivity.
            tv_next.text = "等待审核中"
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty grantResults array, which Android passes when the request is interrupted, is
        // ignored.
        if (requestCode == requestCodePermission && grantResults.isNotEmpty()) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ShareDialog.newInstance("2").showDialog(supportFragmentManager)
            } else {
                Toast.makeText(this, "授权失败", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
