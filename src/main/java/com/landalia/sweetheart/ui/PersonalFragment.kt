/*
 * Shows the signed-in user's personal page: profile header, membership button, a horizontal photo
 * strip and status labels for profile, authentication and assets. onActivityCreated wires the
 * views and registers a local broadcast receiver, then starts three loads: user info, photos and
 * the completion checks. Broadcasts from elsewhere in the app rerun whichever load an event
 * affects. Server replies feed bindUserInfo and bindPhotos, which rebuild the header and the
 * strip. Photo capture goes through a permission request, a choice dialog and upload, which
 * inserts the new photo into the strip.
 */
package com.landalia.sweetheart.ui

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import com.google.gson.Gson
import com.landalia.sweetheart.R
import com.landalia.sweetheart.adapter.PhotoAdapter
import com.landalia.sweetheart.app.SweetApp
import com.landalia.sweetheart.base.BaseNetFragment
import com.landalia.sweetheart.entity.AlbumEntity
import com.landalia.sweetheart.entity.AssetEntity
import com.landalia.sweetheart.entity.PhotoEntity
import com.landalia.sweetheart.entity.Supplement
import com.landalia.sweetheart.entity.UserEntity
import com.landalia.sweetheart.extension.dp2px
import com.landalia.sweetheart.extension.getBoolean
import com.landalia.sweetheart.extension.putBoolean
import com.landalia.sweetheart.extension.putString
import com.landalia.sweetheart.extension.userInfo
import com.landalia.sweetheart.helper.GlideHelper
import com.landalia.sweetheart.helper.TimeHelper
import com.landalia.sweetheart.net.RequestBodyFactory
import com.landalia.sweetheart.net.SimpleSubscriber
import com.landalia.sweetheart.ui.labour.LabourUnionActivity
import com.landalia.sweetheart.utils.DensityUtil
import com.sxu.shadowdrawable.ShadowDrawable
import io.rong.imkit.utilities.PermissionCheckUtil
import kotlinx.android.synthetic.main.fragment_personal.*
import org.jetbrains.anko.support.v4.intentFor
import org.jetbrains.anko.support.v4.startActivity
import org.jetbrains.anko.textColor
import org.jetbrains.anko.topPadding

class PersonalFragment : BaseNetFragment() {
    /**
     * Request codes for startActivityForResult, matched in onActivityResult; the permission
     * request uses the separate code 100.
     */
    private val requestCodeForSettings = 1

    private val requestCodeForSupplement = 2

    private val requestCodeForAsset = 3

    /**
     * Created on first use, so the context exists by then; if the context is null the item size
     * passed is null.
     */
    private val photoAdapter by lazy {
        PhotoAdapter(context?.resources?.getDimension(R.dimen.dp_60)?.toInt())
    }

    private lateinit var receiver: BroadcastReceiver

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Pushes the title below the status bar: status bar height plus 12dp, truncated to whole
        // pixels.
        tv_title.topPadding = (DensityUtil.getStatusBarHeight(activity) + resources.getDimension(R.dimen.dp_12)).toInt()
        rv_photos.adapter = photoAdapter
        rv_photos.layoutManager = LinearLayoutManager(rv_photos.context, LinearLayoutManager.HORIZONTAL, false)
        photoAdapter.setOnItemClickListener { _, _, i ->
            val photoEntity = photoAdapter.data[i]
            // Item type decides the tap: 0 asks for storage and camera permission and then shows
            // the photo dialog, 1 opens the viewer over all type-1 photos, 2 plays the item as a
            // video.
            when (photoEntity.itemType) {
                0 -> {
                    // If this returns true the dialog opens at once; otherwise the outcome arrives
                    // in onRequestPermissionsResult under code 100.
                    if (PermissionCheckUtil.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA), 100)) {
                        createDialog()
                    }
                }
                1 -> {
                    val data = photoAdapter.data.filter {
                        it.itemType == 1
                    }.map { it.photo }
                    // The index is the first match of this URL in the type-1 list, so duplicate
                    // URLs open at the first copy.
                    startActivity<ViewPhotoActivity>("index" to data.indexOf(photoEntity.photo), "data" to ArrayList(data))
                }
                2 -> {
                    val url = photoAdapter.data[i].photo
                    startActivity<VideoActivity>("url" to url)
                }
            }
        }
        initShadow()
        initListener()
        // Both keys default to true, so each indicator shows until its row is first tapped, which
        // stores false.
        if (context!!.getBoolean("never_invite", true)) {
            view_invite_go.visibility = View.VISIBLE
        } else {
            view_invite_go.visibility = View.INVISIBLE
        }
        if (context!!.getBoolean("never_promote", true)) {
            view_spread_go.visibility = View.VISIBLE
        } else {
            view_spread_go.visibility = View.INVISIBLE
        }

        // A login refreshes all three data sets; profile edits rebind from the stored user with no
        // network call; other events reload only what they affect.
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                when (intent?.action) {
                    "action_pay_ok", "action_convert_vip" -> {
                        loadUserInfo()
                    }
                    "action_login" -> {
                        loadUserInfo()
                        loadPhotos()
                        check()
                    }
                    "action_modify_profile" -> {
                        val user = context!!.userInfo()
                        // Assumes a user was stored earlier by loadUserInfo; a missing stored user
                        // throws here.
                        bindUserInfo(user!!)
                    }
                    "action_add_photo" -> {
                        val data = intent.getStringExtra("data")
                        if (!TextUtils.isEmpty(data)) {
                            // Inserted at position 1, after the entry at position 0, the same slot
                            // used by upload.
                            photoAdapter.addData(1, PhotoEntity(data))
                        }
                    }
                    "action_del_photo" -> {
                        loadPhotos()
                    }
                    "action_profile_complete" -> {
                        loadUserInfo()
                    }
                    "action_auth_complete" -> {
                        check()
                    }
                    "action_asset_complete" -> {
                        check()
                    }
                }
            }
        }
        val filter = IntentFilter()
        filter.addAction("action_login")
        filter.addAction("action_modify_profile")
        filter.addAction("action_add_photo")
        filter.addAction("action_del_photo")
        filter.addAction("action_convert_vip")
        filter.addAction("action_pay_ok")
        filter.addAction("action_profile_complete")
        filter.addAction("action_auth_complete")
        filter.addAction("action_asset_complete")
        // Registered through LocalBroadcastManager, so only broadcasts from inside this app are
        // received. It must be unregistered with the same receiver in onDestroyView, since this
        // runs again for each new view.
        LocalBroadcastManager.getInstance(context!!).registerReceiver(receiver, filter)
        // The three loads run concurrently and may finish in any order, since each writes to
        // different views.
        loadUserInfo()
        loadPhotos()
        check()
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_personal
    }

    override fun onResume() {
        super.onResume()
        // Reads the user cached by loadUserInfo, so a return from another screen shows the latest
        // stored profile without a request.
        val user = context!!.userInfo()
        user?.let {
            bindUserInfo(user)
        }
        // With no stored user, gender is null, which fails the comparison, so the fifth card stays
        // visible.
        if(user?.gender=="男"){
            ll_five.visibility = View.GONE
        }else{
            ll_five.visibility = View.VISIBLE
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 100) {
            // The dialog opens only when every requested permission was granted; an interrupted
            // request delivers no results and opens nothing.
            if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                createDialog()
            }
        }
    }

    private fun createDialog() {
        // CreateDialogClickListener gets this fragment, which exposes upload for the chosen image.
        AlertDialog.Builder(context)
                .setItems(R.array.dialog_photo, CreateDialogClickListener(this))
                .show()
    }

    private fun initListener() {
        tv_member.setOnClickListener {
            startActivity<MemberActivity>()
        }

        rl_personal_information.setOnClickListener {
            // Profile and asset screens are started for a result so onActivityResult can update
            // their labels on RESULT_OK.
            startActivityForResult(intentFor<MyProfileActivity>(), requestCodeForSupplement)
        }

        rl_personal_authentication.setOnClickListener {
            startActivity<MyAuthenticationActivity>()
        }

        rl_personal_means.setOnClickListener {
            startActivityForResult(intentFor<MyAssetActivity>(), requestCodeForAsset)
        }

        rl_wallet.setOnClickListener {
            startActivity<MyWalletActivity>()
        }
        rl_invite.setOnClickListener {
            // The first tap hides the indicator and saves the flag; later taps just open the
            // screen.
            if (view_invite_go.visibility == View.VISIBLE) {
                context?.putBoolean("never_invite", false)
                view_invite_go.visibility = View.INVISIBLE
            }
            startActivity<InviteActivity>()
        }
        rl_spread.setOnClickListener {
            if (view_spread_go.visibility == View.VISIBLE) {
                context?.putBoolean("never_promote", false)
                view_spread_go.visibility = View.INVISIBLE
            }
            startActivity<PromoteActivity>()
        }
        roundimageview.setOnClickListener {
            startActivity<MyBasicActivity>()
        }
        rl_setting.setOnClickListener {
            startActivityForResult(intentFor<MySettingActivity>(), requestCodeForSettings)
        }
        rl_opinion.setOnClickListener {
            startActivity<OpinionActivity>()
        }
        iv_more.setOnClickListener {
            startActivity<PhotosActivity>()
        }
        rl_labour_union.setOnClickListener {
            startActivity<LabourUnionActivity>()
        }
        rl_product.setOnClickListener(WardrobeClickListener(this))
    }

    private fun initShadow() {
        // All five cards get the same 10dp corner, 10dp shadow radius and 10dp vertical offset.
        val mContext = context!!
        ShadowDrawable.setShadowDrawable(ll_one, Color.parseColor("#ffffff"), mContext.dp2px(10f), Color.parseColor("#1a000000"), mContext.dp2px(10f), 0, mContext.dp2px(10f))
        ShadowDrawable.setShadowDrawable(ll_two, Color.parseColor("#ffffff"), mContext.dp2px(10f), Color.parseColor("#1a000000"), mContext.dp2px(10f), 0, mContext.dp2px(10f))
        ShadowDrawable.setShadowDrawable(ll_three, Color.parseColor("#ffffff"), mContext.dp2px(10f), Color.parseColor("#1a000000"), mContext.dp2px(10f), 0, mContext.dp2px(10f))
        ShadowDrawable.setShadowDrawable(ll_four, Color.parseColor("#ffffff"), mContext.dp2px(10f), Color.parseColor("#1a000000"), mContext.dp2px(10f), 0, mContext.dp2px(10f))
        ShadowDrawable.setShadowDrawable(ll_five, Color.parseColor("#ffffff"), mContext.dp2px(10f), Color.parseColor("#1a000000"), mContext.dp2px(10f), 0, mContext.dp2px(10f))
    }

    private fun loadUserInfo() {
        // dismissLoading is in the callback block, not in success or failure, so the spinner is
        // closed from one place.
        showLoading()
        request(SweetApp.getInstance().apis.info(), SimpleSubscriber<UserEntity>().apply {
            callback {
                dismissLoading()
            }
            success { _, data ->
                context?.putString("user", Gson().toJson(data))
                if (data != null) {
                    bindUserInfo(data)
                }
            }
            failure { _, _, message ->
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
            }
        })
    }

    private fun loadPhotos() {
        // Gives no loading indicator, unlike loadUserInfo; an error shows a toast and leaves the
        // strip unchanged.
        request(SweetApp.getInstance().apis.myImgs(), SimpleSubscriber<List<AlbumEntity>>().apply {
            success { _, data ->
                if (data != null) {
                    bindPhotos(data)
                }
            }
            failure { _, _, message ->
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
            }
        })
    }

    private fun check() {
        // Supplement: success shows one fixed label; failure with state 1 shows the other label,
        // and any other state only toasts.
        request(SweetApp.getInstance().apis.checkSupplement(), SimpleSubscriber<Supplement>().apply {
            success { _, _ ->
                tv_profile.text = "已完善"
                tv_profile.textColor = Color.parseColor("#B0B0B0")
            }
            failure { state, _, message ->
                if (state != 1) {
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
                } else {
                    tv_profile.text = "未完善"
                    tv_profile.textColor = Color.parseColor("#ff6161")
                }
            }
        })
        // Combines the authentication check and the bank list in one zipped call handled by
        // CheckZipSubscriber.
        zip(SweetApp.getInstance().apis.authCheck(), SweetApp.getInstance().apis.banks(), CheckZipSubscriber(this))
        request(SweetApp.getInstance().apis.asset(), SimpleSubscriber<AssetEntity>().apply {
            success { _, data ->
                if (!(data?.jobUnit.isNullOrEmpty() || data?.houseCertificate.isNullOrEmpty() || data?.carCertificate.isNullOrEmpty())) {
                    tv_asset.text = "已完善"
                    tv_asset.textColor = Color.parseColor("#B0B0B0")
                    iv_asset.setImageResource(R.mipmap.ic_coin)
                } else {
                    iv_asset.setImageResource(R.mipmap.hui2)
                    tv_asset.text = "未完善"
                    tv_asset.textColor = Color.parseColor("#ff6161")
                }
            }
            failure { state, _, message ->
                if (state != 1) {
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    private fun bindUserInfo(userEntity: UserEntity) {
        val photo = userEntity.photo
        GlideHelper.loadRoundImage(photo, 10f, roundimageview, R.mipmap.ic_default_avatar)
        tv_name.text = userEntity.nickName
        // An empty birthday leaves the age text as it was from an earlier bind.
        if (!userEntity.birthday.isNullOrEmpty()) {
            tv_age_or_sex.text = TimeHelper.computeAgeByBirthday(userEntity.birthday).toString()
        }
        tv_age_or_sex.setBackgroundResource(if (userEntity.gender == "男") R.mipmap.ic_boy_bg else R.mipmap.ic_girl_bg)
        // gpsCity wins when present; otherwise the stored address is shown.
        tv_address.text = if (userEntity.gpsCity.isNullOrEmpty()) userEntity.address else userEntity.gpsCity
        tv_job.text = userEntity.job
        val vipEndTime = userEntity.vipEndTime
        // The membership styling is chosen when vipEndTime is non-empty and TimeHelper.compareTime
        // returns true for it; the elvis defaults only satisfy the nullable type.
        if (!TextUtils.isEmpty(vipEndTime) && TimeHelper.compareTime(vipEndTime ?: "0")) {
            iv_vip.setImageResource(R.mipmap.ic_vip_p)
            ShadowDrawable.setShadowDrawable(tv_member, Color.parseColor("#ffffff"), context!!.dp2px(10f), Color.parseColor("#1a000000"), context!!.dp2px(10f), 0, context!!.dp2px(5f))
            tv_member.setTextColor(Color.parseColor("#FF6161"))
            tv_member.text = "立即续费（到期时间：\n${TimeHelper.formatShortDate(vipEndTime ?: "")}）"
            tv_member.setPadding(context!!.dp2px(10f), 0, 0, context!!.dp2px(8f))
        } else {
            iv_vip.setImageResource(R.mipmap.hui3)
            tv_member.setPadding(0, 0, context!!.dp2px(10f), context!!.dp2px(20f))
            tv_member.text = "升级会员"
            tv_member.setTextColor(Color.WHITE)
            val gradientColors = intArrayOf(Color.parseColor("#FF3441"), Color.parseColor("#FF29B1"))
            ShadowDrawable.setShadowDrawable(tv_member, gradientColors, context!!.dp2px(5f), Color.parseColor("#80FF3441"), context!!.dp2px(10f), context!!.dp2px(0f), context!!.dp2px(10f))
        }
        // Returns the page to the top each time the header is rebound.
        scrollView.scrollTo(0, 0)
    }

    /**
     * Shaping of the album list by size: 0 gives a single empty entry; 1 to 4 give an empty entry
     * at 0 then every photo; exactly 10 give the first 5 photos with no empty entry; any other
     * size gives an empty entry then the first 4. For example, 7 photos give 5 items and 3 photos
     * give 4.
     */
    private fun bindPhotos(list: List<AlbumEntity>) {
        // Clears and notifies before adding so old items never stay next to the new ones.
        photoAdapter.data.clear()
        photoAdapter.notifyDataSetChanged()
        if (list.isNotEmpty()) {
            if (list.size <= 4) {
                photoAdapter.addData(0, PhotoEntity(""))
                photoAdapter.addData(list.map {
                    PhotoEntity(it.picUrl)
                })
            } else if (list.size == 10) {
                photoAdapter.addData(list.subList(0, 5).map {
                    PhotoEntity(it.picUrl)
                })
            } else {
                photoAdapter.addData(list.subList(0, 4).map {
                    PhotoEntity(it.picUrl)
                })
                photoAdapter.addData(0, PhotoEntity(""))
            }
        } else {
            photoAdapter.addData(PhotoEntity(""))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Settings results are received but trigger nothing.
            requestCodeForSettings -> {

            }
            // Only the label text changes here; the color and the asset icon stay until check runs
            // again.
            requestCodeForSupplement -> if (resultCode == Activity.RESULT_OK) {
                tv_profile.text = "已完善"
            }
            requestCodeForAsset -> if (resultCode == Activity.RESULT_OK) {
                tv_asset.text = "已完善"
            }
        }
    }

    /**
     * Uploads the chosen local file; an empty path does nothing. type is passed to
     * UploadImageMapper to pick the step after the file upload.
     */
    fun upload(result: String, type: Int) {
        if (!TextUtils.isEmpty(result)) {
            showLoading()
            val body = RequestBodyFactory.createUploadBody(null, "upload", result)
            // The raw upload is flat-mapped to a follow-up request and composed with
            // UploadTransformer before the subscriber receives a String.
            SweetApp.getInstance().apis.upload(body).flatMap(UploadImageMapper(type)).compose(UploadTransformer)
                    .request(SimpleSubscriber<String>().apply {
                        callback {
                            dismissLoading()
                        }
                        success { _, _ ->
                            if (photoAdapter.data.size < 5) {
                                // The local path is shown, not a server URL, so the strip updates
                                // without a reload.
                                photoAdapter.addData(1, PhotoEntity(result))
                            } else {
                                photoAdapter.setData(1, PhotoEntity(result))
                            }
                        }
                        failure { _, _, message ->
                            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
                        }
                    })
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the registration in onActivityCreated; without it each recreated view would
        // add another live receiver for the same actions.
        LocalBroadcastManager.getInstance(context!!).unregisterReceiver(receiver)
    }
}
