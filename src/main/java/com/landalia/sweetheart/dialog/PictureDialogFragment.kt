/*
 * Bottom sheet offering to pick a photo or video from storage or to capture one with the camera,
 * and delivering the resulting file path. onCreate replaces the sheets with R.array.image_from and
 * registers this class as the sheet's callback, so run receives the tapped index and launches the
 * picker or the camera through PhotoUtils. onActivityResult then resolves the path, enforces a 15
 * second limit on videos and passes the path on. The sheet stays open through the whole round
 * trip, and only the listener set by setPicturePhotoPathListener closes it.
 */
package com.landalia.sweetheart.dialog

import android.app.Activity
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.support.v4.content.FileProvider
import android.widget.Toast
import com.landalia.sweetheart.R
import com.landalia.sweetheart.helper.Callback1
import com.landalia.sweetheart.utils.PhotoUtils
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.jetbrains.anko.bundleOf

class PictureDialogFragment : BottomSheetDialog(), Callback1<Int> {
    private var photoUri: Uri? = null
    private var photoPath: String? = null
    /**
     * 1 selects photo handling. The value is read from the "type" argument and defaults to 1.
     */
    private var type = 1
    private var photoPathListener: OnPicturePhotoPathListener? = null

    interface OnPicturePhotoPathListener {
        fun picturePhotoPath(photoPath: String)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            // Must run before the base class reads "sheets" in onActivityCreated; any sheets the
            // caller passed in are overwritten.
            arguments!!.putStringArray("sheets", resources.getStringArray(R.array.image_from))
        } else {
            arguments = bundleOf("sheets" to resources.getStringArray(R.array.image_from))
        }
        type = arguments!!.getInt("type", 1)
        // The camera may outlive this fragment; the path it writes to comes back with the state.
        photoPath = savedInstanceState?.getString("photoPath")
        setCallback(this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("photoPath", photoPath)
    }

    override fun run(data: Int) {
        // Index 0, the first entry of image_from, opens the picker. Any other index captures into
        // a newly created file.
        if (data == 0) {
            if (type == 1) {
                PhotoUtils.openPic(null, this, PICK_PHOTO)
            } else {
                PhotoUtils.openVideo(null, this, PICK_PHOTO)
            }
        } else {
            val file = createImgFile("photo", type)
            // photoPath is stored before launching so that onActivityResult can read the file the
            // camera writes through photoUri. From Android N on, a FileProvider content URI is
            // used, since file URIs handed to other apps are rejected there.
            photoPath = file.absolutePath
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                photoUri = FileProvider.getUriForFile(context!!, activity!!.packageName + ".FileProvider", file)
            } else {
                photoUri = Uri.fromFile(file)
            }
            if (type == 1) {
                PhotoUtils.takePicture(null, this, photoUri, TAKE_PHOTO)
            } else {
                PhotoUtils.takeVideo(null, this, photoUri, TAKE_PHOTO, 15)
            }
        }
    }

    // The sheet stays open; the photo path listener dismisses it.
    override fun dismissDialog() {}

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results do nothing and leave the sheet open.
        if (resultCode == Activity.RESULT_OK){
            when (requestCode) {
                TAKE_PHOTO -> {
                    if (type == 1) {
                        if (photoPathListener != null) photoPathListener!!.picturePhotoPath(photoPath!!)
                    } else {
                        val duration = getVideoLength(photoPath!!)
                        // The duration metadata is in milliseconds, and integer division truncates
                        // it. 15999 ms gives 15 and passes, while 16000 ms gives 16 and is
                        // rejected with a toast, leaving the sheet open.
                        val length = duration!!.toLong() / 1000

                        if (length.toInt() > 15) {
                            Toast.makeText(activity, "请拍摄15秒内的短视频", Toast.LENGTH_SHORT).show()
                            return
                        }
                        if (photoPathListener != null) photoPathListener!!.picturePhotoPath(photoPath!!)
                    }
                }
                PICK_PHOTO -> {
                    // The picked content URI is resolved to a file path, and that path is what the
                    // listener receives.
                    photoPath = PhotoUtils.getPath(context, data?.data)

                    photoUri = Uri.fromFile(File(photoPath))
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        photoUri = FileProvider.getUriForFile(context!!, activity!!.packageName + ".FileProvider", File(photoPath))
                    }
                    if (type == 2) {
                        val duration = getVideoLength(photoPath!!)
                        val length = duration!!.toLong() / 1000

                        if (length.toInt() > 15) {
                            Toast.makeText(activity, "请选择15秒内的短视频", Toast.LENGTH_SHORT).show()
                            return
                        } else {
                            if (photoPathListener != null) photoPathListener!!.picturePhotoPath(photoPath!!)
                        }
                    } else {
                        if (photoPathListener != null) photoPathListener!!.picturePhotoPath(photoPath!!)
                    }

                }
            }
        }
    }

    /**
     * Returns the duration as text and releases the retriever after reading it.
     */
    private fun getVideoLength(videoPath: String): String? {
        val mmr = MediaMetadataRetriever()
        mmr.setDataSource(videoPath)
        return mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION).also { mmr.release() }
    }

    fun setPicturePhotoPathListener(listener: (String) -> Unit) {
        this.photoPathListener = object : OnPicturePhotoPathListener {
            override fun picturePhotoPath(photoPath: String) {
                // Dismisses first and then hands over the path; this is how the sheet closes after
                // a successful pick or capture.
                dismissAllowingStateLoss()
                listener.invoke(photoPath)
            }
        }
    }

    /**
     * Names the file from the current time in yyyyMMdd_HHmmss form followed by name, with .jpg for
     * type 1 and .mp4 otherwise. It goes in the app's external pictures directory when external
     * storage is mounted, and in internal files otherwise. An existing file of the same name is
     * replaced by an empty one, and an IOException is only printed while the File is still
     * returned.
     */
    private fun createImgFile(name: String, type: Int): File {
        val fileName: String
        if (type == 1) {
            fileName = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(Date()) + name + ".jpg"
        } else {
            fileName = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(Date()) + name + ".mp4"
        }
        var fileDir: File? = context!!.filesDir
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {

            fileDir = context!!.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        }
        val imgFile = File(fileDir, fileName)
        try {
            if (imgFile.exists()) {
                imgFile.delete()
            }
            imgFile.createNewFile()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return imgFile
    }

    companion object {

        const val PICK_PHOTO = 603
        const val TAKE_PHOTO = 604
        const val PHOTO_CROP = 605
    }
}
