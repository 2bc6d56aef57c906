/*
 * Base fragment that builds a permission-gated TakePhoto lazily and feeds it the fragment's saved
 * state, activity results and permission results. Two entry points start an uncropped camera
 * capture or an uncropped single gallery pick, both with default compression and orientation
 * correction turned on. Subclasses receive outcomes by overriding the empty takeSuccess, takeFail
 * and takeCancel.
 */
package com.landalia.sweetheart.base

import android.content.Intent
import android.net.Uri
import android.os.Bundle

import com.landalia.sweetheart.helper.FileHelper

import java.io.File

import org.devio.takephoto.app.TakePhoto
import org.devio.takephoto.app.TakePhotoImpl
import org.devio.takephoto.compress.CompressConfig
import org.devio.takephoto.model.InvokeParam
import org.devio.takephoto.model.TContextWrap
import org.devio.takephoto.model.TResult
import org.devio.takephoto.model.TakePhotoOptions
import org.devio.takephoto.permission.InvokeListener
import org.devio.takephoto.permission.PermissionManager
import org.devio.takephoto.permission.TakePhotoInvocationHandler

abstract class TakePhotoFragment : BaseNetFragment(), TakePhoto.TakeResultListener, InvokeListener{
    // TakePhoto bound through the invocation handler so its calls pass through invoke() for permission checks
    private val takePhoto : TakePhoto by lazy {
        var invocationHandler : TakePhotoInvocationHandler = TakePhotoInvocationHandler.of(this)
        var takePhoto : TakePhoto = TakePhotoImpl(this, this)
        invocationHandler.bind(takePhoto) as TakePhoto
    }
    private var invokeParam: InvokeParam? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // TakePhoto is created and restored here before the fragment's own onCreate runs.
        this.takePhoto.onCreate(savedInstanceState)
        super.onCreate(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        this.takePhoto.onSaveInstanceState(outState)
        super.onSaveInstanceState(outState)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        this.takePhoto.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (invokeParam != null) {
            var type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults)
            // The hosting activity, not the fragment, is passed to PermissionManager; invokeParam
            // is non-null only after invoke() saw WAIT.
            PermissionManager.handlePermissionsResult(this.activity, type, invokeParam, this)
        }
    }

    override fun invoke(invokeParam: InvokeParam): PermissionManager.TPermissionType? {
        var type = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam.getMethod());
        // Only a pending (WAIT) check stores the param for replay after the permission dialog; any
        // other result is returned directly.
        if (PermissionManager.TPermissionType.WAIT == type) {
            this.invokeParam = invokeParam
        }
        return type
    }

    override fun takeFail(result: TResult?, msg: String?) {

    }

    override fun takeSuccess(result: TResult?) {

    }

    override fun takeCancel() {

    }


    fun onPickFromCaptureNoCrop() {
        takePhoto.onEnableCompress(CompressConfig.ofDefaultConfig(), true)
        takePhoto.setTakePhotoOptions(TakePhotoOptions.Builder().setCorrectImage(true).create())

        // The photo is written to a file at the FileHelper path built from the fragment's context,
        // then compressed with the default config.
        takePhoto.onPickFromCapture(Uri.fromFile(File(FileHelper.makeImageUrl(this.context))))
    }

    fun onPickSingleNoCrop() {
        takePhoto.onEnableCompress(CompressConfig.ofDefaultConfig(), true)
        takePhoto.setTakePhotoOptions(TakePhotoOptions.Builder().setCorrectImage(true).create())

        // A limit of 1 turns the multi-pick into a single gallery pick with no cropping.
        takePhoto.onPickMultiple(1)
    }
}
