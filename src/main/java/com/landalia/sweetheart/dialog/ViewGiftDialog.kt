/*
 * Displays a gift image whose string newInstance stores under the key "gift". The image is loaded
 * with GlideHelper.loadGift2 once the activity is created, and tapping the layout_gift view closes
 * the dialog.
 */
package com.landalia.sweetheart.dialog

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.landalia.sweetheart.R
import com.landalia.sweetheart.base.BaseDialog
import com.landalia.sweetheart.helper.GlideHelper

class ViewGiftDialog : BaseDialog() {

    override fun getLayoutResId(): Int {
        return R.layout.dialog_view_gift
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Init
        val ivGift = findViewById<ImageView>(R.id.iv_gift)
        // Without an arguments bundle, null is passed to loadGift2.
        GlideHelper.loadGift2(arguments?.getString("gift"), ivGift)
        val layout = findViewById<View>(R.id.layout_gift)
        layout.setOnClickListener {
            dismissDialog()
        }
    }

    companion object {
        fun newInstance(gift: String): ViewGiftDialog {
            val dialog = ViewGiftDialog()
            val b = Bundle()
            b.putString("gift", gift)
            dialog.arguments = b
            return dialog
        }
    }

}
