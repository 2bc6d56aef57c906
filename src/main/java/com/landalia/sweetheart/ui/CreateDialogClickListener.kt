/*
 * Handles a two-item choice dialog. The chosen position picks an upload type and opens
 * PictureDialogFragment with that type in its arguments. The picked file is then uploaded through
 * the fragment.
 */
package com.landalia.sweetheart.ui

import android.content.DialogInterface
import com.landalia.sweetheart.dialog.PictureDialogFragment
import org.jetbrains.anko.bundleOf

/**
 * 上传图片
 */
class CreateDialogClickListener(val personalFragment: PersonalFragment) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // Any position other than 0 or 1 falls back to type 1.
        var type = 1
        when (which) {
            0 -> type = 1
            1 -> type = 2
        }
        val pictureDialog =
            PictureDialogFragment()
        pictureDialog.arguments = bundleOf("type" to type)
        pictureDialog.show(
            personalFragment.childFragmentManager,
            "PictureDialogFragment"
        )
        // The closure captures this click's type, so each upload uses the choice that opened it.
        pictureDialog.setPicturePhotoPathListener { file ->
            personalFragment.upload(file, type)

        }
        dialog.dismiss()
    }
}
