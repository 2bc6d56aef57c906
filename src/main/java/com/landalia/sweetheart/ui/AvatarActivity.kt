/*
 * Lets the user replace an avatar, starting from an image URL passed in under KEY_DATA. Submitting
 * opens a bottom sheet to pick from the gallery or the camera. takeSuccess uploads the compressed
 * file and stores the returned URL in avatarUrl. Leaving through the toolbar or the back key goes
 * through onBack, which hands that URL back to the caller only if an upload succeeded.
 */
package com.landalia.sweetheart.ui

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.landalia.sweetheart.R
import com.landalia.sweetheart.app.SweetApp
import com.landalia.sweetheart.base.TakePhotoActivity
import com.landalia.sweetheart.extension.showCenterToast
import com.landalia.sweetheart.helper.Callback1
import com.landalia.sweetheart.helper.GlideHelper
import com.landalia.sweetheart.helper.StatusBarHelper
import com.landalia.sweetheart.net.RequestBodyFactory
import com.landalia.sweetheart.net.SimpleSubscriber
import com.landalia.sweetheart.dialog.BottomSheetDialog
import kotlinx.android.synthetic.main.activity_avatar.*
import org.devio.takephoto.model.TResult
import org.jetbrains.anko.toast

class AvatarActivity : TakePhotoActivity() {

    /**
     * Stays empty until an upload succeeds. It can become null if the server returns null, and
     * onBack treats null and empty alike.
     */
    private var avatarUrl: String? = ""
    override fun getLayoutResId(): Int = R.layout.activity_avatar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        StatusBarHelper.statusBarDarkMode(this)

        // The navigation icon and onBackPressed both route through onBack, so the result is set on
        // either exit path.
        toolbar_avater.setNavigationOnClickListener { onBack() }

        tv_submit.setOnClickListener {
            val items = resources.getStringArray(R.array.image_from)
            val dialog = BottomSheetDialog.newInstance(items).apply {
                setCallback(object : Callback1<Int> {
                    override fun run(data: Int) {
                        // The index is the position of the chosen entry in R.array.image_from. 0
                        // picks one image from the gallery and 1 captures a photo. Any other value
                        // does nothing.
                        when (data) {
                            0 -> onPickSingle()
                            1 -> onPickFromCapture()
                        }
                    }
                })
            }
            dialog.showDialog(supportFragmentManager)
        }

        val incomingUrl = intent.getStringExtra(KEY_DATA)
        // The initial preview uses the URL the caller supplied. It is replaced only after an
        // upload succeeds.
        GlideHelper.loadImage(incomingUrl, iv_img)
    }

    override fun takeSuccess(result: TResult?) {
        super.takeSuccess(result)

        val headImg = result?.image?.compressPath
        // A null or empty path skips the upload, so the non-null assertion below cannot fail.
        if (!TextUtils.isEmpty(headImg)) {
            showLoading()
            val body = RequestBodyFactory.createUploadBody(null, "upload", headImg!!)
            val subscriber = SimpleSubscriber<String?>()
            subscriber.callback { dismissLoading() }
            subscriber.failure { _, _, msg -> toast(msg) }
            subscriber.success { _, data ->
                showCenterToast("上传成功")

                avatarUrl = data
                // The preview switches to the local compressed file rather than loading the
                // returned URL.
                GlideHelper.loadImage(headImg, iv_img)
            }
            upload(
                SweetApp.getInstance().apis.upload(body),
                subscriber
            )
        }
    }

    private fun onBack() {

        // With no successful upload, no result is set before finishing.
        if (!TextUtils.isEmpty(avatarUrl)) {
            val intent = Intent().putExtra(KEY_DATA, avatarUrl)
            setResult(RESULT_OK, intent)
        }
        finish()
    }

    override fun onBackPressed() {
        onBack()
    }

    companion object {
        /**
         * The same key carries the incoming URL and the returned URL.
         */
        const val KEY_DATA = "data"
    }
}
