/*
 * Shows and edits the user's asset details: a job unit typed in a text field, plus a house and a
 * vehicle certificate image. On creation it loads the saved asset from the server, stores the two
 * certificate strings in house and car, and fills the form. Tapping a card records which slot it
 * is in type and opens a source picker. takeSuccess then uploads the taken image and stores the
 * returned string in that slot. Submit sends the job text with both strings, and only a fully
 * filled save broadcasts completion and sets RESULT_OK.
 */
package com.landalia.sweetheart.ui

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.content.Intent
import android.support.v4.content.LocalBroadcastManager
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Toast

import com.landalia.sweetheart.R
import com.landalia.sweetheart.app.SweetApp
import com.landalia.sweetheart.base.TakePhotoActivity
import com.landalia.sweetheart.dialog.BottomSheetDialog
import com.landalia.sweetheart.entity.AssetEntity
import com.landalia.sweetheart.extension.dp2px
import com.landalia.sweetheart.helper.Callback1
import com.landalia.sweetheart.helper.GlideHelper
import com.landalia.sweetheart.helper.StatusBarHelper
import com.landalia.sweetheart.net.RequestBodyFactory
import com.landalia.sweetheart.net.SimpleSubscriber
import com.sxu.shadowdrawable.ShadowDrawable

import kotlinx.android.synthetic.main.activity_my_asset.*

import org.devio.takephoto.model.TResult

class MyAssetActivity: TakePhotoActivity(), TextWatcher {

    /**
     * Selects the slot an upload fills: 0 for house, 1 for vehicle. At -1, before either card is
     * tapped, an upload result is stored nowhere.
     */
    private var type = -1

    /**
     * Holds the certificate value the server knows, either loaded from the asset or returned by
     * upload, not the local file path; null is sent as an empty string.
     */
    var house: String? = ""

    var car: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarHelper.statusBarLightMode(this)
        toolbar_asset.setNavigationOnClickListener { finish() }
        edt_job.addTextChangedListener(this)
        ShadowDrawable.setShadowDrawable(rl_house, Color.parseColor("#ffffff"),
                dp2px(10f), Color.parseColor("#1a000000"), dp2px(7f), 0,
                dp2px(4f))
        ShadowDrawable.setShadowDrawable(rl_vehicle, Color.parseColor("#ffffff"),
                dp2px(10f), Color.parseColor("#1a000000"), dp2px(7f), 0,
                dp2px(4f))
        iv_job_del.setOnClickListener { edt_job.setText("") }
        tv_submit.setOnClickListener {
            showLoading()
            request(SweetApp.getInstance().apis.saveAsset(edt_job.text.toString(), house ?: "",
                    car ?: ""), SimpleSubscriber<String>().apply {
                callback {
                    dismissLoading()
                }
                failure { _, _, msg ->
                    Toast.makeText(this@MyAssetActivity, msg, Toast.LENGTH_SHORT).show()
                }
                success { _, _ ->
                    // Only report completion when every asset field has been filled in
                    if (house.isNullOrEmpty() || car.isNullOrEmpty() || edt_job.text.isEmpty()) {
                        // An incomplete but successful save still closes the screen, with no
                        // toast, no broadcast and no RESULT_OK.
                        finish()
                        return@success
                    }
                    Toast.makeText(this@MyAssetActivity, "保存资产信息成功！", Toast.LENGTH_SHORT).show()
                    LocalBroadcastManager.getInstance(this@MyAssetActivity).sendBroadcast(
                            Intent("action_asset_complete"))
                    setResult(Activity.RESULT_OK)
                    // finish is posted 2000 ms later on tv_submit, so the screen stays open that
                    // long after a complete save.
                    tv_submit.postDelayed({ finish()
                    }, 2000L)
                }
            })
        }
        rl_house.setOnClickListener {
            type = 0
            showBottomSheet()
        }
        rl_vehicle.setOnClickListener {
            type = 1
            showBottomSheet()
        }
        // Runs last, after every listener is attached, so the setText in its success handler
        // already reaches afterTextChanged.
        loadAsset()
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_my_asset
    }

    private fun loadAsset() {
        showLoading()
        request(SweetApp.getInstance().apis.asset(), SimpleSubscriber<AssetEntity>().apply {
            callback { dismissLoading() }
            // A failure with code -1 leaves the screen open and shows no message. Any other failure
            // shows the message and closes it.
            failure { code, _, msg ->
                if (code == -1) return@failure
                Toast.makeText(this@MyAssetActivity, msg, Toast.LENGTH_SHORT).show()
                finish()
            }
            success { _, entity ->
                entity?.also {
                    // Both fields are overwritten even when the entity's values are null,
                    // replacing the initial empty strings.
                    house = it.houseCertificate
                    car = it.carCertificate
                    // setText triggers afterTextChanged, so a non-empty job unit shows the delete
                    // button and enables submit.
                    edt_job.setText(it.jobUnit)
                }
                // Only a non-empty value hides the placeholder text and loads the stored image
                // into the card.
                if (!house.isNullOrEmpty()) {
                    tv_house.visibility = View.GONE
                    GlideHelper.loadImage(house, iv_house)
                }
                if (!car.isNullOrEmpty()) {
                    tv_vehicle.visibility = View.GONE
                    GlideHelper.loadImage(car, iv_car)
                }
            }
        })
    }

    private fun showBottomSheet() {
        BottomSheetDialog.newInstance(
                resources.getStringArray(R.array.image_from)).apply {
            setCallback(object : Callback1<Int> {
                override fun run(data: Int) {
                    // Index 0 calls onPickSingleNoCrop and 1 calls onPickFromCaptureNoCrop; any
                    // other index does nothing.
                    when (data) {
                        0 -> onPickSingleNoCrop()
                        1 -> onPickFromCaptureNoCrop()
                    }
                }
            })
        }.showDialog(supportFragmentManager)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    override fun afterTextChanged(s: Editable) {
        // Submit depends on the job text alone, so it can be sent with no house or car image set.
        iv_job_del.visibility = if (s.isNotEmpty()) View.VISIBLE else View.GONE
        tv_submit.isEnabled = s.isNotEmpty()
    }

    override fun takeSuccess(result: TResult?) {
        super.takeSuccess(result)
        // A null result or image gives a null path, and the isEmpty check below then skips the
        // upload.
        val path = result?.image?.compressPath

        if (!TextUtils.isEmpty(path)) {
            showLoading()
            upload(SweetApp.getInstance().apis.upload(RequestBodyFactory.createUploadBody(null, "upload",
                        path!!)), SimpleSubscriber<String>().apply {
                callback { dismissLoading() }
                failure { _, _, msg ->
                    Toast.makeText(this@MyAssetActivity, msg, Toast.LENGTH_SHORT).show()
                }
                success { _, s ->
                    when(type) {
                        0 -> {
                            tv_house.visibility = View.GONE
                            house = s
                            GlideHelper.loadImage(path, iv_house)
                        }
                        1 -> {
                            tv_vehicle.visibility = View.GONE
                            car = s
                            GlideHelper.loadImage(path, iv_car)
                        }
                    }
                }
            })
        }
    }
}
