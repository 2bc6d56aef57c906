/*
 * Base activity that wires a TakePhoto instance into the activity lifecycle and offers four ways
 * to get an image: camera capture or gallery pick, each with or without a square crop. The
 * lifecycle overrides forward saved state, activity results and permission results to that
 * instance, and invoke() gates its calls behind runtime permission checks. The three result
 * callbacks are empty, so subclasses override them to receive the picked image, a failure or a
 * cancel.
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
import org.devio.takephoto.model.CropOptions
import org.devio.takephoto.model.InvokeParam
import org.devio.takephoto.model.TContextWrap
import org.devio.takephoto.model.TResult
import org.devio.takephoto.model.TakePhotoOptions
import org.devio.takephoto.permission.InvokeListener
import org.devio.takephoto.permission.PermissionManager
import org.devio.takephoto.permission.TakePhotoInvocationHandler

abstract class TakePhotoActivity : BaseNetActivity(), TakePhoto.TakeResultListener, InvokeListener{
    // TakePhoto bound through the invocation handler so its calls pass through invoke() for permission checks
    private val takePhoto : TakePhoto by lazy {
        var invocationHandler : TakePhotoInvocationHandler = TakePhotoInvocationHandler.of(this)
        var takePhoto : TakePhoto = TakePhotoImpl(this, this)
        invocationHandler.bind(takePhoto) as TakePhoto
    }
    /**
     * Holds the request that invoke() paused while a runtime permission is pending;
     * onRequestPermissionsResult acts only when this is non-null.
     */
    private var invokeParam: InvokeParam? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // First access of the lazy delegate happens here, so the wrapped TakePhoto is built and
        // then receives the bundle it wrote in onSaveInstanceState.
        this.takePhoto.onCreate(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        this.takePhoto.onSaveInstanceState(outState)
        super.onSaveInstanceState(outState)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Forwarded so that screens launched by TakePhoto can deliver their results to the
        // listener methods below.
        this.takePhoto.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (invokeParam != null) {
            val type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults)
            PermissionManager.handlePermissionsResult(this, type, invokeParam, this);
        }
    }

    override fun invoke(invokeParam: InvokeParam): PermissionManager.TPermissionType {
        // WAIT means a permission dialog is pending, so the param is kept and later handed back to
        // PermissionManager from onRequestPermissionsResult; any other result is returned without
        // saving it.
        var type = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam.getMethod());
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

    fun onPickFromCapture() {
        takePhoto.onEnableCompress(CompressConfig.ofDefaultConfig(), true)
        takePhoto.setTakePhotoOptions(TakePhotoOptions.Builder().setCorrectImage(true).create())
        // The crop is a square 1:1 crop done by the library's own cropper, and the captured photo
        // is written to a file at the path FileHelper returns.
        val cropOptions = CropOptions.Builder().setAspectX(1).setAspectY(1).setWithOwnCrop(true).create()

        takePhoto.onPickFromCaptureWithCrop(
                Uri.fromFile(File(FileHelper.makeImageUrl(this))), cropOptions)
    }

    fun onPickFromCaptureNoCrop() {
        takePhoto.onEnableCompress(CompressConfig.ofDefaultConfig(), true)
        takePhoto.setTakePhotoOptions(TakePhotoOptions.Builder().setCorrectImage(true).create())

        takePhoto.onPickFromCapture(Uri.fromFile(File(FileHelper.makeImageUrl(this))))
    }

    fun onPickSingle() {
        takePhoto.setTakePhotoOptions(TakePhotoOptions.Builder().setCorrectImage(true).create())
        takePhoto.onEnableCompress(CompressConfig.ofDefaultConfig(), true)
        val cropOptions = CropOptions.Builder().setAspectX(1).setAspectY(1).setWithOwnCrop(true).create()

        // A multi-pick limited to 1 image serves as the single gallery pick, using the same 1:1
        // crop as capture.
        takePhoto.onPickMultipleWithCrop(1, cropOptions)
    }

    fun onPickSingleNoCrop() {
        takePhoto.setTakePhotoOptions(TakePhotoOptions.Builder().setCorrectImage(true).create())
        takePhoto.onEnableCompress(CompressConfig.ofDefaultConfig(), true)

        takePhoto.onPickMultiple(1)
    }
}
