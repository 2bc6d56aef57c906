/*
 * Shows the user's album as a three-column grid, loaded in full on every pull-to-refresh. Tapping
 * an item opens the viewer for its type, or, for type 0, starts the add flow. That flow runs
 * permission check, then the chooser dialog, then PictureDialogFragment, then upload, then a
 * refresh. In edit mode item taps are ignored, and delete icons remove entries on the server and
 * in the adapter. Local broadcasts announce each add and delete.
 */
package com.landalia.sweetheart.ui

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.GridLayoutManager
import android.text.TextUtils
import android.view.View

import com.landalia.sweetheart.R
import com.landalia.sweetheart.adapter.PhotosAdapter
import com.landalia.sweetheart.app.SweetApp
import com.landalia.sweetheart.base.TakePhotoActivity
import com.landalia.sweetheart.dialog.PictureDialogFragment
import com.landalia.sweetheart.entity.AlbumEntity
import com.landalia.sweetheart.entity.PhotoEntity
import com.landalia.sweetheart.net.RequestBodyFactory
import com.landalia.sweetheart.net.SimpleSubscriber

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.rong.imkit.utilities.PermissionCheckUtil

import kotlinx.android.synthetic.main.activity_photos.*

import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class PhotosActivity : TakePhotoActivity() {

    /**
     * One adapter instance is shared by the grid, both click listeners, the refresh handler and
     * the upload callback.
     */
    private val photosAdapter by lazy {
        PhotosAdapter()
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_photos
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        toolbar.setNavigationOnClickListener { finish() }
        // Flips the adapter's edit mode and swaps the button label to match; while isModify is
        // true the item click handler below does nothing.
        tv_modify.setOnClickListener {
            photosAdapter.toggle()
            tv_modify.text = if (photosAdapter.isModify) "完成" else "编辑"
        }


        rv_photos.apply {
            adapter = photosAdapter
            layoutManager = GridLayoutManager(this@PhotosActivity, 3)
        }

        photosAdapter.setOnItemClickListener { _, _, position ->
            if (!photosAdapter.isModify) {
                val item = photosAdapter.data[position]
                when (item.itemType) {
                    0 -> {
                        // The dialog opens here only when the call returns true; otherwise
                        // onRequestPermissionsResult with request code 100 opens it after every
                        // permission is granted.
                        if (PermissionCheckUtil.requestPermissions(
                                        this,
                                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA),
                                        100
                                ))
                            createDialog()
                    }

                    1 -> {
                        // Only type-1 items go into the viewer list, so the index comes from this
                        // filtered list, not the adapter position: for items [image A, video V,
                        // image B], tapping B at position 2 passes index 1.
                        val list = mutableListOf<Any?>()
                        list.addAll(photosAdapter.data.filter {
                            it.itemType == 1
                        }.map { it.photo })
                        startActivity<ViewPhotoActivity>("index" to list.indexOf(item.photo), "data" to list)
                    }

                    2 -> {
                        // For video items the photo field is passed on as the url.
                        startActivity<VideoActivity>("url" to photosAdapter.data[position].photo)
                    }
                }
            }
        }
        // The position is captured at tap time and reused in the success callback to remove that
        // item.
        photosAdapter.setOnItemChildClickListener { _, view, position ->
            if (view.id == R.id.iv_del) {
                showLoading()
                request(SweetApp.getInstance().apis.delImage(photosAdapter.data[position].id),
                        SimpleSubscriber<String>().apply {
                            callback {
                                dismissLoading()
                            }
                            failure { _, _, msg -> toast(msg) }
                            success { _, _ ->
                                photosAdapter.remove(position)
                                // The adapter is updated locally and no reload is started; the
                                // broadcast only tells local receivers of action_del_photo.
                                LocalBroadcastManager.getInstance(this@PhotosActivity).sendBroadcast(Intent("action_del_photo"))
                            }
                        })
            }
        }

        // Load-more is off because each refresh replaces the whole list.
        smartRefreshLayout.setEnableLoadMore(false)
        smartRefreshLayout.setOnRefreshListener {
            request(SweetApp.getInstance().apis.myImgs(),
                    SimpleSubscriber<List<AlbumEntity>>().apply {
                        callback {
                            smartRefreshLayout.finishRefresh()
                        }
                        failure { _, _, msg -> toast(msg) }
                        // With 9 albums the grid ends up with 10 items including the add tile;
                        // with 10 or more no add tile is appended.
                        success { _, data ->
                            if (data != null && data.isNotEmpty()) {
                                photosAdapter.setNewData(data.map { PhotoEntity(it.picUrl, it.id) })
                                // a trailing "add" tile while there is room for more
                                if (data.size < 10) {
                                    photosAdapter.addData(PhotoEntity(""))
                                }
                                tv_modify.visibility = View.VISIBLE
                            } else {
                                // With no albums only the add tile remains, and INVISIBLE hides
                                // the edit button while keeping its layout space.
                                photosAdapter.setNewData(arrayListOf(PhotoEntity("")))
                                tv_modify.visibility = View.INVISIBLE
                            }
                        }
                    })
        }

        // Fires the refresh listener above, so the first load happens as soon as the screen is
        // created.
        smartRefreshLayout.autoRefresh()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Must match the 100 passed to requestPermissions; an interrupted request (no results) or
        // any entry not granted returns without showing the dialog.
        if (requestCode == 100 && grantResults.isNotEmpty()) {
            // The return inside this inline forEach leaves onRequestPermissionsResult itself, so
            // one denial skips createDialog.
            grantResults.forEach {
                if (it != PackageManager.PERMISSION_GRANTED)
                    return
            }
            createDialog()
        }
    }

    private fun createDialog() {
        val builder = AlertDialog.Builder(this)
        // Choice 0 maps to type 1 and choice 1 to type 2; any other index falls back to type 1,
        // and the same type is later passed to upload.
        builder.setItems(R.array.dialog_photo) { di, which ->
            val type = if (which == 0) {
                1
            } else if (which == 1) {
                2
            } else {
                1
            }
            val dialog = PictureDialogFragment()
            dialog.arguments = bundleOf("type" to type)
            dialog.show(supportFragmentManager, "PictureDialogFragment")
            // The listener is attached after show and forwards the chosen path with the type
            // picked in this dialog.
            dialog.setPicturePhotoPathListener {
                upload(it, type)
            }
            di.dismiss()
        }.show()
    }

    fun upload(result: String, type: Int) {
        // An empty path returns without showing the loading indicator or making any request.
        if (!TextUtils.isEmpty(result)) {
            showLoading()
            // The file at the local path is sent as a part named upload, with null passed as the
            // first argument.
            val photoPart = RequestBodyFactory.createUploadBody(null, "upload", result)
            // upload the file first, then register the returned path as an image of the given type
            val observable = SweetApp.getInstance().apis.upload(photoPart)
                    .flatMap { rs ->
                        if (rs.status != 0)
                            // A nonzero status ends the chain with rs.msg as the message, so
                            // addImage is never called.
                            Observable.error(Throwable(rs.msg))
                        else SweetApp.getInstance().apis.addImage(rs.data ?: "", type)
                    }
                    .compose { it.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()) }

            request(observable, SimpleSubscriber<String>().apply {
                callback {
                    dismissLoading()
                }
                failure { _, _, msg -> toast(msg) }
                success { _, _ ->
                    LocalBroadcastManager.getInstance(this@PhotosActivity).sendBroadcast(Intent("action_add_photo").putExtra("data", result))
                    smartRefreshLayout.autoRefresh()
                }
            })

        }
    }
}
