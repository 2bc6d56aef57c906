/*
 * Collects an identity card number, a real name and two card photos, uploads each photo as soon as
 * it is captured, then submits everything for real-name verification. Edits to either text field
 * go through afterTextChanged, which shows or hides the clear buttons and recomputes whether
 * submit is enabled. Tapping a photo tile sets clickId before capture, so takeSuccess knows which
 * preview to fill and which imgUrl slot receives the returned URL. post checks the number and both
 * slots before calling the API. On success it sets RESULT_OK, broadcasts action_auth_complete
 * locally and finishes.
 */
package com.landalia.sweetheart.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.landalia.sweetheart.R
import com.landalia.sweetheart.app.SweetApp
import com.landalia.sweetheart.base.TakePhotoActivity
import com.landalia.sweetheart.extension.dp2px
import com.landalia.sweetheart.helper.GlideHelper
import com.landalia.sweetheart.helper.RealNameInputFilter
import com.landalia.sweetheart.helper.StatusBarHelper
import com.landalia.sweetheart.net.RequestBodyFactory
import com.landalia.sweetheart.net.SimpleSubscriber
import com.landalia.sweetheart.uc.CustomToolbar
import com.landalia.sweetheart.utils.Utils
import com.sxu.shadowdrawable.ShadowDrawable

import org.devio.takephoto.model.TResult

/**
 * The activity is its own TextWatcher for both fields, so a change in either one runs the same
 * afterTextChanged.
 */
class AuthenticationIdCard1Activity : TakePhotoActivity(), TextWatcher
{

    // Index into imgUrl for the photo being captured: 0 for the rl_add_z tile (iv_face preview), 1
    // for rl_add_f (iv_back preview). It is set just before each capture and read when the upload
    // succeeds.
    private var clickId = 0
    // Uploaded URLs by slot. An empty string marks a slot with no upload yet, and both
    // updateSubmitEnabled and post test for that.
    private var imgUrl = arrayOf("", "")

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int)
    {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int)
    {
    }

    override fun afterTextChanged(s: Editable?)
    {
        // Both fields are read whichever one changed, because a single watcher serves both.
        findViewById<ImageView>(R.id.iv_code_del).visibility = if (findViewById<EditText>(R.id.edt_code).text.isNotEmpty()) View.VISIBLE else View.GONE
        findViewById<ImageView>(R.id.iv_name_del).visibility = if (findViewById<EditText>(R.id.edt_name).text.isNotEmpty()) View.VISIBLE else View.GONE
        updateSubmitEnabled()
    }

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        StatusBarHelper.statusBarLightMode(this)
        findViewById<CustomToolbar>(R.id.toolbar_authenticationidcard).setOnClickListener { finish() }
        ShadowDrawable.setShadowDrawable(findViewById<RelativeLayout>(R.id.rl_add_z),
                                         Color.parseColor("#ffffff"),
                                         dp2px(10f),
                                         Color.parseColor("#1a000000"),
                                         dp2px(7f), 0,
                                         dp2px(4f))
        ShadowDrawable.setShadowDrawable(findViewById<RelativeLayout>(R.id.rl_add_f),
                                         Color.parseColor("#ffffff"),
                                         dp2px(10f),
                                         Color.parseColor("#1a000000"),
                                         dp2px(7f), 0,
                                         dp2px(4f))
        findViewById<EditText>(R.id.edt_code).addTextChangedListener(this)
        findViewById<EditText>(R.id.edt_name).addTextChangedListener(this)
        // This assignment replaces any filters already on the name field with
        // RealNameInputFilter(10) alone.
        findViewById<EditText>(R.id.edt_name).filters = arrayOf(RealNameInputFilter(10))
        // Clearing the number also puts both photo tiles back to their placeholder state.
        findViewById<ImageView>(R.id.iv_code_del).setOnClickListener {
            findViewById<EditText>(R.id.edt_code).setText("")
            findViewById<TextView>(R.id.tv_addz).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_face).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.tv_addf).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_back).visibility = View.INVISIBLE
            // The photos are shown as removed, so they are no longer sent either.
            imgUrl = arrayOf("", "")
        }
        findViewById<ImageView>(R.id.iv_name_del).setOnClickListener { findViewById<EditText>(R.id.edt_name).setText("") }
        findViewById<RelativeLayout>(R.id.rl_add_f).setOnClickListener {
            clickId = 1
            onPickFromCaptureNoCrop()
        }
        findViewById<RelativeLayout>(R.id.rl_add_z).setOnClickListener {
            clickId = 0
            onPickFromCaptureNoCrop()
        }
        findViewById<TextView>(R.id.tv_submit).setOnClickListener { post() }
    }

    // Submit is enabled once code and name are filled in and at least one photo has been uploaded
    private fun updateSubmitEnabled()
    {
        // Only one photo is needed to enable the button. For example, with the front uploaded and
        // the back empty the button is enabled, but post still stops with the back-photo toast.
        findViewById<TextView>(R.id.tv_submit).isEnabled =
                findViewById<EditText>(R.id.edt_code).text.isNotEmpty() && findViewById<EditText>(R.id.edt_name).text.isNotEmpty() && imgUrl.any { it.isNotEmpty() }
    }

    private fun post()
    {
        val cardNo = findViewById<EditText>(R.id.edt_code).text.toString()
        // Checks run in order and stop at the first failure: card number, then slot 0, then slot
        // 1. No request is made unless all three pass.
        if (!Utils.validateIdCard(cardNo))
        {
            Toast.makeText(this, "请输入合法的身份证号", Toast.LENGTH_SHORT).show()
            return
        }
        if (imgUrl[0].isEmpty())
        {
            Toast.makeText(this, "请上传您的身份证正面照片", Toast.LENGTH_SHORT).show()
            return
        }
        if (imgUrl[1].isEmpty())
        {
            Toast.makeText(this, "请上传您的身份证反面照片", Toast.LENGTH_SHORT).show()
            return
        }
        showLoading()
        // Slot 1 is passed before slot 0 in the argument list, and the name is read at submit
        // time.
        val observable = SweetApp.instance.apis.add(cardNo, imgUrl[1], imgUrl[0], findViewById<EditText>(R.id.edt_name).text.toString())
        val subscriber = SimpleSubscriber<String>()
        subscriber.callback { dismissLoading() }
        subscriber.failure { _, _, msg -> Toast.makeText(this, msg, Toast.LENGTH_SHORT).show() }
        subscriber.success { _, _ ->
            Toast.makeText(this, "实名认证成功", Toast.LENGTH_SHORT).show()
            setResult(Activity.RESULT_OK)
            // The local broadcast reaches in-app receivers, in addition to the result code
            // returned to the caller.
            LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("action_auth_complete"))
            finish()
        }
        request(observable, subscriber)
    }

    override fun takeSuccess(result: TResult?)
    {
        super.takeSuccess(result)
        // The safe calls give null when the result or its image is null, and the emptiness check
        // then skips the upload entirely.
        val path = result?.image?.compressPath
        if (!TextUtils.isEmpty(path))
        {
            showLoading()
            // The !! cannot throw here, because the isEmpty check above has already excluded a
            // null path.
            val body = RequestBodyFactory.createUploadBody(null, "upload", path!!)
            val observable = SweetApp.instance.apis.upload(body)
            val subscriber = SimpleSubscriber<String>()
            subscriber.callback { dismissLoading() }
            subscriber.failure { _, _, msg -> Toast.makeText(this, msg, Toast.LENGTH_SHORT).show() }
            // The preview shows the local file path, while the slot stores the string the server
            // returns. A null response is stored as an empty string, so that slot still counts as
            // missing.
            subscriber.success { _, t ->
                if (clickId == 0)
                {
                    findViewById<TextView>(R.id.tv_addz).visibility = View.INVISIBLE
                    findViewById<ImageView>(R.id.iv_face).visibility = View.VISIBLE
                    GlideHelper.loadImage(path, findViewById(R.id.iv_face))
                } else
                {
                    findViewById<TextView>(R.id.tv_addf).visibility = View.INVISIBLE
                    findViewById<ImageView>(R.id.iv_back).visibility = View.VISIBLE
                    GlideHelper.loadImage(path, findViewById(R.id.iv_back))
                }
                imgUrl[clickId] = t ?: ""
                updateSubmitEnabled()
            }
            upload(observable, subscriber)
        }
    }

    override fun getLayoutResId(): Int = R.layout.activity_authentication_idcard1
}
